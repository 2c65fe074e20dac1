/*
 * Reports tables and views created after the monitor's last run, with owner, parent name, creation
 * time and classification, then passes them to saveAndSend. The left join keeps objects without a
 * classification, giving a null classification name. With a filter set, results narrow to objects
 * under one data source, to objects at or above a classification rank, or to one owner. getDelta
 * builds and runs the query, and runMonitor wraps any failure as ApplicationException.
 */
package com.lorlelin.raxa.monitoring.monitortype;

import com.lorlelin.raxa.common.util.LoggingService;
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

@Service
public class ObjectCreationMonitorService extends MonitorService {
	private static final Logger logger = LoggingService
			.getLogger(ObjectCreationMonitorService.class);

	/**
	 * Header labels in the same order as the five columns selected in prepareQuery.
	 */
	public static String[] headerFields = new String[] { "Table/View name",
			"Owner Name", "DataSource Name", "Creation Time", "Classification" };

	/**
	 * When a filter type is set, fromDate is filled from the last run time, replacing any value
	 * the caller bound. toDate is left for report callers to bind. The Classification value is
	 * trimmed before parsing, so " 3 " becomes rank 3 and matches ranks 3 and above. A non-numeric
	 * value throws NumberFormatException. The DataSource case needs a DataMonitor and compares the
	 * object's grandparent id with the mapped data source's id.
	 */
	public static synchronized void prepareQuery(RaxaMonitor raxaMonitor,
			Map params, StringBuilder query, boolean forReport) {

		query
				.append("select r.name, r.owner, r.parent.name, r.createdTimestamp, c.name  from DATA_OBJ r left join r.classification c where r.createdTimestamp > :fromDate");
		if (forReport) {
			query.append(" and r.createdTimestamp < :toDate");
		}
		if (raxaMonitor.getFilterType() != null) {
			params.put("fromDate", getTimeOfLastRun(raxaMonitor
					.getAssociatedMonitoringEvents()));
			switch (raxaMonitor.getFilterType()) {
			case DataSource:
				params.put("datasourceId", ((DataMonitor) raxaMonitor)
						.getDataSourceAccountMapping().getDataSource().getId());
				query.append(" and r.parent.parent.id = :datasourceId");
				break;
			case Classification:
				params.put("classification", Integer.parseInt(raxaMonitor
						.getFilterValue().trim()));
				query
						.append(" and r.classification.rank >= :classification");
				break;
			case User:
				String userName = raxaMonitor.getFilterValue();
				// "All" in any letter case disables the owner filter.
				if (!"All".equalsIgnoreCase(userName)) {
					params.put("creator", raxaMonitor.getFilterValue());
					query.append(" and r.owner = :creator");
				}
				break;

			default:
				break;
			}
		}

	}

	private List<Object[]> getDelta(RaxaMonitor raxaMonitor) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder query = new StringBuilder();
		// Bound here so that a monitor with no filter type, for which prepareQuery skips the
		// parameter, still has fromDate.
		params.put("fromDate", getTimeOfLastRun(raxaMonitor
				.getAssociatedMonitoringEvents()));

		prepareQuery(raxaMonitor, params, query, false);

		return genericDao.executeQuery(query
				.toString(), params);
	}

	@Override
	protected void prepareHeader(RaxaMonitor raxaMonitor, StringBuilder header) {
		prepareHeaderFromDefaultFields(header, headerFields);
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void runMonitor(RaxaMonitor raxaMonitor) throws ApplicationException {
		try {
			List<Object[]> results = getDelta(raxaMonitor);
			saveAndSend(raxaMonitor, results);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}
}
