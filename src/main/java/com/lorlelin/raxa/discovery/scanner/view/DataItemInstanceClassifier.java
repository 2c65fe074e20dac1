package com.lorlelin.raxa.discovery.scanner.view;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.ScoreMetric;
import com.lorlelin.raxa.common.services.MetricTypeService;
import com.lorlelin.raxa.common.util.ArraySetList;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.discovery.model.CategoryBucket;
import com.lorlelin.raxa.discovery.model.CategoryWeightedRelationship;
import com.lorlelin.raxa.discovery.model.Classification;
import com.lorlelin.raxa.discovery.model.MetadataPattern;
import com.lorlelin.raxa.discovery.model.Score;
import com.lorlelin.raxa.discovery.model.ScoreResult;
import com.lorlelin.raxa.discovery.model.SecurityScore;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * This class is used to approximate the sensitivity of a {@link DataItemInstance}. This is accomplished by looking for certain characteristics (as defined by
 * the matched metadata patterns) in the object.
 * </p>
 */
public abstract class DataItemInstanceClassifier implements SecurityScore {

    private MetricTypeService metricTypeSvc;
    private Timestamp scoreTimestamp;
    private DataItemInstance object;
    private GenericDao genericDao;
    /**
     * Created on first use and held by this classifier, not read from the object.
     */
    private Score score;

    /**
     * Only raises the classification, and null is ignored. With a current rank of 2, an offered
     * rank of 1 leaves it unchanged, while rank 3 replaces it.
     */
    public void setClassification(final Classification classification) {
        if (classification == null) {
            return;
        }
        if (object.getClassification() == null || object.getClassification().getRank() < classification.getRank()) {
            object.setClassification(classification);
        }
    }

    protected Timestamp getScoreTimestamp() {
        return scoreTimestamp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final CharSequence getMetadataName() {
        return object.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Score getScore() {
        if (score == null) {
            score = new Score();
        }

        return score;
    }

    /**
     * The logger for this class.
     */
    static final Logger logger = LoggingService.getLogger(DataItemInstanceClassifier.class);

    /**
     * Clears the found patterns
     */
    protected void clearFoundPatterns() {
        this.matchedPatterns.clear();
    }

    /**
     * Gets the found patterns
     *
     * @return Collection of MetadataPattern
     */
    protected Collection<MetadataPattern> getFoundPatterns() {
        return matchedPatterns;
    }

    /**
     * Sets the metric type source
     *
     * @param metricTypeSvc
     *            The service for acquiring the metric types used with this metadata name
     */
    public DataItemInstanceClassifier(final MetricTypeService metricTypeSvc, final GenericDao genericDao, final Timestamp scoreTimestamp) {
        this.metricTypeSvc = metricTypeSvc;
        this.genericDao = genericDao;
        this.scoreTimestamp = scoreTimestamp;
    }

    /**
     * Returns the metricTypeSvc
     *
     * @return the metricTypeSvc The service for acquiring the metric types used with this metadata name
     */
    public final MetricTypeService getMetricTypeSvc() {
        return metricTypeSvc;
    }

    /**
     * Sets the metricTypeSvc
     *
     * @param metricTypeSvc
     *            the metricTypeSvc to set The service for acquiring the metric types used with this metadata name
     */
    public final void setMetricTypeSvc(final MetricTypeService metricTypeSvc) {
        this.metricTypeSvc = metricTypeSvc;
    }

    /**
     * Add the sensitivity findings to the object
     */
    protected final void addSensitivity(final DataItemInstance obj, final ScoreResult sr, final Timestamp creationTimestamp) {

        // The metric type is looked up by "sensitivity" and the category name of the result. The
        // metric is saved before it is attached to the object.
        final ScoreMetric sm = new ScoreMetric(obj, metricTypeSvc.getMetricType("sensitivity", sr.getCategory().getName()), sr.getScore(), creationTimestamp);
        genericDao.save(sm);
        obj.addSensitivity(sm);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(sm.toString());
        }
    }

    /**
     * Stamps only metrics that are not yet expired, so metrics expired in an earlier run keep
     * their expiry.
     */
    protected final void expireScore(final DataItemInstance di) {
        for (final ScoreMetric sm : di.getSensitivity()) {
            if (!sm.isExpired()) {
                sm.setExpiredStatement(scoreTimestamp);
                genericDao.update(sm);
            }
        }
    }

    /**
     * Sets the object that is affected by this scan.
     */
    public final void setObject(final DataItemInstance object) {
        this.object = object;
    }

    /**
     * A descriptive string that can be printed, written to a database, to a file, etc. that conveys the findings in this object.
     */
    @Override
    public final String toString() {
        return new StringBuilder().append(object.getName()).append(": ").append(getScore().toString()).toString();
    }

    /**
     * Returns the object that is affected by this scan.
     */
    public final DataItemInstance getObject() {
        return this.object;
    }

    public GenericDao getGenericDao() {
        return genericDao;
    }

    public void setGenericDao(final GenericDao genericDao) {
        this.genericDao = genericDao;
    }

    /**
     * A set, so a pattern recorded from several buckets is held only once.
     */
    private Set<MetadataPattern> matchedPatterns = new HashSet<MetadataPattern>();

    /**
     * Collects the patterns of every category bucket of the given score into the found patterns.
     *
     * @param securityScore
     *            Score whose category buckets are read
     */
    protected void recordFoundPatterns(final SecurityScore securityScore) {
        // Only adds patterns. Call clearFoundPatterns first to start from an empty set.
        for (final CategoryBucket c : securityScore.getScore().getScoreCategory()) {
            matchedPatterns.addAll(c.getPatterns());
        }

    }

    /**
     * Static, so it works only on the given instance, score and patterns. Unlike the column case,
     * each bucket keeps every valid pattern of its category, not only a best match.
     */
    protected static void calculateScore(final DataItemInstance dataItemInstace, final Score score, final Collection<MetadataPattern> foundPatterns) {
        Classification cls = dataItemInstace.getClassification();
        // Create Necessary Buckets
        for (final MetadataPattern pPattern : foundPatterns) {
            for (final CategoryWeightedRelationship c : pPattern.getAssociatedCategories()) {
                CategoryBucket x;
                if ((x = score.getBucket(c.getCategory())) == null) {
                    x = new CategoryBucket(score, c.getCategory(), true);
                    score.getScoreCategory().add(x);
                    score.setChanged(true);
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, new StringBuilder().append("Creating bucket: ").append(x.getCategory().getName()).append(", for ").append(dataItemInstace.getClass().getName())
                                .append(": ").append(dataItemInstace.getName()).toString());
                    }
                }
            }
        }

