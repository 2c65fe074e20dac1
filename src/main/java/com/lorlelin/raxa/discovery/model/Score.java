/*
 * Persists a set of category buckets for one scanned object and turns them into per-category
 * scores. getScoreResults asks each bucket's category to score that bucket's patterns and keeps
 * the resulting array in a transient cache. toString reads that cache, or fills it first if it is
 * empty. A transient changed flag is set by setFailedDataPatternScan and cleared through
 * setChanged, so callers can tell when the failed-scan flag has moved.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.util.ArraySetList;
import com.lorlelin.raxa.common.util.LoggingService;

import java.io.Serializable;
import java.util.Set;
import java.util.logging.Logger;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Version;

@Entity(name = "SCORE")
public class Score implements Serializable, Storable {

	private static final transient Logger logger = LoggingService
	        .getLogger(Score.class);

	/**
	 * Transient, so it is not persisted; getScoreResults rebuilds it, and it may be null until
	 * then or after a load.
	 */
	private transient ScoreResult[] cachedScoreResult = null;

	private transient boolean changed = false;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "SCR_PK")
	private Integer id;

	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
	private Set<CategoryBucket> scoreCategory;

	@Version
	private int version;

	@Column(name = "FAILED_DATA_SCAN_FLG")
	private Boolean failedDataPatternScan = false;

	/**
	 * Linear search using Category.equals; returns null when no bucket holds the category.
	 */
	public CategoryBucket getBucket(final Category cat) {
		for (final CategoryBucket cb : getScoreCategory()) {
			if (cb.getCategory().equals(cat)) {
				return cb;
			}
		}
		return null;
	}

	public ScoreResult[] getCachedScoreResult() {
		return cachedScoreResult;
	}

	public Integer getId() {
		return id;
	}

	public Set<CategoryBucket> getScoreCategory() {
		// Because the set is created on first use, callers never see null here, whether the entity
		// is new or freshly loaded.
		if (scoreCategory == null) {
			scoreCategory = new ArraySetList<CategoryBucket>();
		}
		return scoreCategory;
	}

	public ScoreResult[] getScoreResults() {
		// The cache is cleared first, so with no buckets it stays null and the method returns null
		// rather than an empty array.
		cachedScoreResult = null;

		if (getScoreCategory().size() == 0) {
			return null;
		}
		cachedScoreResult = new ScoreResult[getScoreCategory().size()];
		int pos = 0;
		for (final CategoryBucket catBucket : getScoreCategory()) {
			final Category c = catBucket.getCategory();

			final int score = c.getScoreForCategory(catBucket.getPatterns());
			cachedScoreResult[pos++] = new ScoreResult(c, score);
		}
		return cachedScoreResult;
	}

	@Override
	public int getVersion() {
		return version;
	}

	public void setCachedScoreResult(final ScoreResult[] cachedScoreResult) {
		this.cachedScoreResult = cachedScoreResult;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public void setVersion(final int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		if (cachedScoreResult == null) {
			getScoreResults();
		}
		// The cache is still null only when there are no buckets, so an empty score prints as "0".
		if (cachedScoreResult == null) {
			return "0";
		}
		for (final ScoreResult element : cachedScoreResult) {
			sb.append("\t" + element.getCategory() + ":" + element.getScore());
		}
		return sb.toString();
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean failedDataPatternScan() {
		return failedDataPatternScan;
	}

	public void setFailedDataPatternScan(Boolean failed) {
		if(failedDataPatternScan != failed){
			changed = true;
			failedDataPatternScan = failed;
		}
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

}
