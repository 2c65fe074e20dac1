package com.lorlelin.raxa.discovery.scanner.view;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.model.schema.DataItemColumn;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.ScoreMetric;
import com.lorlelin.raxa.common.services.MetricTypeService;
import com.lorlelin.raxa.common.util.ArraySetList;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.discovery.model.CategoryBucket;
import com.lorlelin.raxa.discovery.model.CategoryWeightedRelationship;
import com.lorlelin.raxa.discovery.model.Classification;
import com.lorlelin.raxa.discovery.model.DataPattern;
import com.lorlelin.raxa.discovery.model.MetadataPattern;
import com.lorlelin.raxa.discovery.model.Pattern;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.Score;
import com.lorlelin.raxa.discovery.model.SecurityScore;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class matches the name of the Column with the pre-defined patterns in Metadata Patterns. This class is used during the
 * classification process.
 */
public class ColumnClassifier implements SecurityScore {
    private static final transient Logger logger = LoggingService.getLogger(ColumnClassifier.class);
    private GenericDao genericDao;
    /**
     * Filled by scoreObjectSensitivity and pruned by dataPatternNotFound. calculateScore replaces
     * it with reloaded copies.
     */
    Set<MetadataPattern> matchedPatterns = new HashSet<MetadataPattern>();
    private MetricTypeService metricTypeSvc;
    private DataItemColumn object;
    private Timestamp scoreTimestamp;

    /**
     * Initiates the ColumnClassifier object
     *
     * @param obj Column Object
     * @param metricTypeSvc Metric Type Service
     * @param genericDao DAO used to load and store scores
     * @param scoreTimestamp Timestamp used when expiring scores
     */
    public ColumnClassifier(final DataItemColumn obj, final MetricTypeService metricTypeSvc, final GenericDao genericDao, final Timestamp scoreTimestamp) {
        this.setObject(obj);
        this.metricTypeSvc = metricTypeSvc;
        this.genericDao = genericDao;
        this.scoreTimestamp = scoreTimestamp;
    }

