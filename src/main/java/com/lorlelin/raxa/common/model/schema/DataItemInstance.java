/*
 * The abstract JPA base of every node in the schema tree, stored with joined inheritance so each
 * subclass table joins on DATA_ITEM_PK. Each node keeps a name, a parent link and a child list;
 * the child's parent field owns the link in the database, so addChild sets both sides. Nodes also
 * hold lists of time-stamped sensitivity and volume metrics that are appended to rather than
 * replaced, and subtype lookups skip expired entries. A named query finds a child by its parent's
 * id and its name, and getParent(Class) walks up to the nearest ancestor of a given kind.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.ChildObject;
import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.displayField;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;
import com.lorlelin.raxa.discovery.model.Classification;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Version;

/**
 * Parent class for all data items of the schema tree
 * 
 */
@Entity(name = "DATA_ITEM")
@Inheritance(strategy = InheritanceType.JOINED)
@NamedQueries({ @NamedQuery(name = "getDataItemByParentAndName", query = "select p from DATA_ITEM s, IN(s.objects) p WHERE s.id = :id and p.name = :name") })
public abstract class DataItemInstance extends DataTree<DataItemInstance> implements
		Storable, ChildObject<DataItemInstance> {
	// No cascade, so the classification must already be stored when this item is saved; it may be
	// null.
	@ManyToOne(cascade = {})
	@JoinColumn(name = "CLSFCTN_PK",nullable=true)
	private Classification classification;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "DATA_ITEM_PK")
	private Integer id;

	@displayField(position = 1, nullValue = "N/A", title = "Name", measure = false)
	private String name;

	// Mapped by the child's parent field and loaded lazily; it stays null for items built with the
	// no-argument constructor until JPA fills it, which countOfChildren allows for.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parent", fetch = FetchType.LAZY)
	private List<DataItemInstance> objects;

	// Only merges cascade upward, so saving a child does not persist a new parent.
	@ManyToOne(cascade = { CascadeType.MERGE }) 
	@JoinColumn(name="PARENT_DATA_ITEM_PK",nullable=true)
	private DataItemInstance parent;
	
	@displayField(title = "Sensitivity", position = 1, nullValue = "0%", axis = displayField.Axis.COLOR, measure = true, format = displayField.Style.DEFAULT_NUMBER, defaultColor = true)
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
	private List<ScoreMetric> sensitivity = new ArrayList<ScoreMetric>();

	// JPA optimistic-locking version, raised on each update.
	@Version
	private int version;

	@displayField(title = "Volume", nullValue = "0", subTypes = true, axis = displayField.Axis.SIZE, position = 3, measure = true, format = displayField.Style.DEFAULT_NUMBER, defaultSize = true)
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
	private List<LongMetric> volume = new ArrayList<LongMetric>();

	public DataItemInstance() {

	}

	// The parent link is made first, then the child list is created; a null parent makes a root
	// node.
	public DataItemInstance(DataItemInstance parent, String name) {
		if (parent != null) {
			parent.addChild(this);
		}
		this.name = name;
		objects = new ArrayList<DataItemInstance>();
		JPAUtil.assignID(this);
	}

	// Sets both sides because the child's parent field is what JPA stores; adding the same child
	// twice lists it twice.
	public final void addChild(DataItemInstance child) {
		child.setParent(this);
		objects.add(child);
	}

	public void addSensitivity(Integer score, MetricType mt,
			Timestamp creationTimestamp) {
		addSensitivity(new ScoreMetric(this, mt, score, creationTimestamp));
	}

	// Each call appends, so older metrics of the same type stay in the list beside newer ones.
	public ScoreMetric addSensitivity(ScoreMetric scoreMetric) {
		sensitivity.add(scoreMetric);
		return scoreMetric;
	}

	public LongMetric addVolume(long value, MetricType mt,
			Timestamp creationTimestamp) {
		LongMetric m = new LongMetric(this, mt, value, creationTimestamp);
		volume.add(m);
		return m;
	}

	public int countOfChildren() {
		return objects == null ? 0 : objects.size();
	}

	public final DataItemInstance getChildByName(String name) {
		// Linear scan returning the first child whose name equals the argument, or null when none
		// does.
		for (DataItemInstance obj : getChildren()) {
			if (obj.getName().equals(name)) {
				return obj;
			}
		}
		return null;
	}

	@Override
	public List<DataItemInstance> getChildren() {
		return objects;
	}

	public Classification getClassification() {
		return classification;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public DataItemInstance getParent() {
		return parent;
	}

	// Starts at this node itself, so a DataObject asked for DataObject.class returns itself;
	// matching uses instanceof, so subclasses count. Only four classes are handled and any other
	// yields null. From a column, asking for Schema.class steps through the column, its
	// DataObject, then that object's Schema.
	public DataItemInstance getParent(Class pClass) {
		DataItemInstance foundObj = null;
		DataItemInstance parent = this;

		if (pClass == DataItemColumn.class) {
			while (parent != null) {
				if (parent instanceof DataItemColumn) {
					foundObj = parent;
					parent = null;
				} else {
					parent = parent.parent;
				}
			}
		} else if (pClass == DataObject.class) {
			while (parent != null) {
				if (parent instanceof DataObject) {
					foundObj = parent;
					parent = null;
				} else {
					parent = parent.parent;
				}
			}
		} else if (pClass == Schema.class) {
			while (parent != null) {
				if (parent instanceof Schema) {
					foundObj = parent;
					parent = null;
				} else {
					parent = parent.parent;
				}
			}
		} else if (pClass == DataSource.class) {
			while (parent != null) {
				if (parent instanceof DataSource) {
					foundObj = parent;
					parent = null;
				} else {
					parent = parent.parent;
				}
			}
		}
		return foundObj;
	}

	public List<ScoreMetric> getSensitivity() {
		return sensitivity;
	}

	// Returns the first current metric whose subtype equals id, or null when none is. The same
	// rule applies to volume.
	public Integer getSensitivityBySubType(String id) {
		for (ScoreMetric mt : getSensitivity()) {
			if (!mt.isExpired() && mt.getType().getSubType().equals(id)) {
				return mt.intValue();
			}
		}
		return null;
	}

	public int getVersion() {
		return version;
	}

	// Each subclass defines this: a DataObject counts its access privileges and a column takes its
	// parent's value.
	@displayField(title = "Visability", nullValue = "0", subTypes = false, enabled = true, position = 2, measure = true, format = displayField.Style.DEFAULT_NUMBER, defaultVisibility = true)
	public abstract int getVisability();

	public List<LongMetric> getVolume() {
		return volume;
	}

	public Long getVolumeBySubType(String id) {
		for (LongMetric mt : getVolume()) {
			if (!mt.isExpired() && mt.getType().getSubType().equals(id)) {
				return mt.longValue();
			}
		}
		return null;
	}

	public void setClassification(Classification classification) {
		this.classification = classification;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Sets only the child side; use addChild to also list the node among the parent's children.
	public final void setParent(DataItemInstance dataItemInstance) {
		parent = dataItemInstance;
	}

	public void setSensitivity(List<ScoreMetric> sensitivity) {
		this.sensitivity = sensitivity;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setVolume(List<LongMetric> volume) {
		this.volume = volume;
	}

	@Override
	public String toString() {
		// Returns the name, which may be null.
		return getName();
	}

}
