package com.lorlelin.raxa.monitoring;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.mail.RaxaMailService;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.exception.ApplicationException;
import com.lorlelin.raxa.monitoring.dao.MonitoringEventDao;
import com.lorlelin.raxa.monitoring.dao.RaxaMonitorDao;
import com.lorlelin.raxa.monitoring.model.MonitoringEvent;
import com.lorlelin.raxa.monitoring.model.RaxaMonitor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.annotation.Resource;

import org.springframework.mail.SimpleMailMessage;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Monitor service runs exactly for one monitor , calculates the delta , save a monitor event , and sends out an email.
 * Typically each sub class implementation determines delta differently and formats its email report header differently.
 */
@Service
public abstract class MonitorService {

	private static final Logger logger = LoggingService.getLogger(MonitorService.class);
	/**
	 * A comparator for sorting monitor events by timestamp
	 */
	public static final Comparator<MonitoringEvent> monitorEventComparatorByDate = new Comparator<MonitoringEvent>() {
		@Override
		public int compare(MonitoringEvent o1, MonitoringEvent o2) {
			return o1.getTimestamp().compareTo(o2.getTimestamp());
		}
	};

	/**
	 * gets the last run time from a set of monitoringEvents
	 */
	protected static synchronized Timestamp getTimeOfLastRun(Set<MonitoringEvent> associatedMonitoringEvents) {
		// An empty set yields the start of the epoch.
		Timestamp fromDate = new Timestamp(0);
		// A single event needs no sorting.
		if (associatedMonitoringEvents.size() == 1) {
			fromDate = associatedMonitoringEvents.toArray(new MonitoringEvent[0])[0].getTimestamp();
		} else if (associatedMonitoringEvents.size() > 1) {
			List<MonitoringEvent> monitorEvents = new ArrayList<MonitoringEvent>(associatedMonitoringEvents);
			Collections.sort(monitorEvents, monitorEventComparatorByDate);
			// After the ascending sort, the last element is the latest run.
			fromDate = monitorEvents.get(monitorEvents.size() - 1).getTimestamp();
		}
		return fromDate;
	}
	// the date format that will be used for formatting
	private SimpleDateFormat sdf = new SimpleDateFormat();
	// the generic dao
	@Resource(name = "genericDao")
	protected GenericDao genericDao;
	// the monitoring event / monitor event dao support
	@Resource(name = "monitoringEventDao")
	private MonitoringEventDao monitoringEventDao;
	// the monitor dao support
	@Resource(name = "raxaMonitorDao")
	protected RaxaMonitorDao raxaMonitorDao;
	// the mail template message being resolved to dispatch emails
	@Resource(name = "raxaMonitorReportMessage")
	private SimpleMailMessage raxaMonitorReportMessage;
	// the email service
	@Resource
	private RaxaMailService raxaMailService;

	/**
	 * Appends the delta to the string builder. Each entry of the delta is appended as a table row.
	 *
	 * @param delta delta to send
	 * @param sb    string builder to append to
	 */
	protected void appendRows(List<Object[]> delta, StringBuilder sb) {
		for (Object[] objects : delta) {
			sb.append("<tr>");
			for (int i = 0; i < objects.length; i++) {
				sb.append("<td>");
				// Null cells and values whose trimmed text is "null" render as a single space, so
				// the table keeps every cell.
				Object s = (objects[i] == null || objects[i].toString().trim().equals("null")) ? " " : objects[i];
				// Timestamps are formatted with the default pattern of the shared formatter.
				if (s instanceof Timestamp) {
					s = sdf.format((Timestamp) s);
				}
				sb.append(s);
				sb.append("</td>");
			}
			sb.append("</tr>");
		}
	}

	/**
	 * retuns html formatted text of the delta.
	 *
	 * @param delta
	 * @param raxaMonitor
	 * @return
	 */
	protected String getHtmlFormatedText(List<Object[]> delta, RaxaMonitor raxaMonitor) {
		StringBuilder header = new StringBuilder();
		// Only a non-empty delta gets column headers. An empty delta gets one message row and no
		// data rows.
		if (delta.size() > 0)
			prepareHeader(raxaMonitor, header);
		else
			header.append("<tr><td>The configured monitor didnot find any changes.</td></tr>");
		StringBuilder sb = new StringBuilder();
		sb.append(header);
		// copy the delta
		appendRows(delta, sb);
		return sb.toString();
	}


