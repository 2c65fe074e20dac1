package com.lorlelin.raxa.common.model.task;

import com.lorlelin.raxa.common.model.Item;
import com.lorlelin.raxa.common.model.event.Event;
import com.lorlelin.raxa.common.model.event.dao.EventDao;
import com.lorlelin.raxa.common.util.LoggingService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.quartz.UnableToInterruptJobException;

/**
 * Task is both the Quartz job and its own progress monitor; cancel and pause take effect only
 * inside incrementProgress.
 */
public abstract class Task implements StatefulJob, Item, InterruptableJob,
		ProgressMonitor {

	/**
	 * Only sets the cancel flag; the job stops at its next incrementProgress call.
	 */
	public void interrupt() throws UnableToInterruptJobException {
		cancel();
	}

	private static Logger logger = LoggingService.getLogger(Task.class);
	private static final String ATTEMPTING_PAUSE = "Attempting pause";
	private static final String PAUSED = "Paused";

	/**
	 * True if anything changed after the given time in milliseconds.
	 */
	protected final boolean changed(long poll) {
		return poll < lastChange;
	}

	/**
	 * Cause this progress indicator to dismiss itself & eventually disappear.
	 */
	public void complete() {
		setProgress(getScale());
		mbComplete = true;
	}

	private long lastChange = System.currentTimeMillis();

	public boolean equals(final Object obj) {
		return getId().equals(((Item) obj).getId());
	}

	/**
	 * Seconds left, extrapolated linearly from the time since construction. For example, 40 s
	 * elapsed at 20 of 100 units gives 40000/20*80/1000 = 160. Returns -1 before any progress.
	 */
	public final int eta() {
		if (msProgress == 0)
			return -1;
		float diff = new java.util.Date().getTime() - startDate.getTime();
		return (int) ((diff / msProgress) * (getScale() - msProgress) / 1000F);
	}

	/**
	 * Formats as hh:mm:ss with two-digit fields, so 3725 s gives 01:02:05.
	 */
	public final String getEta() {
		int eta = eta();
		int hours = eta / 3600;
		int minutes = (eta - (hours * 3600)) / 60;
		int seconds = eta - ((hours * 3600) + (minutes * 60));
		return nf.format(hours) + ":" + nf.format(minutes) + ":"
				+ nf.format(seconds);
	}

	public String getId() {
		return msId;
	}

	public String getImage() {
		if (paused)
			return "img/icons/16/resume.png";

		return "img/icons/16/pause.png";
	}

	/**
	 * Get the status message.
	 * 
	 * @return the message
	 */
	public final String getMessage() {
		return msMessage;
	}

	public boolean getPaused() {
		return paused;
	}

	public float getPctProgress() {
		// Float division: a scale of 0 gives NaN or Infinity instead of throwing.
		return (float) msProgress / getScale();
	}

	/**
	 * Progress indicator in number of units.
	 * 
	 * @return Monitor current progress.
	 */
	public final int getProgress() {
		return msProgress;
	}

	public int getProgressTo100() {
		return (int) (100 * getPctProgress());
	}

	public int getScale() {
		return scale;
	}

	public TaskDefinition getTaskDefinition() {
		return taskDefinition;
	}

	/**
	 * Progress indicator in number of units. Blocks while the task is paused.
	 * 
	 * @param increment
	 *            how many units to add to the progress.
	 * @throws JobExecutionException
	 *             if the task was cancelled or interrupted while paused.
	 * @return the old progress.
	 */
	public final int incrementProgress(final int increment)
			throws JobExecutionException {
		if (cancel) {
			throw new JobExecutionException("Job cancelled");
		}

		final int old = msProgress;
		lastChange = System.currentTimeMillis();

		// Reaching or passing the scale leaves progress where it was and only marks the task
		// complete, so remove() turns true while getProgress stays below the scale.
		if (msProgress + increment >= getScale())
			mbComplete = true;
		else
			msProgress += increment;

		// Blocks the job thread, polling every 500 ms. Only unpausing or a thread interrupt ends
		// the wait; cancel() is seen on the next call.
		if (getPaused()) {
			setMessage(PAUSED);
			while (getPaused()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					throw new JobExecutionException(e);
				}
			}
		}

		return old;
	}

	/**
	 * The definition name becomes the id. A null name is logged with a stack trace and replaced by
	 * class name plus current millis.
	 */
	public void init(TaskDefinition td) {
		this.taskDefinition = td;

		msId = td.getName();
		if (msId == null) {
			LoggingService.log(logger, Level.SEVERE,
					"Task created without an id. Check task type: "
							+ td.getClass().getName(),
					new RuntimeException());
			msId = td.getClass().getName() + ":" + System.currentTimeMillis();
		}
	}

	/**
	 * Toggle the paused state of the task.
	 */
	public void pause() {
		// Toggle: unpausing restores the message saved here, but resume() leaves the pause message
		// in place.
		lastChange = System.currentTimeMillis();
		if (getPaused()) {
			paused = false;
			setMessage(msPrePauseMsg);
		} else {
			msPrePauseMsg = getMessage();
			setMessage(ATTEMPTING_PAUSE);
			paused = true;
		}
	}

	/**
	 * Should the task manager remove this item from its collection?
	 * 
	 * @return <code>true</code> if the task can be removed from the
	 *         task manager's list.
	 */
	public final boolean remove() {
		return mbComplete;
	}

	public boolean repeatTask() {
		return repeat;
	}

	/**
	 * Set whether this task should repeat Repeating tasks are not removed from
	 * the list.
	 * 
	 * @param repeat
	 */
	public void repeatTask(boolean repeat) {
		this.repeat = repeat;
	}

	/**
	 * Resume the task.
	 */
	public void resume() {
		lastChange = System.currentTimeMillis();
		paused = false;
	}

	public final void setEta(final String eta) {
		lastChange = System.currentTimeMillis();
	}

	/**
	 * Set the status message.
	 * 
	 * @param message
	 *            to replace the current status.
	 * @return the old status.
	 */
	public final String setMessage(final String message) {
		String old = msMessage;
		msMessage = message;
		lastChange = System.currentTimeMillis();
		return old;
	}

	/**
	 * How far have we progressed since we started?
	 * 
	 * @param pos
	 *            the new progress in units.
	 * @throws IndexOutOfBoundsException
	 *             if pos is greater than the scale setting.
	 * @return the old progress.
	 */
	public int setProgress(final int pos) throws IndexOutOfBoundsException {
		final int old = msProgress;
		lastChange = System.currentTimeMillis();
		// Only the upper bound is checked; pos equal to scale is allowed.
		if (pos > getScale()) {
			throw new IndexOutOfBoundsException("Value must be between 0 and "
					+ getScale());
		} else
			msProgress = pos;

		return old;
	}

	public void setScale(final int scale) {
		this.scale = scale;
	}

	public void setTaskDefinition(TaskDefinition taskDefinition) {
		this.taskDefinition = taskDefinition;
	}

	private boolean mbComplete;
	private String msId;
	private String msMessage = "";
	private int msProgress = 0;
	private NumberFormat nf = new DecimalFormat("#00");

	private volatile boolean paused = false;
	private boolean repeat = false;
	private int scale = 100;

	/**
	 * Set at construction, so eta counts from object creation rather than from execute.
	 */
	private Date startDate = new Date();

	private TaskDefinition taskDefinition;

	@Override
	public final void execute(final JobExecutionContext context)
			throws JobExecutionException {
		// The job detail must implement RaxaTask. The event dao is fetched before the try so
		// failures can still be recorded.
		EventDao eventDao = ((RaxaTask) context.getJobDetail()).getEventDao();
		TaskDefinition td = null;
		try {
			// The definition may not be readable yet when the job fires, so it is polled.
			td = waitForTaskDefinition(context);

			//NOTIFY starting task
			eventDao
					.saveCommit(new Event("Task " + td.getName() + " Started",
							null, new Date(), Event.EventType.Information));
			init(td);
			internalExecute(context);
			//NOTIFY completed task
			eventDao.saveCommit(new Event("Task " + td.getName()
					+ " Completed", null, new Date(),
					Event.EventType.Information));
		} catch (Throwable e) {
			// td is null here only when the definition never arrived.
			eventDao.saveCommit((new Event(td == null ? "Task Execution Error"
					: "Task " + td.getName() + " Failed", e.getMessage(),
					new Date(), Event.EventType.Error)));
			LoggingService.log(logger, Level.FINE, e.getMessage(), e);
			// Rethrows an existing JobExecutionException, directly or one cause level down, so
			// Quartz sees the original.
			if (e instanceof JobExecutionException)
				throw (JobExecutionException) e;
			else if (e.getCause() != null
					&& e.getCause() instanceof JobExecutionException)
				throw (JobExecutionException) e.getCause();
			throw new JobExecutionException(e);
		}
	}

	private TaskDefinition waitForTaskDefinition(JobExecutionContext context)
			throws JobExecutionException {
		// Gives up on the 21st empty lookup, after 20 sleeps of 250 ms (5 s).
		int counter = 0;
		TaskDefinition tmpTd = null;
		while (tmpTd == null) {
			tmpTd = ((RaxaTask) context.getJobDetail()).getTaskDefinition();
			if (tmpTd == null) {
				if (counter++ == 20)
					throw new JobExecutionException("Task definition not available");
				logger.info("Waiting for task definition");
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					throw new JobExecutionException(e);
				}
			}
		}
		return tmpTd;
	}

	private String msPrePauseMsg;

	protected abstract void internalExecute(
			final JobExecutionContext context)
			throws JobExecutionException;

	private volatile boolean cancel = false;

	public void cancel() {
		cancel = true;
	}
}
