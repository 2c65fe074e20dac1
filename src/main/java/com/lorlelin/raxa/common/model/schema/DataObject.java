/*
 * A JPA entity for a database object under a Schema, whose children are its columns. It records
 * the source object id, type, owner and created, modified and expired timestamps, plus access
 * privileges, grants, categories, associated objects and query failures keyed by query type.
 * Versions form a chain: newVersion creates a successor under the same schema and marks this
 * object expired. Its visibility is the number of access privileges it holds.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.displayField;
import com.lorlelin.raxa.common.model.schema.security.AccessPrivilege;
import com.lorlelin.raxa.common.model.schema.security.ObjectGrant;
import com.lorlelin.raxa.discovery.model.QueryFailure;
import com.lorlelin.raxa.discovery.model.QueryType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.MapKey;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity(name = "DATA_OBJ")
@NamedQueries( {
		// The first query returns the parent name of each object with the given name; the second
		// returns objects whose grandparent has the given id and that hold at least one access
		// privilege, ordered by parent name then object name.
		@NamedQuery(name = "findDataObjectParent", query = "SELECT r.parent.name from DATA_OBJ r WHERE r.name=:object"),
		@NamedQuery(name = "getDataObjectWithAccessRightByDataSource", query = "select s from DATA_OBJ s WHERE s.parent.parent.id = :id and s.accessPrivilege IS NOT EMPTY order by s.parent.name,s.name") })
public class DataObject extends DataItemInstance implements Cloneable {

	// Self-referencing many-to-many through a join table with no cascade, so associated items must
	// already be stored.
	@ManyToMany
	@JoinTable(name = "ASSC_DATA_OBJ", 
	joinColumns = @JoinColumn(name = "DATA_ITEM_PK", referencedColumnName = "DATA_ITEM_PK"), 
	inverseJoinColumns = @JoinColumn(name = "ASSC_DATA_ITEM_PK", referencedColumnName = "DATA_ITEM_PK"))
	private Set<DataItemInstance> associatedDataObjects;

	// Persist and merge cascade to categories; addCategories keeps both sides in step.
	@ManyToMany(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinTable(name = "DATA_OBJ_CAT_REL", joinColumns = @JoinColumn(name = "DATA_ITEM_PK", referencedColumnName = "DATA_ITEM_PK"),
	inverseJoinColumns = @JoinColumn(name = "DATA_OBJ_CAT_PK", referencedColumnName = "DATA_OBJ_CAT_PK"))
	private Set<Category> categories = new HashSet<Category>();

	private Timestamp createdTimestamp;

	private Timestamp expiredTimestamp;

	private Timestamp lastModifiedTimestamp;

	@Enumerated(EnumType.STRING)
	private DatabaseObjectType objectType;

	@displayField(position = 1, nullValue = "N/A", title = "Owner", measure = false)
	private String owner;

	// Keyed by the QueryFailure's type property, matching the textId key used in addQueryFailure.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
	@MapKey(name = "type")
	private Map<String, QueryFailure> queryFailures;

	// Points back to the version this one replaced; null for a first version.
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name = "PREV_DATA_ITEM_PK")
	private DataObject previousVersions;

	// Stays -1 until setLastScanID is called.
	long scanID = -1;

	private String srcObjId;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "dataObject", fetch = FetchType.LAZY)
	private Set<AccessPrivilege> accessPrivilege;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "dataObject", fetch = FetchType.LAZY)
	private Set<ObjectGrant> objectGrants;

	public DataObject() {
	}

	// Only this constructor creates the failure, association and privilege collections; with the
	// no-argument constructor they stay null until JPA loads them. Categories are created in both
	// cases, and grants on the first getObjectGrants.
	public DataObject(Schema parent, String objectSourceID,
			DatabaseObjectType objectType, String name, String owner,
			Timestamp createdTimestamp, Timestamp lastModifiedTimestamp) {
		super(parent, name);
		srcObjId = objectSourceID;
		this.objectType = objectType;
		this.createdTimestamp = createdTimestamp;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
		this.queryFailures = new HashMap<String, QueryFailure>();
		this.associatedDataObjects = new HashSet<DataItemInstance>();
		this.accessPrivilege = new HashSet<AccessPrivilege>();
		this.owner = owner;
	}

	public void addQueryFailure(Connection connection, QueryType queryID,
			String message) {
		// A later failure for the same query type replaces the earlier one under the same key.
		queryFailures.put(queryID.textId(), new QueryFailure(this, queryID,
				message));
	}

	public void addAccessPrivilege(AccessPrivilege accessPrivilege) {
		this.accessPrivilege.add(accessPrivilege);
	}

	public Timestamp getCreatedTimestamp() {
		return createdTimestamp;
	}

	public Timestamp getExpiredTimestamp() {
		return expiredTimestamp;
	}

	public Timestamp getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	public long getLastScanID() {
		return scanID;
	}

	public String getObjectID() {
		return srcObjId;
	}

	public DatabaseObjectType getObjectType() {
		return objectType;
	}

	public DataObject newVersion(Timestamp timestamp) {
		// The copy keeps source id, type, name, owner and created time and takes the given
		// timestamp as last modified; the superclass constructor adds it to the same schema's
		// children, so old and new sit side by side. Columns, categories and privileges are not
		// copied, and the parent must be a Schema for the cast.
		DataObject newVersion = new DataObject((Schema) getParent(),
				getObjectID(), getObjectType(), getName(), getOwner(),
				getCreatedTimestamp(), timestamp);
		// A null id lets JPA generate a new key, so the successor is stored as a new row.
		newVersion.setId(null);
		// E.g. old.newVersion(t) leaves old expired at t and the successor modified at t, linked
		// back through previousVersions.
		this.expiredTimestamp = timestamp;
		newVersion.previousVersions = this;
		return newVersion;
	}

	public String getOwner() {
		return owner;
	}

	public void setAssociatedDataObjects(DataItemInstance dataItemInstance) {
		if (dataItemInstance != null)
			this.associatedDataObjects.add(dataItemInstance);
	}

	public void setLastScanID(long currentScanID) {
		scanID = currentScanID;
	}

	public Set<AccessPrivilege> getAccessPrivilege() {
		return accessPrivilege;
	}

	@Override
	public int getVisability() {
		// Three privileges give a visibility of 3, which each column under this object also
		// reports.
		return accessPrivilege.size();
	}

	public void setAccessPrivilege(Set<AccessPrivilege> accessPrivilege) {
		this.accessPrivilege = accessPrivilege;
	}

	public <T extends DataItemInstance> List<T> getColumns() {
		// Unchecked cast of the child list: the caller chooses T, and a wrong T fails only when an
		// element is read.
		return (List<T>) (List<?>) getChildren();
	}

	public Set<Category> getCategories() {
		return categories;
	}

	public void setCategories(Set<Category> categories) {
		this.categories = categories;
	}

	public void addCategories(Category cat) {
		// Adds this object to the category's own set too, so both sides of the many-to-many agree.
		cat.getDataObjects().add(this);
		this.categories.add(cat);
	}

	public Set<ObjectGrant> getObjectGrants() {
		if (objectGrants == null) {
			objectGrants = new HashSet<ObjectGrant>();
		}
		return objectGrants;
	}

	public void setObjectGrants(Set<ObjectGrant> objectGrants) {
		this.objectGrants = objectGrants;
	}

	public String getFullname() {
		// Joins the parent's name and this name with a dot, e.g. schema HR and object EMP give
		// "HR.EMP".
		return getParent().getName() + "." + getName();
	}
}