	/**
	 * prepares the header for the html table for email reporting
	 */
	protected abstract void prepareHeader(RaxaMonitor raxaMonitor, StringBuilder header);

	/**
	 * Simply prepares header from the default headers
	 *
	 * @param header
	 * @param headerFields
	 */
	protected void prepareHeaderFromDefaultFields(StringBuilder header, String[] headerFields) {
		header.append("<tr>");
		for (String headerField : headerFields) {
			header.append("<th>");
			header.append(headerField);
			header.append("</th>");
		}
		header.append("</tr>");
	}


	/**
	 * Runs the monitor - finds delta and saves monitor event etc...
	 *
	 * @param raxaMonitor to run
	 */
	public abstract void runMonitor(RaxaMonitor raxaMonitor) throws ApplicationException;

	/**
	 * saves and sends necessary notifications
	 *
	 * @param raxaMonitor
	 * @param delta
	 * @throws Exception
	 */
	protected void saveAndSend(RaxaMonitor raxaMonitor, List<Object[]> delta) throws Exception {
		// An event is saved on every run, with or without a delta. Mail goes out only when there
		// are rows.
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		MonitoringEvent monitoringEvent = saveMonitoringEvent(raxaMonitor, currentTime);
		// if there is a delta - send a notification
		if (delta.size() > 0)
			sendNotification(raxaMonitor, monitoringEvent, currentTime, getHtmlFormatedText(delta, raxaMonitor));
	}

	/**
	 * saves the monitorEvent into database and updates the provided raxaMonitor object.
	 *
	 * @param raxaMonitor
	 * @param currentTime
	 */
	@Transactional(propagation = Propagation.REQUIRED, readOnly = false)
	protected MonitoringEvent saveMonitoringEvent(RaxaMonitor raxaMonitor, Timestamp currentTime) {
		MonitoringEvent monitoringEvent = new MonitoringEvent();
		monitoringEvent.setMonitorType(raxaMonitor.getMonitorType());
		monitoringEvent.setTimestamp(currentTime);
		Set<MonitoringEvent> associatedMonitoringEvents = raxaMonitor.getAssociatedMonitoringEvents();
		// A monitor with no event set gets a new TreeSet. Adding to it needs MonitoringEvent to be
		// Comparable, or add throws ClassCastException.
		if (associatedMonitoringEvents == null) {
			associatedMonitoringEvents = new TreeSet<MonitoringEvent>();
		}
		associatedMonitoringEvents.add(monitoringEvent);
		// Both sides of the link are set before saving so the event and the monitor agree.
		monitoringEvent.setDataMonitor(raxaMonitor);
		raxaMonitor.setAssociatedMonitoringEvents(associatedMonitoringEvents);
		// The event is saved before the monitor is updated, so the monitor's set refers to a
		// persisted event.
		genericDao.save(monitoringEvent);
		raxaMonitorDao.update(raxaMonitor);
		raxaMonitorDao.save(raxaMonitor);
		// The returned event's id is placed into the mail model as monitorEventId.
		return monitoringEvent;
	}

	/**
	 * sends an email notification to the user
	 *
	 * @param raxaMonitor
	 * @param monitoringEvent
	 * @param currentTime
	 * @param formatedText
	 * @throws Exception
	 */
	protected void sendNotification(RaxaMonitor raxaMonitor, MonitoringEvent monitoringEvent, Timestamp currentTime, String formatedText) throws Exception {
		logger.fine("Sending email report ... ");
		logger.fine(formatedText);
		// Alert email may hold several comma-separated addresses. Spaces after a comma are not
		// trimmed.
		raxaMonitorReportMessage.setTo(raxaMonitor.getAlertEmail().split(","));
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("monitorBean", raxaMonitor);
		model.put("tableOfResults", formatedText);
		// The time in the mail is the same timestamp stored on the saved event.
		model.put("time", sdf.format(currentTime));
		model.put("monitorEventId", monitoringEvent.getId());
		raxaMonitorReportMessage.setTo(raxaMonitor.getAlertEmail().split(","));
		raxaMailService.sendMail(raxaMonitorReportMessage, "emailTemplates/monitoringReport.vm", model);
	}
}
