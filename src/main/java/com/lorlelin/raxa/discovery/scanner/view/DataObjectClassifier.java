/*
 * Scores one table-like object at a time from its child columns and rolls the patterns found up a
 * chain of ancestor levels. scoreObjectSensitivity builds a ColumnClassifier per child and scores
 * each column's metadata. It runs one data scan through MonitorDDL when any column still has data
 * patterns pending, then scores the columns and the object. The object's patterns are added to
 * every ParentStack level. A level's ancestor is scored only when a later object arrives under a
 * different ancestor, or when close() runs. close() must therefore follow the last object.
 */
package com.lorlelin.raxa.discovery.scanner.view;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.model.schema.DataItemColumn;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.services.MetricTypeService;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.discovery.model.MetadataPattern;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.Score;
import com.lorlelin.raxa.discovery.model.ScoreResult;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

public class DataObjectClassifier extends DataItemInstanceClassifier {

	private DataItemInstance currentParent;
	private MonitorDDL monitorDDL;
	/**
	 * Head of the ancestor chain, created on the first scoreObjectSensitivity call; each level
	 * links to the level above through parentStack.
	 */
	private ParentStack parent;

	/**
	 * One ancestor level: the id and class of the current ancestor, the patterns collected under
	 * it since it was set, and its score.
	 */
	class ParentStack {
		ParentStack parentStack;
		Integer parent;
		Class<? extends DataItemInstance> cls;
		Set<MetadataPattern> matchedPatterns = new HashSet<MetadataPattern>();
		private Score score;

		/**
		 * Patterns are pushed to every level above as well, so a grandparent's score covers all of
		 * its descendants.
		 */
		void addPatterns(Collection<MetadataPattern> pPatterns) {
			matchedPatterns.addAll(pPatterns);
			if (parentStack != null) {
				parentStack.addPatterns(pPatterns);
			}
		}

		/**
		 * The ancestor and each pattern are reloaded by id, so scoring works on entities from the
		 * current DAO session even after the caller has flushed and cleared it.
		 */
		void calculateObjectScore() {
			DataItemInstance dataObject = getGenericDao().findById(cls, parent);
			Set<MetadataPattern> patterns = new HashSet<MetadataPattern>();
			for (MetadataPattern p : new CopyOnWriteArraySet<MetadataPattern>(matchedPatterns)) {
				patterns.add((MetadataPattern) getGenericDao().findById(p.getClass(), p.getId()));
			}
			matchedPatterns = patterns;
			calculateScore(dataObject, score, matchedPatterns);
			// Sensitivities are rewritten only when the score changed. The patterns are cleared
			// either way, so none of them counts toward the next parent this level moves to.
			if (score.isChanged()) {
				expireScore(dataObject);
				ScoreResult result[] = score.getScoreResults();
				if (result != null) {

					for (ScoreResult sr : result) {
						addSensitivity(dataObject, sr, getScoreTimestamp());
					}
				}
			}
			clearFoundPatterns();
		}

		void clearFoundPatterns() {
			matchedPatterns.clear();
		}

		/**
		 * Before this level is pointed at a new ancestor, the level above is checked. If the
		 * grandparent differs, it is scored first and then replaced. The new Score drops the
		 * changed flag of the previous ancestor.
		 */
		void setParent(DataItemInstance pInstance) {
			if (pInstance.getParent() != null) {
				if (parentStack == null) {
					parentStack = new ParentStack();
					parentStack.setParent(pInstance.getParent());
				} else if (!parentStack.sameParent(pInstance.getParent())) {
					// move parent stack up one level.
					parentStack.calculateObjectScore();
					parentStack.setParent(pInstance.getParent());
				}
			}

			cls = pInstance.getClass();
			parent = pInstance.getId();
			score = new Score();
		}

		/**
		 * Scores this level, then each level above in turn, so every ancestor still pending gets
		 * its sensitivities written.
		 */
		void complete() {
			calculateObjectScore();
			if (parentStack != null) {
				parentStack.complete();
			}
		}

		/**
		 * Compares ids only; the class of the instance is not checked.
		 */
		public boolean sameParent(DataItemInstance pInstance) {
			return pInstance.getId().equals(parent);
		}

		public Score getScore() {
			return score;
		}
	}

