/*
 * Defines an Error that records the monitor, query type and column involved when a query cannot be
 * built, and folds the type, column and detail text into its message.
 */
package com.lorlelin.raxa.common.exception;

import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.discovery.controller.MonitorJDBCDDL;
import com.lorlelin.raxa.discovery.model.QueryType;

public class QueryColumnException extends Error {
	private static final long serialVersionUID = -110126480402491211L;
	MonitorDDL mon;
	QueryType type;
	MonitorJDBCDDL.QueryColumn col;

	public QueryColumnException(MonitorDDL oracle, QueryType type,
			MonitorJDBCDDL.QueryColumn fieldID, String msg) {
		super(msg);
		this.mon = oracle;
		this.type = type;
		this.col = fieldID;
	}

	public QueryColumnException(MonitorDDL oracle, QueryType type) {
		this(oracle, type, null, null);
	}

	public QueryColumnException(MonitorDDL oracle, QueryType type,
			MonitorJDBCDDL.QueryColumn fieldID) {
		this(oracle, type, fieldID, null);
	}

	@Override
	public String getMessage() {
		// Each part is appended through its toString, so null prints as "null"; the shorter
		// constructors leave the detail null, giving "Query build failed: Type X, Column null,
		// null".
		StringBuilder buff = new StringBuilder("Query build failed: Type ");
		return buff.append(type).append(", Column ").append(col).append(", ")
				.append(super.getMessage()).toString();
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
