/*
 * ProgressMonitor that reports progress through a logger. It counts progress against a scale,
 * which is 100 until setScale changes it. It never reports itself as paused.
 */
package com.lorlelin.raxa.test;

import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.util.LoggingService;

import java.text.NumberFormat;
import java.util.logging.Logger;

public class StdOutProgressMonitor implements ProgressMonitor {

	private Logger logger = LoggingService.getLogger(StdOutProgressMonitor.class);

	public boolean getPaused() {
		return false;
	}

	int scale = 100;

	int progress = 0;

	String message;

	public float getPctProgress() {
		// Float ratio of progress to scale: 50 of 100 gives 0.5. A scale of 0 gives Infinity or
		// NaN.
		return (float) progress / scale;
	}

	int prevPct = -1;

	public int incrementProgress(int amount) {
		int old = progress;
		progress += amount;
		// The cast truncates, so INFO is logged only when the whole part changes. With scale 100
		// and steps of 10, the first call gives 0 against -1 and logs INFO, calls up to 90 log
		// FINEST, and reaching 100 gives 1 and logs INFO.
		if ((int) getPctProgress() != prevPct) {
			logger.info("Progress: " + progress + "/" + scale + "(" + NumberFormat.getPercentInstance().format(getPctProgress()) + ")");
			prevPct = (int) getPctProgress();
		} else
			logger.finest("Progress: " + progress + "/" + scale + "(" + NumberFormat.getPercentInstance().format(getPctProgress()) + ")");
		return old;
	}

	public String setMessage(String text) {
		String old = message;
		message = text;
		return old;
	}

	public int setProgress(int value) throws IndexOutOfBoundsException {
		int old = progress;
		progress = value;
		logger.info("Progress: " + progress + "/" + scale + "(" + NumberFormat.getPercentInstance().format(getPctProgress()) + ")");
		return old;
	}

	public void setScale(int value) {
		logger.info("Scale: " + value);
		scale = value;
	}

}
