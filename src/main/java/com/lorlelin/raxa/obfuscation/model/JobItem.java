/*
 * Maps one source column to a target column under a protection Rule, with up to two hash columns
 * and a natural-key flag. An item belongs to a Job, and its job link is set only through the
 * protected setJob, which Job.addItem and removeItem call. addJobItemXML writes an item as a
 * COLUMN element under a given DOM parent. That element carries the source column name, the rule
 * id and, when present, the hash column names.
 */
package com.lorlelin.raxa.obfuscation.model;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.schema.DataItemColumn;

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
import javax.persistence.Version;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Entity implementation class for Entity: JobItem
 * 
 */
@Entity(name = "OBF_JOB_ITEM")
@NamedQueries( {
	@NamedQuery(name = "getJobItems", query = "SELECT r FROM OBF_JOB_ITEM r" )
})
public class JobItem implements Storable {

	// Merging an item also merges its job.
	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "JOB_PK")
	private Job job;

	@ManyToOne
	@JoinColumn(name = "SRC_COL_PK")
	private DataItemColumn sourceColumn;

	@ManyToOne
	@JoinColumn(name = "HASH_COL1_PK")
	private DataItemColumn hashColumn1;
	
	@ManyToOne
	@JoinColumn(name = "HASH_COL2_PK")
	private DataItemColumn hashColumn2;

	@ManyToOne
	@JoinColumn(name = "TGT_COL_PK")
	private DataItemColumn targetColumn;

	@ManyToOne
	@JoinColumn(name = "RULE_PK")
	private Rule protectionRule;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO )
	@Column(name = "ITEM_PK")
	private Integer id;

	@Version
	private int version;
	
	// Null is read as false by getIsNaturalKey.
	private Boolean isNaturalKey;

	public JobItem() {
		super();
	}
	
	@Override
	public String toString() {
		// Relies on the toString of the columns and the rule, and a missing one prints as "null".
		return this.sourceColumn + " to " + this.targetColumn + ", rule: " + this.protectionRule ;
	}
		
	public Boolean getIsNaturalKey() {
		if(this.isNaturalKey == null) {
			isNaturalKey = false;
		}
		return this.isNaturalKey;
	}

	public void setIsNaturalKey(Boolean isNaturalKey) {
		this.isNaturalKey = isNaturalKey;
	}
	public String getIsNaturalKeyStr() {
		return this.getIsNaturalKey().toString();
	}
	// Any casing of "true" sets true, and any other text sets false. A null argument throws
	// NullPointerException.
	public void setIsNaturalKeyStr(String isNaturalKey) {
		if(isNaturalKey.toLowerCase().equals("true")) {
			this.setIsNaturalKey(true);
		} else {
			this.setIsNaturalKey(false);
		}
	}
	
	public Rule getProtectionRule() {
		return this.protectionRule;
	}
	
	public void setProtectionRule(Rule protectionRule) {
		this.protectionRule = protectionRule;
	}
	
	public Job getJob() {
		return this.job;
	}

	// Protected so the job link changes through Job.addItem and removeItem, which also update the
	// job's list.
	protected void setJob(Job job) {
		this.job = job;
	}
	
	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public DataItemColumn getSourceColumn() {
		return this.sourceColumn;
	}
	public void setSourceColumn(DataItemColumn sourceColumn) {
		this.sourceColumn = sourceColumn;
	}

	public DataItemColumn getTargetColumn() {
		return targetColumn;
	}

	public void setTargetColumn(DataItemColumn targetColumn) {
		this.targetColumn = targetColumn;
	}

	public DataItemColumn getHashColumn1() {
		return this.hashColumn1;
	}
	public void setHashColumn1(DataItemColumn hashColumn) {
		this.hashColumn1 = hashColumn;
	}
	public DataItemColumn getHashColumn2() {
		return this.hashColumn2;
	}
	public void setHashColumn2(DataItemColumn hashColumn) {
		this.hashColumn2 = hashColumn;
	}
	
	public int getVersion() {
		return this.version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	
	/* 
	 * adds a child element with tag 'newTag' to an XML DOM node and
	 * returns the newly created child element. 
	 */
	private static Element addChildElement(Node target, String newTag) {
		Document doc = target.getOwnerDocument();
		Element e = doc.createElement(newTag);
		target.appendChild(e);
		return e;
	}
	/*
	 * sets string attributes only if the value is non null and
	 * not empty.
	 */
	private static void setNonNullAttrib(Element e, String attrib, String value) {
		// Skips both null and empty strings, so the attribute is simply absent in those cases.
		if (value != null && value.length() > 0) {
			e.setAttribute(attrib, value);
		}
	}
	// A null item appends nothing and returns null. The COLUMN element is appended before its
	// attributes are set, so a null source column or rule throws NullPointerException after the
	// partly filled element is already in the parent. KEY is the rule id as text. HASHCOLUMN joins
	// the two hash names only when the first is non-empty and the second column is set, for
	// example "FIRST_NAME,LAST_NAME". An empty first name is written as an empty attribute, and
	// the second column is then ignored.
	public static Element addJobItemXML(
			Element parent, JobItem item) throws Exception {
		Element e = null;
		if (item == null) {
			return null;
		}

		try {
			e = addChildElement(parent, "COLUMN");
			e.setAttribute("OBFUSCATE", "true");
			e.setAttribute("NAME", item.getSourceColumn().getName());
			e.setAttribute("KEY", String.valueOf(item.getProtectionRule().getId()));
			if (item.getHashColumn1() != null) {
				String hashCols = item.getHashColumn1().getName(); 
				if(hashCols != null && hashCols.length()>0) {
					if (item.getHashColumn2() != null) {
						hashCols = hashCols + "," + item.getHashColumn2().getName();						
					}
				}
				e.setAttribute("HASHCOLUMN", hashCols);
			} 
			return e;
		} catch (Exception ex) {
			throw ex;
		}
	}
}
