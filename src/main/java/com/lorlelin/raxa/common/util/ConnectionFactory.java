package com.lorlelin.raxa.common.util;

import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;

import java.sql.Connection;

/**
 * Opens connections to a mapping's database as its discovery account.
 */
public class ConnectionFactory {

	private final DataSourceAccountMapping dsm;

	private ConnectionFactory(DataSourceAccountMapping dsm) {
		this.dsm = dsm;
	}

	public static ConnectionFactory newInstance(DataSourceAccountMapping dsm) {
		return new ConnectionFactory(dsm);
	}

	public Connection getConnection() throws Exception {
		UserAccountLink account = dsm.getDiscoveryAccount();
		return dsm.getDataSourceType().getConnection(dsm.getURL(), account == null ? null : account.getName(), account == null ? null : account.getPassword());
	}
}
