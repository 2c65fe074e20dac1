/*
 * Records one run of a Job, holding its start and end times, a free-text status, details, a log
 * path and whether the run was a reverse run. A run counts as in progress while its end time is
 * null, which is what getRunningJobExec selects for a job and what getIsAlive and getIsStopped
 * test. The history queries return the newest rows first by generated id.
 */
package com.lorlelin.raxa.obfuscation.model;

import com.lorlelin.raxa.common.model.Storable;

import java.util.Calendar;
import java.util.Date;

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

/**
 * Entity implementation class for Entity: JobExecutionInstance
 * 
 */
@Entity(name = "OBF_JOB_INST")
@NamedQueries( {
	// These queries order by generated id, not by startDateTime.
	@NamedQuery(name = "getJobExecutions", query = "SELECT r FROM OBF_JOB_INST r ORDER BY r.id DESC" ),
	@NamedQuery(name = "getJobExecHistory", query = "SELECT r FROM OBF_JOB_INST r WHERE r.job.id = :jobId ORDER BY r.id DESC" ),
	@NamedQuery(name = "getRunningJobExec", query = "SELECT r FROM OBF_JOB_INST r WHERE r.job.id = :jobId AND r.endDateTime IS NULL")
})
public class JobExecutionInstance implements Storable {

	private static final long serialVersionUID = 1L;

	public JobExecutionInstance() {
	}
	
	// A null start date is replaced by the current time, so a run built this way always has a
	// start.
	public JobExecutionInstance(Job job, Date startDate, String status) {
		this.job = job;
		if (startDate == null) {
			this.startDateTime = Calendar.getInstance().getTime();			
		} else {
			this.startDateTime = startDate;
		}
		this.status = status;
	}
	// A reverse run gives obfuscated values back their originals.
	public JobExecutionInstance(Job job, Date startDate, boolean reverse, String status) {
		this(job, startDate, status);
		this.reverse = reverse;
	}

	// Carries no annotation, so JPA maps it as an ordinary column by default.
	private boolean reverse;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO )
	@Column(name="JOB_INST_PK")
	private Integer id;

	@Version
	private int version;

	// Package-private; this is the owning side of Job.executions.
	@ManyToOne
	@JoinColumn(name="JOB_PK")
	Job job;

    private Date startDateTime;
    private Date endDateTime;
    private String status;
    private String details;
    private String logPath;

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

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date execDateTime) {
		this.startDateTime = execDateTime;
	}
	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
   
	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	// True only when a job is set, no end time is recorded, and a start time exists.
	public boolean getIsAlive() {
		if(this.getJob() == null) {
			return false;
		}
		if(this.getEndDateTime() != null) {
			return false;
		}
		if(this.getStartDateTime() != null) {
			return true;
		}
		return false;
	}
	// This is not the opposite of getIsAlive: a row with a job, no end and no start is neither
	// alive nor stopped.
	public boolean getIsStopped() {
		if(this.getJob() == null) {
			return true;
		}
		if(this.getEndDateTime() != null) {
			return true;
		}
		return false;
	}
}
