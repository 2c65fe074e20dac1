/*
 * Lists access privileges granted after the monitor's last run. Each row pairs a data object (data
 * source name, table name, classification) with the user account given access and the ranks of
 * both classifications. prepareQuery builds the query and its parameters, runMonitor executes it
 * through genericDao and passes the rows to saveAndSend, and prepareHeader uses headerFields.
 * Filters narrow rows by object classification rank, by account name, or by a list of tables
 * inside the monitor's data source. Rows come back ordered by data source name, then table name.
 */
package com.lorlelin.raxa.monitoring.monitortype;

import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.StringUtil;
import com.lorlelin.raxa.exception.ApplicationException;
import com.lorlelin.raxa.monitoring.MonitorService;
import com.lorlelin.raxa.monitoring.model.DataMonitor;
import com.lorlelin.raxa.monitoring.model.FilterType;
import com.lorlelin.raxa.monitoring.model.RaxaMonitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("objectVisibilityMonitorService")
public class ObjectVisibilityMonitorService extends MonitorService {

	private static final Logger logger = LoggingService
			.getLogger(ObjectVisibilityMonitorService.class);

	/**
	 * Order matches the six selected columns: parent name, object name, object classification,
	 * account name, account rank, object rank.
	 */
	public static final String headerFields[] = { "Datasource Name",
			"Table Name", "Classification", "User Account Name",
			"User Account Rank", "Classification Rank" };

	/**
	 * Builds the query for privileges granted since the last run, narrowed by
	 * the monitor's filter. For reports the caller supplies the date range.
	 */
	public static synchronized void prepareQuery(RaxaMonitor raxaMonitor,
			Map params, StringBuilder query, boolean forReport) {

		query
				.append("select do.parent.name,do.name,dcl.name,ua.name,clua.rank,dcl.rank");

		// Outer joins keep accounts and objects that have no classification, and their names and
		// ranks come back null.
		query.append(" from ACCESS_PRIV ap join ap.userAccount ua join ap.dataObject do left outer join ua.classification clua"
				+ " left outer join do.classification dcl"
				+ " where ap.grantedDate > :fromDate ");

		if (forReport) {
			query.append(" and ap.grantedDate< :toDate ");
		}

		// Outside reports, fromDate comes from the last run, while report callers must bind
		// fromDate and toDate themselves.
		if (!forReport)
			params.put("fromDate", getTimeOfLastRun(raxaMonitor
					.getAssociatedMonitoringEvents()));
		if (raxaMonitor.getFilterType() != null)
		switch (raxaMonitor.getFilterType()) {
		case Classification:
			// The value is parsed without trimming, so surrounding spaces or non-digits throw
			// NumberFormatException, which runMonitor wraps as ApplicationException.
			params.put("classification", Integer.parseInt(raxaMonitor
					.getFilterValue()));
			query.append(" and dcl.rank >= :classification ");
			break;
		case User:
			String userName = raxaMonitor.getFilterValue();
			if (!"All".equalsIgnoreCase(userName)) {
				params.put("userName", userName);
				query.append(" and ua.name = :userName ");
			}
			break;
		case Table:
			// The Table filter requires a DataMonitor, and any other monitor type fails with
			// ClassCastException.
			DataMonitor dataMonitor = (DataMonitor) raxaMonitor;
			Integer dataSourceId = dataMonitor.getDataSourceAccountMapping()
					.getDataSource().getId();
			params.put("id", dataSourceId);
			query.append(" and do.parent.parent.id = :id ");

			// tables.
			query.append(" and do.name in ( ");
			// Table names are written into the query as literals rather than bound parameters.
			for (String table : StringUtil.stringToList(raxaMonitor
					.getFilterValue())) {
				// quotes are doubled so a table name cannot end the literal
				query.append(new StringBuilder("'").append(
						table.replace("'", "''")).append("', ").toString());

			}
			// Drops the trailing ", " left by the loop, so tables a and b give "'a', 'b'" before
			// the closing parenthesis.
			query = query.delete(query.length() - 2, query.length());
			query.append(" )");
			break;
		default:
			break;
		}

		// Added after all filters so the where clause stays complete before ordering.
		query.append(" order by do.parent.name,do.name ");

	}

	/**
	 * Several data objects may share a name, so one parent may come back for each.
	 */
	public List<DataObject> getAncestors(String object) {
		// Matches the name exactly through a bound parameter.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", object);
		return genericDao.executeQuery(""
				+ "select do.parent" + " from DATA_OBJ do"
				+ " where do.name = :name", params);
	}

	@Override
	public void prepareHeader(RaxaMonitor raxaMonitor, StringBuilder header) {
		prepareHeaderFromDefaultFields(header, headerFields);
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void runMonitor(RaxaMonitor raxaMonitor) throws ApplicationException {
		try {
			Map<String, Object> params = new HashMap<String, Object>();

			StringBuilder query = new StringBuilder();

			prepareQuery(raxaMonitor, params, query, false);

			// fromDate was bound inside prepareQuery because forReport is false.
			List<Object[]> delta = genericDao.executeQuery(
					query.toString(), params);

			saveAndSend(raxaMonitor, delta);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}

	}
}
