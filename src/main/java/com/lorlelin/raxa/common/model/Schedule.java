/*
 * JPA entity for a named, repeating schedule that owns its task definitions and decides when it is
 * due. runNow compares the next run time with the clock and moves it forward. getEveryDesc and
 * setEveryDesc convert the repeat interval to and from display labels held in two parallel arrays.
 */
package com.lorlelin.raxa.common.model;

import com.lorlelin.raxa.common.model.task.TaskDefinition;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

@Entity(name = "SCHEDULE")
@NamedQueries({
		@NamedQuery(name = "getSchedules", query = "SELECT r FROM SCHEDULE r"),
		@NamedQuery(name = "getDefaultSchedule", query = "SELECT r FROM SCHEDULE r WHERE r.defaultSchedule=true") })
public class Schedule implements Storable {

  @Version
  private int version; // from interface Storable
  
  public int getVersion() {
    return version;
}

public void setVersion(int version) {
    this.version = version;  // from interface Storable
}

	private boolean defaultSchedule = false;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "SCHED_PK")
	private Integer id;

	@Temporal(TemporalType.TIMESTAMP)
	private Date lastRunDate;

	@Column(unique = true)
	private String name;

	@Temporal(TemporalType.TIMESTAMP)
	private Date nextRunDate;

	private Short repeatMinutes;

	@Temporal(TemporalType.TIMESTAMP)
	private Date startDate;

	// Cascade ALL means saving or deleting a schedule does the same to its task definitions. The
	// owning side is parentSchedule in TaskDefinition, which addTaskDefinitions sets.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parentSchedule")
	private List<TaskDefinition> taskDefinitions = new ArrayList<TaskDefinition>();

	public Schedule() {
	}

	// A start in the past makes the schedule due at once, because nextRunDate becomes the current
	// time. startTimestamp must not be null, and repeatEvery is cast to short.
	public Schedule(String name, Date startTimestamp, int repeatEvery) {
		this.name = name;
		this.startDate = startTimestamp;
		this.taskDefinitions = new ArrayList<TaskDefinition>();
		this.repeatMinutes = (short) repeatEvery;

		// copy so that runNow() does not move the start date along with the next run
		if (startDate.getTime() < System.currentTimeMillis())
			nextRunDate = new Date();
		else
			nextRunDate = (Date) startDate.clone();

		JPAUtil.assignID(this);
	}

	public void addTaskDefinitions(TaskDefinition td) {
		if (taskDefinitions == null) {
			this.taskDefinitions = new ArrayList<TaskDefinition>();
		}
		td.setParentSchedule(this);
		taskDefinitions.add(td);
	}

	public boolean getDefault() {
		return defaultSchedule;
	}

	public boolean getDefaultSchedule() {
		return defaultSchedule;
	}

	public Integer getId() {
		return id;
	}

	public Date getLastRunDate() {
		return lastRunDate;
	}

	public String getName() {
		return name;
	}

	public Date getNextRunDate() {
		return nextRunDate;
	}

	public short getRepeatMinutes() {
		return repeatMinutes;
	}

	// Parallel arrays: entry i of _RPS_I is the minute count for label i of _RPS, so both must
	// keep the same length and order.
	public static final int _RPS_I[] = { 1, 5, 15, 30, 60, 180, 360, 720, 1440 };
	public static final String _RPS[] = { "Auto", "5 min's", "15 min's", "30 mins's",
			"60 min's", "3 hr's", "6 hr's", "12 hr's", "24 hr's" };

	static int indexOf(Object[] array, Object value) {
		for (int i = 0; i < array.length; i++) {
			if (value.equals(array[i]))
				return i;
		}
		return -1;
	}

	// Returns the label whose minute value matches, e.g. 180 gives "3 hr's". Any other value, such
	// as 45, gives "Every 45 min's".
	public String getEveryDesc() {
		for (int i = 0; i < _RPS_I.length; i++) {
			if (_RPS_I[i] == repeatMinutes)
				return _RPS[i];
		}
		return "Every " + (getRepeatMinutes()) + " min's";
	}

	public void setEveryDesc(String desc) {
		// desc must match one of the _RPS labels exactly, or the minute text getEveryDesc returns.
		int i = indexOf(_RPS, desc);
		// A preset label wins. Otherwise the text between the six-character "Every " prefix and
		// the " min's" suffix is parsed, e.g. "Every 45 min's" yields 45. The length test needs at
		// least one character between them, and non-numeric text fails in Short.valueOf.
		if (i >= 0)
			repeatMinutes = (short) _RPS_I[i];
		else if (desc.length() > 12 && desc.startsWith("Every ") && desc.endsWith(" min's"))
			repeatMinutes = Short.valueOf(desc.substring(6, desc.length() - 6));
		else
			throw new IllegalArgumentException("Unknown interval: " + desc);
	}

	public Date getStartDate() {
		return startDate;
	}

	public List<TaskDefinition> getTaskCollection() {
		return taskDefinitions;
	}

	public List<TaskDefinition> getTaskDefinitions() {
		return taskDefinitions;
	}

	private long repeatOffset() {
		// The product is computed in int before widening; the largest short, 32767, gives
		// 1,966,020,000 ms, which still fits.
		return repeatMinutes * 60 * 1000;
	}

	public boolean runNow() {
		long tm = System.currentTimeMillis();
		// When the schedule is due, lastRunDate records the scheduled time rather than the clock,
		// and the next run is set one interval after now, so missed intervals are not replayed.
		// With 15 minutes, a run due at 10:00 and checked at 10:07 moves to 10:22. Both Date
		// objects are changed in place.
		if (nextRunDate.getTime() <= tm) {
			if (lastRunDate == null)
				lastRunDate = (Date) nextRunDate.clone();
			else
				lastRunDate.setTime(nextRunDate.getTime());
			nextRunDate.setTime(tm + repeatOffset());
			return true;
		}
		return false;
	}

	public void setDefault(boolean defaultValue) {
		this.defaultSchedule = defaultValue;
	}

	public void setDefaultSchedule(boolean defaultSchedule) {
		this.defaultSchedule = defaultSchedule;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLastRunDate(Date lastRunDate) {
		this.lastRunDate = lastRunDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNextRunDate(Date nextRunDate) {
		this.nextRunDate = nextRunDate;
	}

	public void setRepeatMinutes(short repeatMinutes) {
		this.repeatMinutes = repeatMinutes;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setTaskDefinitions(List<TaskDefinition> taskDefinitions) {
		this.taskDefinitions = taskDefinitions;
	}

	@Override
	public String toString() {
		return id+": "+name;
	}
}
