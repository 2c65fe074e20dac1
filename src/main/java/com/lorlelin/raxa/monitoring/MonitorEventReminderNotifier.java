/*
 * Scans every monitor for monitoring events that have no acknowledgement events. For each monitor
 * with at least one such event, it emails a single reminder and records a notifier event on that
 * monitor. remind drives the pass and hands the pending events to sendReminder, which builds the
 * mail template model. The whole pass is skipped unless the monitoring module is licensed.
 */
package com.lorlelin.raxa.monitoring;

import com.lorlelin.raxa.common.license.LicenseManager;
import com.lorlelin.raxa.common.mail.RaxaMailService;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.monitoring.dao.RaxaMonitorDao;
import com.lorlelin.raxa.monitoring.model.MonitorNotifierEvent;
import com.lorlelin.raxa.monitoring.model.MonitoringEvent;
import com.lorlelin.raxa.monitoring.model.RaxaMonitor;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Monitor event reminder is a scheduled job for reminding users. Notifies if user hasn't responded to the alert.
 */
@Service
@Scope(value = "prototype")
public class MonitorEventReminderNotifier {
	private static final Logger logger = LoggingService.getLogger(MonitorEventReminderNotifier.class);
	@Resource
	private RaxaMonitorDao raxaMonitorDao;
	@Resource
	private RaxaMailService raxaMailService;
	@Resource
	private LicenseManager licenseManager;
	/**
	 * This template message bean has its recipient list overwritten by sendReminder on every call
	 * before sending.
	 */
	@Resource(name = "raxaMonitorReminderMessage")
	private SimpleMailMessage raxaMonitorReminderMessage;

	@Transactional
	public void remind() {
		// Without braces, this if governs the whole try below, so an unlicensed module makes
		// remind do nothing.
		if (licenseManager.isModuleLicensed(LicenseManager.RaxaModule.MONITORING))
			// find monitors those haven't acknowledge
			try {
				// A failure for one monitor, including a failed mail send, is logged with its
				// stack trace and the pass continues with the remaining monitors.
				logger.fine("Sending reminders.........");
				List<RaxaMonitor> raxaMonitors = raxaMonitorDao.findAll();
				for (RaxaMonitor raxaMonitor : raxaMonitors) {
				try {

					List<MonitoringEvent> monitoringEventsForReminder = new ArrayList<MonitoringEvent>();

					for (MonitoringEvent monitoringEvent : raxaMonitor.getAssociatedMonitoringEvents()) {
						if (monitoringEvent.getAssociatedAcknowledgementEvents().size() == 0) {
							// found one unacknowledged event
							monitoringEventsForReminder.add(monitoringEvent);
						}
					}

					// Monitors with nothing pending get neither an email nor a notifier event.
					if (monitoringEventsForReminder.size() > 0) {
						sendReminder(raxaMonitor, monitoringEventsForReminder);
						// The notifier event is added only after sendReminder returns, so a failed
						// send leaves no record and the monitor is reminded again on the next
						// pass.
						MonitorNotifierEvent monitorNotifierEvent = new MonitorNotifierEvent();
						monitorNotifierEvent.setEventTime(new Timestamp(System.currentTimeMillis()));
						raxaMonitor.getAssociatedNotifierEvents().add(monitorNotifierEvent);
						raxaMonitorDao.update(raxaMonitor);
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Reminder failed for a monitor", e);
				}
				}
			} catch (Throwable e) {
				// Catches failures outside the per-monitor loop, such as findAll throwing, so they
				// never leave remind.
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
	}

	/**
	 * Sends email reminder for unacknowledged monitor
	 *
	 * @param monitoringEvents
	 * @throws IOException
	 */
	private void sendReminder(RaxaMonitor raxaMonitor, List<MonitoringEvent> monitoringEvents) throws IOException {
		// Sorting ascending by timestamp puts the newest event last and the oldest first; remind
		// only passes a non-empty list, so both index lookups are valid.
		Collections.sort(monitoringEvents, MonitorService.monitorEventComparatorByDate);
		DateFormat df = new SimpleDateFormat();
		Timestamp recentDate = monitoringEvents.get(monitoringEvents.size() - 1).getTimestamp();
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("raxaMonitor", raxaMonitor);
		model.put("recentDate", df.format(recentDate));
		// With three pending events, recentDate is the third timestamp after sorting and
		// otherTimes is 2.
		model.put("otherTimes", monitoringEvents.size() - 1);// otherTimes = totalOccurrence-recent
		// After the sort, index 0 is the oldest unacknowledged event.
		model.put("monitoringEventId", monitoringEvents.get(0).getId());
		// Each comma-separated entry of the alert address string becomes a separate recipient, so
		// two entries give two recipients.
		raxaMonitorReminderMessage.setTo(raxaMonitor.getAlertEmail().split(","));
		raxaMailService.sendMail(raxaMonitorReminderMessage, "emailTemplates/monitorReminder.vm", model);
	}

}
