/*
 * Builds and runs queries for role grants and object grants made after the monitor's last run, and
 * hands the rows to the inherited saveAndSend. The filter type picks both the query and the
 * header. Privilege narrows by role name, User narrows by grantor, and Table narrows by data
 * object name. prepareQuery only appends to a caller-supplied builder and fills the named
 * parameters it needs. runMonitor supplies fromDate itself, while report callers must also supply
 * toDate. prepareHeader emits an HTML header row whose columns line up with the select list chosen
 * for the same filter type.
 */
package com.lorlelin.raxa.monitoring.monitortype;

import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.exception.ApplicationException;
import com.lorlelin.raxa.monitoring.MonitorService;
import com.lorlelin.raxa.monitoring.model.FilterType;
import com.lorlelin.raxa.monitoring.model.RaxaMonitor;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GrantPrivilegeMonitorService extends MonitorService {
	private static final Logger logger = LoggingService
			.getLogger(GrantPrivilegeMonitorService.class);

	/**
	 * Never puts fromDate, and puts toDate only when forReport is true, so the caller must bind
	 * both. With the User filter, the value "bob" adds "and r.grantor.name = :grantor" with
	 * grantor=bob, while "all" in any letter case leaves grants from every grantor.
	 */
	public static synchronized void prepareQuery(RaxaMonitor raxaMonitor,
			Map params, StringBuilder query, boolean forReport) {
		FilterType filterType = raxaMonitor.getFilterType();
		switch (filterType) {
		case Privilege:
			params.put("roleName", raxaMonitor.getFilterValue());
			query
					.append("select r.grantor.name, r.grantedDate, r.grantee.name, r.role.name from ROLE_GRANT r where r.grantedDate > :fromDate and r.role.name = :roleName");
			break;
		case User:
			query
					.append("select r.grantor.name, r.grantedDate, r.grantee.name from OBJ_GRANT r where r.grantedDate > :fromDate ");
			String userName = raxaMonitor.getFilterValue();
			if (!"All".equalsIgnoreCase(userName)) {
				params.put("grantor", userName);
				query.append(" and r.grantor.name = :grantor");
			}
			break;
		case Table:
			params.put("object", raxaMonitor.getFilterValue());
			query
					.append("select r.grantor.name, r.grantedDate, r.grantee.name, r.dataObject.name from OBJ_GRANT r where r.grantedDate > :fromDate ");
			query.append(" and r.dataObject.name = :object");
			break;
		default:
			break;
		}

		// The appended clause starts with a space because the Privilege query ends without one.
		if (forReport) {
			query.append(" and r.grantedDate < :toDate");
		}
	}

	@Override
	protected void prepareHeader(RaxaMonitor raxaMonitor, StringBuilder header) {
		// Column count and order must match the select list built for the same filter type in
		// prepareQuery, or cells will sit under the wrong heading.
		FilterType filterType = raxaMonitor.getFilterType();
		switch (filterType) {
		case Privilege:
			header
					.append("<tr> <th>Grantor</th><th>Granted date</th><th>Grantee</th><th>Role</th></tr>");
			break;
		case User:
			header
					.append("<tr> <th>Grantor</th><th>Granted date</th><th>Grantee</th></tr>");
			break;
		case Table:
			header
					.append("<tr> <th>Grantor</th><th>Granted date</th><th>Grantee</th><th>Data object</th></tr>");
			break;
		default:
			break;
		}
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void runMonitor(RaxaMonitor raxaMonitor) throws ApplicationException {
		// The query's lower bound is the last run time that the inherited getTimeOfLastRun derives
		// from the monitor's events, so each run reports only newer grants.
		Timestamp lastrun = getTimeOfLastRun(raxaMonitor
				.getAssociatedMonitoringEvents());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fromDate", lastrun);

		StringBuilder query = new StringBuilder();
		prepareQuery(raxaMonitor, params, query, false);

		List<Object[]> results = genericDao.executeQuery(query
				.toString(), params);

		// Any failure while saving or sending is rethrown as ApplicationException, so callers see
		// one checked exception type.
		try {
			saveAndSend(raxaMonitor, results);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}
}
