package com.lorlelin.raxa.common.exception;

/**
 * Wraps a Quartz failure of the scheduler service. Extends Error like its siblings.
 */
public class SchedulerManagerException extends Error {
	private static final long serialVersionUID = 1L;

	public SchedulerManagerException(Throwable e) {
		super(e);
	}
}
