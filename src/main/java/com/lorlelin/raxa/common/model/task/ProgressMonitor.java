/*
 * Contract for a job that reports progress: a status message, a pause flag, progress counted in
 * units against a scale, and progress as a fraction.
 */
package com.lorlelin.raxa.common.model.task;

import org.quartz.JobExecutionException;

public interface ProgressMonitor {

	public String setMessage(String string);

	public boolean getPaused();

	public int setProgress(int i) throws IndexOutOfBoundsException;

	public int incrementProgress(int i) throws JobExecutionException;

	public void setScale(int i);

	public float getPctProgress();

}
