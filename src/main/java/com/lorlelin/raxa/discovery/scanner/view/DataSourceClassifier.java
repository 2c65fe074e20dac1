/*
 * Scores a data source by walking its schemas and each schema's objects, using one
 * DataObjectClassifier for all objects and gathering their patterns. After each schema it scores
 * the source, writes sensitivities if the score changed, and flushes and clears the DAO. It then
 * reloads the source and the pattern collection so the next schema works on attached entities.
 * setProgressMonitor must be called before scoring.
 */
package com.lorlelin.raxa.discovery.scanner.view;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.exception.DataSourceScanViewException;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataSource;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.services.MetricTypeService;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.ScoreResult;

import java.sql.Timestamp;

public class DataSourceClassifier extends DataItemInstanceClassifier {
	private int flushSize;
	private MonitorDDL monitorDDL;
	private ProgressMonitor progressMonitor;

	public DataSourceClassifier(DataSource pDataSource, MetricTypeService pMetricTypeSvc, GenericDao pEventlog,
			Timestamp pScoreTimestamp, int pFlushSize, MonitorDDL pMonitorDDL) {
		super(pMetricTypeSvc, pEventlog, pScoreTimestamp);
		this.setObject(pDataSource);
		monitorDDL = pMonitorDDL;
		flushSize = pFlushSize;

	}

	public void scoreObjectSensitivity(PatternCollection pPatterns) {

		DataObjectClassifier view = new DataObjectClassifier(getMetricTypeSvc(), getGenericDao(), getScoreTimestamp(),
				monitorDDL);

		for (DataItemInstance schema : getObject().getChildren()) {
			// Reloaded by id because flushAndClear at the end of the previous schema detached
			// earlier entities.
			schema = getGenericDao().findById(schema.getClass(), schema.getId());

			// Found patterns restart per schema, so each source score computed inside this loop
			// reflects only the current schema's objects.
			clearFoundPatterns();
			for (DataItemInstance dataObject : schema.getChildren()) {
				dataObject = getGenericDao().findById(dataObject.getClass(), dataObject.getId());
				view.setObject(dataObject);
				view.scoreObjectSensitivity(pPatterns);
				recordFoundPatterns(view);

				// Any exception from the progress monitor aborts the whole scan as a
				// DataSourceScanViewException.
				try {
					progressMonitor.setMessage("Classifying: " + dataObject.getName());
				} catch (Exception e) {
					throw new DataSourceScanViewException("Scanning interrupted", e);
				}
			}

			calculateScore(getObject(), getScore(), getFoundPatterns());

			if (getScore().isChanged()) {
				expireScore(getObject());

				if (getScore().getScoreResults() != null) {
					for (ScoreResult sr : getScore().getScoreResults()) {
						addSensitivity(getObject(), sr, getScoreTimestamp());
					}
				}
			}
			progressMonitor.setMessage("Saving...");
			// The session is flushed and cleared after each schema; the object and patterns are
			// reloaded next because the old references are now detached.
			getGenericDao().flushAndClear();
			setObject(getGenericDao().findById(getObject().getClass(), getObject().getId()));
			pPatterns = getGenericDao().findById(pPatterns.getClass(), pPatterns.getId());

		}
		// Scores the last schema and the data source from the patterns of all schemas.
		view.close();

	}

	public void setProgressMonitor(ProgressMonitor pm) {
		progressMonitor = pm;
	}
}
