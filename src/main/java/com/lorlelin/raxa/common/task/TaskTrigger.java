package com.lorlelin.raxa.common.task;

import com.lorlelin.raxa.common.model.Schedule;

import java.util.Date;

import org.quartz.SimpleTrigger;

/**
 * The Quartz trigger of a scheduled task: it starts at the schedule's next run and repeats every
 * repeatMinutes. Without a schedule, or with no repeat, it fires once.
 */
public class TaskTrigger extends SimpleTrigger {
	private static final long serialVersionUID = 1L;

	public void setSchedule(Schedule schedule) {
		Date start = null;
		if (schedule != null)
			start = schedule.getNextRunDate() != null ? schedule.getNextRunDate() : schedule.getStartDate();
		setStartTime(start != null ? start : new Date());
		if (schedule != null && schedule.getRepeatMinutes() > 0) {
			setRepeatInterval(schedule.getRepeatMinutes() * 60L * 1000L);
			setRepeatCount(REPEAT_INDEFINITELY);
		} else {
			setRepeatCount(0);
		}
	}
}
