package com.lorlelin.raxa.obfuscation.model;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Version;

/**
 * Obfuscation job entity class.
 * 
 */
@Entity(name = "OBF_JOB")
@NamedQueries({
	@NamedQuery(name = "getJobs", query = "SELECT r FROM OBF_JOB r")
})
public class Job implements Storable {

	// Stored by constant name (see writeOption), so renaming a constant breaks existing rows.
	public enum DataWriteOption {
		APPEND,
		MERGE,
		REPLACE,
		TRUNCATE
	}
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO )
	@Column(name = "JOB_PK")
	private Integer id;

	@Version
	private int version;

	@ManyToOne
	@JoinColumn(name = "TASK_DEF_PK")
	private ObfuscationTaskDefinition obfusTaskDef;
	
	@ManyToOne
	@JoinColumn(name = "SRC_DS_PK")
	private DataObject sourceTable;

	@ManyToOne
	@JoinColumn(name = "TGT_DS_PK")
	private DataObject targetTable;
	
	@ManyToOne
	@JoinColumn(name = "SRC_DS_USR_PK")
	private UserAccountLink srcUserAcct;

	@ManyToOne
	@JoinColumn(name = "TGT_DS_USR_PK")
	private UserAccountLink tgtUserAcct;
	
	// The foreign key is owned by JobExecutionInstance.job, so adding to this list alone stores
	// nothing. Only removal cascades, so deleting a job deletes its execution rows, while each new
	// execution must be persisted on its own.
	@OneToMany(cascade = CascadeType.REMOVE, mappedBy = "job")
	private List<JobExecutionInstance> executions = new ArrayList<JobExecutionInstance>();

	// Merging a job also merges its group, and the group can only be changed through the
	// constructor or the protected setter.
	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "GROUP_PK")
	private JobGroup jobGroup;

	// Every operation cascades to the items, but the link is written from JobItem.job, which is
	// why addItem sets that side too.
	@OneToMany(cascade=CascadeType.ALL, mappedBy="job")
	private List<JobItem> jobItems = new ArrayList<JobItem>();

	private Boolean active = false;
	@Enumerated(EnumType.STRING)
	private DataWriteOption writeOption;

	
	public JobGroup getJobGroup() {
		return this.jobGroup;
	}
	protected void setJobGroup(JobGroup grp) {
		this.jobGroup = grp;
	}
	
	public List<JobItem> getJobItems() {
		return this.jobItems;
	}
	
	public void setJobItems(List<JobItem> jobItems) {
		this.jobItems = jobItems;
	}
	
	public void addItem(JobItem item) {
		jobItems.add(item);
		item.setJob(this);
	}
	
	// Clears the item's job; no orphan removal is configured, so the item row is not deleted by
	// this, only left without a JOB_PK once saved.
	public void removeItem(JobItem item) {
		jobItems.remove(item);
		item.setJob(null);
	}
	
	// A null flag, for example from an unset column, is stored back as false so callers never see
	// null.
	public Boolean getActive() {
		if(this.active == null) {
			active = false;
		}
		return this.active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getVersion() {
		return this.version;
	}

	public void setVersion(int value) {
		this.version = value;
	}

	public ObfuscationTaskDefinition getObfusTaskDef() {
		return obfusTaskDef;
	}

	public void setObfusTaskDef(ObfuscationTaskDefinition obfusTaskDef) {
		this.obfusTaskDef = obfusTaskDef;
	}

	public DataObject getSourceTable() {
		return this.sourceTable;
	}
	public void setSourceTable(DataObject sourceTable) {
		this.sourceTable = sourceTable;
	}

	public Job() {
		super();
	}
	// Sets the group field only; the job is not added to any list held by the group.
	public Job(JobGroup grp) {
		this();
		this.jobGroup = grp;
	}

	public DataObject getTargetTable() {
		return targetTable;
	}

	public void setTargetTable(DataObject targetTable) {
		this.targetTable = targetTable;
	}

	public UserAccountLink getTgtUserAcct() {
		return this.tgtUserAcct;
	}
	public void setTgtUserAcct(UserAccountLink tgtUserAcct) {
		this.tgtUserAcct = tgtUserAcct;
	}

	public UserAccountLink getSrcUserAcct() {
		return srcUserAcct;
	}

	public void setSrcUserAcct(UserAccountLink srcUserAcct) {
		this.srcUserAcct = srcUserAcct;
	}
	
	// A null option becomes APPEND and is kept, so a later save writes APPEND.
	public DataWriteOption getDataWriteOption() {
		if(this.writeOption == null) {
			this.writeOption = DataWriteOption.APPEND;
		}
		return this.writeOption;
	}
	public void setDataWriteOption(DataWriteOption writeOption) {
		this.writeOption = writeOption;
	}
	// The names come in declaration order: APPEND, MERGE, REPLACE, TRUNCATE.
	public static List<String> getAllStrDataWriteOption() {
		List<String> temp = new ArrayList<String>();
		for (DataWriteOption opt : DataWriteOption.values()) {
			temp.add(opt.name());
		}
		return temp;
	}
	public String getStrDataWriteOption() {
		return this.getDataWriteOption().name();
	}
	// Null falls back to APPEND. Otherwise the text must be an exact constant name: "MERGE" works,
	// but "merge" makes valueOf throw IllegalArgumentException.
	public void setStrDataWriteOption(String option) {
		if(option==null) {
			this.setDataWriteOption(DataWriteOption.APPEND);
		} else {
			this.setDataWriteOption(DataWriteOption.valueOf(option));
		}
	}
}