        // Assign the correct pattern to the bucket
        for (final CategoryBucket c : new CopyOnWriteArrayList<CategoryBucket>(score.getScoreCategory())) {
            Set<MetadataPattern> validPatterns = new ArraySetList();
            for (final MetadataPattern p : foundPatterns) {
                for (final CategoryWeightedRelationship cwr : p.getAssociatedCategories()) {
                    if (cwr.getCategory().equals(c.getCategory())) {
                        validPatterns.add(p);
                    }
                }
            }

            if (validPatterns.size() > 0) {
                // Replaces the bucket's patterns only when they differ, so an unchanged set does
                // not mark the score changed.
                if (!c.getPatterns().equals(validPatterns)) {
                    c.getPatterns().clear();
                    c.getPatterns().addAll(validPatterns);
                    score.setChanged(true);
                }
                // cls starts from the instance's classification and carries across buckets, so it
                // ends at the highest rank seen. With the instance at rank 1 and patterns at ranks
                // 2 and 3, it ends at 3.
                for (final MetadataPattern p : c.getPatterns()) {
                    if (p.getClassification() != null) {
                        if (cls == null || cls.getRank() < p.getClassification().getRank()) {
                            cls = p.getClassification();
                        }
                    }
                }
                // Because cls only rises, the instance's classification is never lowered here.
                if (cls != null && (dataItemInstace.getClassification() == null || !dataItemInstace.getClassification().equals(cls))) {
                    dataItemInstace.setClassification(cls);
                    score.setChanged(true);
                }
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, new StringBuilder().append("Removing category: ").append(c.getCategory().getName()).append(", for ").append(dataItemInstace.getClass().getName())
                            .append(": ").append(dataItemInstace.getName()).toString());
                }
                // A category with no remaining valid pattern is dropped from the score.
                score.getScoreCategory().remove(c);
                score.setChanged(true);
            }
        }
    }
}
