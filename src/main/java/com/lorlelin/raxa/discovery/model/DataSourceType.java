/*
 * Abstract JPA base for kinds of data source, stored with all subclasses in one table by
 * single-table inheritance. It persists only a key, a version and a unique name; each subclass
 * supplies the connection logic, DDL monitor name, description, example URL and driver details
 * through the abstract methods. getDataSourceTypes loads every stored type.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.Storable;

import java.sql.Connection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Version;

/**
 * A kind of data source the server can connect to and scan; its DDL monitor bean is named by
 * getDDLMonitorName().
 */
@NamedQueries( { @NamedQuery(name = "getDataSourceTypes", query = "SELECT r FROM DATA_SOURCE_TYPE r") })
@Entity(name = "DATA_SOURCE_TYPE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class DataSourceType implements Storable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "DS_TYPE_PK")
	private Integer id;

	@Version
	private int version;

	// Unique column, so two types with the same name cannot both be stored.
	@Column(unique = true)
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Subclasses open a JDBC connection for the given URL and credentials; any failure surfaces as
	// a checked Exception.
	public abstract Connection getConnection(String url, String name, String password) throws Exception;

	public abstract String getDDLMonitorName();

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract String getExampleURL();

	public abstract String getDriverVersion();

	public abstract Class getDriverClassAsClass();
}
