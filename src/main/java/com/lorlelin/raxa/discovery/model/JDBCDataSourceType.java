/*
 * Describes a JDBC data source type by its driver class name, which is the only field persisted
 * here. Connections are opened through DriverManager after the driver class is loaded. A Driver
 * instance is created lazily and cached in a transient field, and that instance supplies the
 * version string and the DDL monitor name.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.exception.DataSourceTypeException;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class JDBCDataSourceType extends DataSourceType {
	private static final long serialVersionUID = 1L;

	@Transient
	transient Driver driver;
	private String driverClass;

	@Transient
	private transient String exampleURL = "N/A";

	public JDBCDataSourceType() {
		super();
	}

	public JDBCDataSourceType(Driver driver) {
		// Only the driver's class name is kept, so getDriver later creates its own new instance
		// rather than reusing the one passed in.
		this(driver.getClass().getName());
		JPAUtil.assignID(this);
	}

	public JDBCDataSourceType(String driverClass) {
		this.driverClass = driverClass;
		JPAUtil.assignID(this);
	}

	@Override
	public final Connection getConnection(String url, String name, String decrypt) throws Exception {
		// Loading the class lets a JDBC driver register itself with DriverManager before the
		// connection request below.
		Class.forName(driverClass);
		// Null credentials become empty strings, so (url, null, null) is passed to DriverManager
		// as (url, "", "").
		if (decrypt == null) {
			decrypt = "";
		}
		if (name == null) {
			name = "";
		}
		return DriverManager.getConnection(url, name, decrypt);
	}

	@Override
	public String getDDLMonitorName() {
		// Every "Driver" in the simple class name is removed, so a class named FooDriver yields
		// "monitorDDLFoo".
		return "monitorDDL" + getDriver().getClass().getSimpleName().replace("Driver", "");
	}

	@Override
	public String getDescription() {
		return driverClass;
	}

	public Driver getDriver() {
		loadDriver();
		return driver;
	}

	public String getDriverClass() {
		return driverClass;
	}

	@Override
	public String getExampleURL() {
		return exampleURL;
	}

	@Override
	public String getDriverVersion() {
		// getDriver loads the driver first, so the direct read of driver for the minor version
		// sees a non-null instance.
		return getDriver().getMajorVersion() + "." + driver.getMinorVersion();
	}

	private final void loadDriver() {
		if (driver == null) {
			try {
				// If instantiation fails, the field stays null and the exception is wrapped, so
				// the next call tries again.
				driver = (Driver) Class.forName(driverClass).newInstance();
			} catch (Exception e) {
				throw new DataSourceTypeException(e);
			}
		}
	}

	@Override
	public void setDescription(String string) {
		// The description is derived from driverClass, so any attempt to set it throws.
		throw new RuntimeException("Description modification disabled");
	}

	public void setDriverClass(String string) {
		driverClass = string;
	}

	public void setExampleURL(String exampleURL) {
		this.exampleURL = exampleURL;

	}

	@Override
	public Class getDriverClassAsClass() {
		try {
			// Any Throwable, including ClassNotFoundException, is rethrown wrapped in an unchecked
			// RuntimeException.
			return Class.forName(getDriverClass());
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

}
