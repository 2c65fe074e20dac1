/*
 * A JPA entity for a column, the leaf of the schema tree below a DataObject, holding its SQL and
 * database type names, length, scale, position, nullability, a property field and a Score created
 * on first read. Key roles are kept as a bit set of KeyType bits, so one column can be both
 * primary and foreign, and its visibility is taken from the parent.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.displayField;
import com.lorlelin.raxa.discovery.model.Score;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

@Entity(name = "DATA_COLUMN")
public class DataItemColumn extends DataItemInstance {
	public enum KeyType {
		NONE, PRIMARY, SOURCE, FOREIGN;
		/**
		 * Each constant owns one bit: NONE 1, PRIMARY 2, SOURCE 4, FOREIGN 8.
		 */
		int bit() {
			return 1 << ordinal();
		}
	}

	@displayField(position = 2, nullValue = "N/A", title = "Type", measure = false)
	private String dataType = "- NA -";

	private int length;

	private boolean nullable;

	@Column(name = "POSITION_IDX")
	private int position;

	private long properties = 0;

	private int scale;

	@OneToOne(cascade = CascadeType.ALL)
	private Score score;


	private int sqlDataType = 0;
	
	private Integer keyType = 0;

	private void setKeyType(Integer i) {
		keyType = i;
	}
	private Integer getKeyType() {
		// A null loaded from storage becomes 0 so the bit tests below never unbox null.
		if (keyType == null) {
			keyType = 0;
		}
		return keyType;
	}

	public boolean isNotKey() {
		return getKeyType() == 0;
	}

	public boolean getIsPrimaryKey() {
		return ((getKeyType() & KeyType.PRIMARY.bit()) != 0);
	}

	public boolean isKey(KeyType key) {
		// Null is answered false here, whereas setKeyType and unsetKeyType need a non-null key.
		if (key == null) {
			return false;
		}
		return ((getKeyType() & key.bit()) != 0);
	}

	public void setKeyType(KeyType key) {
		// ORs the bit in: setting PRIMARY then FOREIGN gives 2 | 8 = 10, and isKey(PRIMARY) is
		// then true.
		setKeyType(getKeyType() | key.bit());
	}

	public void unsetKeyType(KeyType key) {
		// Clears only this bit: from 10, unsetting PRIMARY leaves 8.
		setKeyType((getKeyType() & ~key.bit()));
	}

	public void KeyType(KeyType key, boolean pValue) {
		if (pValue) {
			setKeyType(key);
		} else {
			unsetKeyType(key);
		}
	}


	public DataItemColumn() {

	}

	public DataItemColumn(DataObject parent, String pColumnName,
			long pColumnProperties, int pDataType, String pDBDataType,
			boolean pNullable, int pLength, int pScale, int pPosition) {
		super(parent, pColumnName);
		sqlDataType = pDataType;
		length = pLength;
		position = pPosition;
		nullable = pNullable;
		dataType = pDBDataType;
		scale = pScale;
		properties = pColumnProperties;
	}

	/**
	 * A column is a leaf, so both child accessors return null and callers iterating children must
	 * check for it.
	 */
	public displayField[] getChildFields() {
		return null;
	}

	@Override
	public List<DataItemInstance> getChildren() {
		return null;
	}

	public String getDataType() {
		return dataType;
	}

	public int getLength() {
		return length;
	}

	public boolean getNullable() {
		return nullable;
	}

	public int getPosition() {
		return position;
	}

	public long getProperties() {
		return properties;
	}

	public int getScale() {
		return scale;
	}

	public Score getScore() {
		// Creates the score lazily, so hasScore is false only until the first getScore call.
		if (score == null) {
			score = new Score();
		}
		return score;
	}

	public int getSqlDataType() {
		return sqlDataType;
	}

	@Override
	public int getVisability() {
		// Uses the parent's visibility, which for a DataObject parent is its access-privilege
		// count; the parent must be set.
		return getParent().getVisability();
	}

	
	public boolean hasScore() {
		return score != null;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setProperties(long properties) {
		this.properties = properties;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setSqlDataType(int sqlDataType) {
		this.sqlDataType = sqlDataType;
	}
}
