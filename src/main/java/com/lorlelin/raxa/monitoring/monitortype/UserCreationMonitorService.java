/*
 * Reports user accounts created after the monitor's last run, filtering them in memory rather than
 * in the query. Each matching account becomes a row of name, highest classification name and
 * creation date, the order headerFields labels. runMonitor accepts only the DataSource and
 * Classification filters and sends the rows through saveAndSend. getReportResults returns every
 * account created in a given range, with no filter. Prototype scope gives each lookup of this bean
 * a new instance.
 */
package com.lorlelin.raxa.monitoring.monitortype;

import com.lorlelin.raxa.common.model.schema.UserAccountLink;
import com.lorlelin.raxa.common.model.schema.dao.UserAccountDao;
import com.lorlelin.raxa.common.model.schema.security.UserAccount;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.exception.ApplicationException;
import com.lorlelin.raxa.monitoring.MonitorService;
import com.lorlelin.raxa.monitoring.model.DataMonitor;
import com.lorlelin.raxa.monitoring.model.MonitoringEvent;
import com.lorlelin.raxa.monitoring.model.RaxaMonitor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class UserCreationMonitorService extends MonitorService {

	private static final Logger logger = LoggingService
			.getLogger(UserCreationMonitorService.class);

	public static final String headerFields[] = { "User Name",
			"User Classification", "Creation Date" };

	@Resource(name = "userAccountDao")
	UserAccountDao userAccountDao;

	private List<Object[]> convertToObjectArray(List<UserAccount> matchingUsers) {
		List<Object[]> delta = new ArrayList<Object[]>();
		for (UserAccount userAccount : matchingUsers) {
			delta.add(new Object[] { userAccount.getName(),
					userAccount.getHighestClassificationName(), userAccount
							.getCreatedDate() });
		}
		return delta;
	}

	/**
	 * Takes the end before the start but passes them to the DAO as from, then to. The monitor is
	 * not used for filtering.
	 */
	public List<Object[]> getReportResults(RaxaMonitor raxaMonitor,
			Timestamp to, Timestamp from) {
		return convertToObjectArray(userAccountDao.findUsersCreatedBetween(
				from, to));
	}

	@Override
	protected void prepareHeader(RaxaMonitor raxaMonitor, StringBuilder header) {
		prepareHeaderFromDefaultFields(header, headerFields);
	}

	@Override
	public void runMonitor(RaxaMonitor raxaMonitor) throws ApplicationException {
		Set<MonitoringEvent> associatedMonitoringEvents = raxaMonitor
				.getAssociatedMonitoringEvents();
		Timestamp fromDate = getTimeOfLastRun(associatedMonitoringEvents);

		List<UserAccount> users = userAccountDao
				.findUsersCreatedSince(fromDate);

		List<UserAccount> matchingUsers = new ArrayList<UserAccount>();

		// Any filter type other than DataSource or Classification throws ApplicationException
		// before anything is saved or sent.
		switch (raxaMonitor.getFilterType()) {
		case DataSource:
			// The data source id is unboxed to int here and boxed again for the equals check
			// against each link's id.
			int dsId = ((DataMonitor) raxaMonitor).getDataSourceAccountMapping()
					.getDataSource().getId();
			for (UserAccount userAccount : users) {
				for (UserAccountLink userAccountLink : userAccount
						.getUserAccountLinks()) {
					if (userAccountLink.getDataSourceAccountMapping()
							.getDataSource().getId().equals(dsId)) {
					  matchingUsers.add(userAccount);
					  // Stops at the first matching link, so a user with two links to the same
					  // data source is added only once.
					  break;
					}
				}
			}
			break;
		case Classification:
			int classificationRank = Integer.parseInt(raxaMonitor
					.getFilterValue());
			for (UserAccount userAccount : users) {
				// Users with no classification never match. As in the query-based monitors, rank 3
				// matches 3 and above.
				if (userAccount.getHighestClassification() != null
						&& userAccount.getHighestClassification().getRank() >= classificationRank)
					matchingUsers.add(userAccount);
			}
			break;
		default:
			throw new ApplicationException("Unknown filter type");
		}

		List<Object[]> delta = convertToObjectArray(matchingUsers);
		try {
			// The wrapping message includes the monitor's toString so the failing monitor can be
			// identified.
			saveAndSend(raxaMonitor, delta);
		} catch (Exception e) {
			throw new ApplicationException(new StringBuilder(
					"Error while running monitor ").append(raxaMonitor)
					.toString(), e);
		}
	}
}
