/*
 * Persisted connection setup that ties a driver type, URL and name to one DataSource tree, plus a
 * discovery task, filters, security role mappings, user account links and monitors. The full
 * constructor builds the linked DataSource itself under the same name and then assigns an ID
 * through JPAUtil. Collections behind the add methods are created lazily as ArraySetList on first
 * access, so adds never meet a null set. Equality and hashing use the name alone. The last check
 * date is reported only once the DataSource has at least one child.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.schema.security.UserAccount;
import com.lorlelin.raxa.common.security.SecurityGroup;
import com.lorlelin.raxa.common.security.SecurityUser;
import com.lorlelin.raxa.common.util.ArraySetList;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;
import com.lorlelin.raxa.discovery.model.DataSourceType;
import com.lorlelin.raxa.discovery.model.DiscoveryTaskDefinition;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Version;

@Entity(name = "DATA_SRC_ACT_MAP")
@NamedQueries({
	@NamedQuery(name = "getDataSourceAccountMappingById", query = "SELECT r FROM DATA_SRC_ACT_MAP r WHERE r.id = :id"),
	@NamedQuery(name = "getDataSourceAccountMappings", query = "SELECT r FROM DATA_SRC_ACT_MAP r"),
	@NamedQuery(name = "getScannedDataSourceAccountMappings", query = "SELECT r FROM DATA_SRC_ACT_MAP r  WHERE r.lastCheckDate is not null"),
	@NamedQuery(name = "getUnscannedDataSourceAccountMappings", query = "SELECT r FROM DATA_SRC_ACT_MAP r WHERE r.lastCheckDate is null"),
	@NamedQuery(name = "getDataSourceAccountMappingByName", query = "SELECT r FROM DATA_SRC_ACT_MAP r WHERE r.name = :name") })
public class DataSourceAccountMapping implements Storable {
	// JPA optimistic-locking counter, exposed through the Storable getVersion and setVersion
	// methods.
	@Version
	private int version;
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "dsm")
	private Set<UserAccountLink> userAccountLinks;

	// Wraps the account and password in a new link whose owner is this mapping, then adds it
	// through the lazy set.
	public void addUserAccountLink(UserAccount userAccount, String password) {
		addUserAccountLink(new UserAccountLink(this, userAccount, password));
	}

	@OneToOne(cascade = CascadeType.ALL)
	private DataSource dataSource;
	@OneToOne(cascade = CascadeType.ALL)
	private DiscoveryTaskDefinition discoveryTask;

	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "DATA_SRC_TYP_PK", nullable = false)
	private DataSourceType driver;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
	private Set<DataSourceFilter> filters;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "dataSourceAccountMapping")
	private java.util.Set<com.lorlelin.raxa.monitoring.model.DataMonitor> dataMonitors;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "DATA_SRC_ACCT_MAP_PK")
	private Integer id;
	private java.sql.Timestamp lastCheckDate = null;
	private java.sql.Timestamp lastChangeDate = null;

	private Boolean directConnection = false;
	private String name;
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
	private Set<SecurityObjectToRoleMapping> securityObjects;
	private String url;

	public DataSourceAccountMapping() {
	}

	// Order matters here. setDriver runs while url is still null, so it first copies the driver's
	// example URL, which setURL then overwrites with the given url. setName must come before the
	// DataSource is built, because that constructor reads getName().
	public DataSourceAccountMapping(DataSourceType driver, String name, String url) {
		setDriver(driver);
		setURL(url);
		setName(name);
		setDataSource(new DataSource(this, getName()));
		JPAUtil.assignID(this);
	}

	public void addUserAccountLink(UserAccountLink o) {
		getUserAccountLinks().add(o);
	}

	public void addDataSourceFilter(DatabaseObjectType type, String name, boolean include) {
		getFilters().add(new DataSourceFilter(this, type, name, include));
	}

	// Each call creates a new SecurityGroup and stores its role mapping in the same set that holds
	// users, the one exposed by getSecUsers.
	public void addSecurityGroup(String name, String extId, SecurityRole securityRole) {
		getSecUsers().add(new SecurityObjectToRoleMapping(this, new SecurityGroup(name, extId), securityRole));
	}

	public void addSecurityUser(String name, String extId, SecurityRole securityRole) {
		getSecUsers().add(new SecurityObjectToRoleMapping(this, new SecurityUser(name, extId), securityRole));
	}

	// Because groups and users share one set, this removes both kinds of mapping.
	public void clearUsers() {
		getSecUsers().clear();
	}

	public Set<UserAccountLink> getUserAccountLinks() {
		if (userAccountLinks == null) {
			userAccountLinks = new ArraySetList<UserAccountLink>();
		}
		return userAccountLinks;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public DataSourceType getDataSourceType() {
		return getDriver();
	}

	public DataSourceType getDriver() {
		return driver;
	}

	public Set<DataSourceFilter> getFilters() {
		if (filters == null)
			filters = new ArraySetList<DataSourceFilter>();
		return filters;
	}

	public Integer getId() {
		return id;
	}

	// Returns the stored date only when a DataSource exists and has at least one child; otherwise
	// it returns null even if a date is stored. The scanned and unscanned named queries test the
	// persisted field, not this getter, so a mapping can match the scanned query while this
	// returns null.
	public java.sql.Timestamp getLastCheckDate() {
		if (getDataSource() != null && getDataSource().countOfChildren() >= 1) {
			return lastCheckDate;
		} else {
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public Set<SecurityObjectToRoleMapping> getSecUsers() {
		if (securityObjects == null)
			securityObjects = new ArraySetList<SecurityObjectToRoleMapping>();
		return securityObjects;
	}

	// Name of the driver type.
	public String getType() {
		return getDataSourceType().getName();
	}

	public String getURL() {
		return url;
	}

	public void setDataSource(DataSource source) {
		this.dataSource = source;
	}

	// The URL is replaced by the new driver's example URL when it is empty, when there was no
	// previous driver, or when it still equals the old driver's example URL; a URL the user edited
	// is kept. For example, if the old example was A and the url is A, it switches to the new
	// example, but a url of B stays B.
	public void setDriver(DataSourceType driver) {
		if (url == null || url.length() == 0 || this.driver == null || url.equals(this.driver.getExampleURL()))
			url = driver.getExampleURL();
		this.driver = driver;
	}

	public void setFilters(Set<DataSourceFilter> filters) {
		this.filters = filters;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLastCheckDate(java.sql.Timestamp lastCheckDate) {
		this.lastCheckDate = lastCheckDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSecUsers(Set<SecurityObjectToRoleMapping> secUsers) {
		this.securityObjects = secUsers;
	}

	public void setURL(String uRL) {
		url = uRL;
	}

	// Sets the back-reference before adding, so the filter's parent field, which owns the mappedBy
	// relation, points at this mapping.
	public void addFilter(DataSourceFilter df) {
		df.setParent(this);
		getFilters().add(df);
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public void setVersion(int version) {
		this.version = version;
	}

	public DiscoveryTaskDefinition getDiscoveryTask() {
		return discoveryTask;
	}

	public void setDiscoveryTask(DiscoveryTaskDefinition discoveryTask) {
		this.discoveryTask = discoveryTask;
	}

	// A null stored value is read as false and written back, so later reads see false.
	public Boolean getDirectConnection() {
		if (directConnection == null)
			directConnection = false;
		return directConnection;
	}

	public void setDirectConnection(Boolean directConnection) {
		this.directConnection = directConnection;
	}

	public java.sql.Timestamp getLastChangeDate() {
		return lastChangeDate;
	}

	public void setLastChangeDate(java.sql.Timestamp lastChangeDate) {
		this.lastChangeDate = lastChangeDate;
	}

	public java.util.Set<com.lorlelin.raxa.monitoring.model.DataMonitor> getDataMonitors() {
		return dataMonitors;
	}

	public void setDataMonitors(java.util.Set<com.lorlelin.raxa.monitoring.model.DataMonitor> dataMonitors) {
		this.dataMonitors = dataMonitors;
	}

	// Mappings with equal names are equal whatever their id, URL or driver.
	@Override
	public boolean equals(Object pObj) {
		if (pObj == null)
			return false;
		if (!(pObj instanceof DataSourceAccountMapping))
			return false;
		return getName().equals(((DataSourceAccountMapping) pObj).getName());
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only the name, with 0 for a null name.
		return getName() == null ? 0 : getName().hashCode();
	}

	public void addAccount(UserAccount userAccount, String password) {
		addUserAccountLink(userAccount, password);
	}
	
	// Returns the first link flagged as the discovery account, in the set's iteration order, or
	// null when none is flagged.
	public UserAccountLink getDiscoveryAccount() {
		for(UserAccountLink ual : getUserAccountLinks()) {
			if (ual.isDiscoveryAccount()) {
				return ual;
			}
		}
		return null;
	}
}