    public void calculateScore() {
        // Read before the buckets are reassigned.
        Classification cls = getObject().getClassification();
        Classification best = null;

        Set<MetadataPattern> patterns = new HashSet<MetadataPattern>();
        // Reloads each matched pattern through the DAO before its categories are read, iterating a
        // snapshot while the set is rebuilt.
        for (final MetadataPattern p : new CopyOnWriteArraySet<MetadataPattern>(matchedPatterns)) {
            patterns.add((MetadataPattern)genericDao.findById(p.getClass(), p.getId()));
        }
        matchedPatterns = patterns;
        // Create Necessary Buckets
        for (final MetadataPattern pPattern : matchedPatterns) {
            for (final CategoryWeightedRelationship c : pPattern.getAssociatedCategories()) {
                CategoryBucket x;
                if ((x = getScore().getBucket(c.getCategory())) == null) {
                    x = new CategoryBucket(getScore(), c.getCategory(), false);
                    getScore().getScoreCategory().add(x);
                    getScore().setChanged(true);
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, new StringBuilder().append("Creating bucket: ").append(x.getCategory().getName()).append(", for column: ").append(getObject().getName()).toString());
                    }
                }
            }
        }

        // Assign the correct pattern to the bucket
        for (final CategoryBucket c : new CopyOnWriteArrayList<CategoryBucket>(getScore().getScoreCategory())) {
            Set<MetadataPattern> validPatterns = new ArraySetList();
            for (final MetadataPattern p : matchedPatterns) {
                for (final CategoryWeightedRelationship cwr : p.getAssociatedCategories()) {
                    if (cwr.getCategory().equals(c.getCategory())) {
                        validPatterns.add(p);
                    }
                }
            }

            // Patterns with an associated data pattern are preferred. The rest are used only when
            // no valid pattern has one.
            Collection<MetadataPattern> finalPatterns = new ArrayList<MetadataPattern>();
            for (final MetadataPattern p : validPatterns) {
                if (p.getAssociatedDataPattern() != null) {
                    finalPatterns.add(p);
                }
            }
            if (finalPatterns.size() == 0) {
                finalPatterns.addAll(validPatterns);
            }
            // A pattern replaces the current best when its classification rank is higher, or at
            // equal rank when its score within the bucket's category is higher. Every candidate needs a
            // classification, since getRank is called on it without a check.
            MetadataPattern bestMatch = null;
            for (final MetadataPattern p : finalPatterns) {
                if (bestMatch == null) {
                    bestMatch = p;
                } else if (bestMatch.getClassification().getRank() < p.getClassification().getRank()) {
                    bestMatch = p;
                } else if (bestMatch.getClassification().getRank() == p.getClassification().getRank()
                        && c.getCategory().getPatternScoreWithinCategory(bestMatch) < c.getCategory().getPatternScoreWithinCategory(p)) {
                    bestMatch = p;
                }
            }

            if (bestMatch != null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, new StringBuilder().append("Final pattern match in category: ").append(c.getCategory().getName()).append(", Pattern: ").append(bestMatch.getName())
                            .append(", for column: ").append(getObject()).toString());
                }
                // Marks the score changed only when the pattern really differs, so an unchanged
                // column is not saved again.
                if (c.getPattern() == null || !c.getPattern().equals(bestMatch)) {
                    c.setPattern(bestMatch);
                    getScore().setChanged(true);
                }
                // Keeps the highest-rank classification among the best matches.
                if (best == null || best.getRank() < bestMatch.getClassification().getRank()) {
                    best = bestMatch.getClassification();
                }
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, new StringBuilder().append("Removing category: ").append(c.getCategory().getName()).append(", for column: ").append(getObject()).toString());
                }
                // A category with no remaining matched pattern is dropped from the score.
                getScore().getScoreCategory().remove(c);
                getScore().setChanged(true);
            }
        }

        // Takes the chosen classification when the column has none or another.
        if (best != null && !best.equals(cls)) {
            getObject().setClassification(best);
            getScore().setChanged(true);
        }

        // Only a changed score is persisted. Earlier sensitivity metrics are expired first, then
        // the score is saved if it has no id yet, or updated otherwise.
        if (getScore().isChanged()) {
            // Record Potentially Sensitive & Expire Old Records
            expireScore(getObject());
            getScore().getScoreResults();// Sets the array of results
            if (getScore().getId() == null) {
                genericDao.save(getScore());
            } else {
                genericDao.update(getScore());
            }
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
     * A callback method when pattern is not found
     *
     * @param dp
     *            Data Pattern to check
     */
    public void dataPatternNotFound(final DataPattern dp) {
        // Iterates over a snapshot because matching patterns are removed from the set inside the
        // loop. Patterns without a data pattern are never removed here.
        for (final MetadataPattern p : new CopyOnWriteArraySet<MetadataPattern>(matchedPatterns)) {
            if (p.getAssociatedDataPattern() != null) {
                if (p.getAssociatedDataPattern().equals(dp)) {
                    matchedPatterns.remove(p);
                }
            }
        }
    }

    /**
     * Returns Metadata Name
     *
     * @return Metadata Name
     */
    @Override
    public CharSequence getMetadataName() {
        return object.getName();
    }

    /**
     * Get the object
     *
     * @return {@link DataItemColumn} Object
     */
    public DataItemInstance getObject() {
        return this.object;
    }

    /**
     * Returns Pending data patterns
     *
     * @return Set of data patterns
     */
    public Set<DataPattern> getPendingDataPatterns() {
        // Builds a new set on each call, so two patterns sharing one data pattern yield a single
        // entry.
        Set<DataPattern> dataPatterns = new HashSet<DataPattern>();
        for (final MetadataPattern p : matchedPatterns) {
            if (p.getAssociatedDataPattern() != null) {
                dataPatterns.add(p.getAssociatedDataPattern());
            }
        }

        return dataPatterns;
    }

    /**
     * Returns the score
     *
     * @return Score Object
     */
    @Override
    public Score getScore() {
        return object.getScore();
    }

    /**
     * Records the metadata patterns of the collection that match this column.
     *
     * @param pPatterns
     *            Pattern Collection
     */
    @Override
    public void scoreObjectSensitivity(final PatternCollection pPatterns) {
        // Only MetadataPattern instances are tested. Matches are only added, so repeated calls
        // accumulate patterns.
        for (final Pattern p : pPatterns.getPatterns()) {
            if (p instanceof MetadataPattern) {
                if (((MetadataPattern)p).match(this)) {
                    matchedPatterns.add((MetadataPattern)p);
                }
            }
        }

    }

    public void setObject(final DataItemColumn col) {
        this.object = col;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(object.toString()).append(": ").append(getScore().toString()).append(", Matched Patterns: ").append(matchedPatterns.size() == 0 ? "-" : matchedPatterns)
                .toString();
    }

}