	public DataObjectClassifier(MetricTypeService pMetricTypeSvc, GenericDao pEventlog, Timestamp pScoreTimestamp,
			MonitorDDL pMonitorDDL) {
		super(pMetricTypeSvc, pEventlog, pScoreTimestamp);
		monitorDDL = pMonitorDDL;
	}

	/**
	 * Requires setObject first, and the object's parent must itself be non-null. Example: objects
	 * A1 and A2 under S1, then B1 under S2. A1 creates the level for S1, A2 keeps it, and B1
	 * scores S1 and then moves the level to S2.
	 */
	public void scoreObjectSensitivity(PatternCollection pPatterns) {
		if (parent == null) {
			parent = new ParentStack();
			parent.setParent(getObject().getParent());
		} else if (!parent.sameParent(getObject().getParent())) {
			parent.calculateObjectScore();
			parent.setParent(getObject().getParent());
		}
		// The classifier is reused for every object, so patterns from the previous object must not
		// leak into this one.
		clearFoundPatterns();

		// get column level metadata
		List<ColumnClassifier> cols = scanMetadata(pPatterns);

		// scan column level data
		scanData(cols);

		// Columns are scored before the object so their patterns are already in the found set when
		// the object score is calculated.
		calculateColumnLevelScores(cols);

		calculateObjectScore();
		parent.addPatterns(getFoundPatterns());

		// A changed object marks its ancestor changed, so the ancestor's sensitivities are
		// rewritten when it is scored.
		if (getScore().isChanged()) {
			parent.getScore().setChanged(true);
		}

	}

	public void close() {
		if (parent != null) {
			parent.complete();
		}
	}

	/**
	 * Old sensitivities are expired before each new result is added with the shared score
	 * timestamp.
	 */
	public void calculateObjectScore() {
		// Unlike the ancestor path, this always expires and re-adds the object's sensitivities,
		// whether or not the score changed.
		calculateScore(getObject(), getScore(), getFoundPatterns());

		expireScore(getObject());

		ScoreResult result[] = getScore().getScoreResults();
		if (result != null) {

			for (ScoreResult sr : result) {
				addSensitivity(getObject(), sr, getScoreTimestamp());
			}
		}
	}

	/**
	 * Each column's patterns feed the object's found set, and a change in any one column marks the
	 * object's score changed.
	 */
	private void calculateColumnLevelScores(final List<ColumnClassifier> columnView) {
		for (ColumnClassifier csv : columnView) {
			csv.calculateScore();

			recordFoundPatterns(csv);

			if (csv.getScore().isChanged()) {
				getScore().setChanged(true);
			}

		}
	}

	/**
	 * A failed scan is recorded in the score and logged rather than rethrown, so the column scores
	 * are still computed from metadata alone.
	 */
	private void scanData(final List<ColumnClassifier> columnView) {

		boolean executeDataScan = false;
		for (ColumnClassifier csv : columnView) {
			if (csv.getPendingDataPatterns().size() > 0) {
				// all columns are scanned together in a single call
				executeDataScan = true;
			}
		}

		if (executeDataScan) {
			try {
				monitorDDL.scanObjectForDataPatterns((DataObject) getObject(), columnView);

				if (getScore().failedDataPatternScan()) {
					getScore().setFailedDataPatternScan(false);
				}
			} catch (SQLException e) {
				getScore().setFailedDataPatternScan(true);
				LoggingService.log(logger, Level.SEVERE, "Failed to scan object " + getObject() + ", using data patterns",
						e);
			}

		}
	}

	/**
	 * Every child is cast to DataItemColumn; a child of any other type throws ClassCastException.
	 */
	private List<ColumnClassifier> scanMetadata(PatternCollection pPatterns) {
		List<ColumnClassifier> columnView = new ArrayList<ColumnClassifier>();
		for (DataItemInstance obj : getObject().getChildren()) {

			ColumnClassifier view = new ColumnClassifier((DataItemColumn) obj, getMetricTypeSvc(), getGenericDao(),
					getScoreTimestamp());
			columnView.add(view);
			view.scoreObjectSensitivity(pPatterns);
		}
		return columnView;
	}

	public DataItemInstance getCurrentParent() {
		return this.currentParent;
	}

	public void setCurrentParent(DataItemInstance pCurrentParent) {
		this.currentParent = pCurrentParent;
	}

}
