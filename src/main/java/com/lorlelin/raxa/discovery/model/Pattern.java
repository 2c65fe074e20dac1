/*
 * Serves as the abstract JPA base for named patterns, stored in one table with a DTYPE
 * discriminator, where a name must be unique per subtype and collection. Identity comes from a UID
 * rather than the generated database id, so equals and hashCode already work before an entity is
 * persisted. Weighted links to categories and to other data or metadata patterns are built by
 * connect and kept in lazily created sets. The pattern text can also be handled as a list of
 * alternatives joined by "|".
 */
package com.lorlelin.raxa.discovery.model;

import java.io.Serializable;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.persistence.Version;

@Entity(name = "PATTERN")
@DiscriminatorColumn(name = "DTYPE")
@Table(uniqueConstraints = @UniqueConstraint(columnNames = { "NAME", "DTYPE","PARENT_PAT_COL_PK" }))
public abstract class Pattern implements Serializable, RelationshipNode {
	// Bitmask test: property 4 against properties 6 gives 4 & 6 = 4, so true, while a property of
	// 0 gives false.
	public static boolean hasProperty(long property, long properties) {
		return (property & properties) != 0;
	}

	// Both sets are mapped by rightNode, so only relationships in which this pattern is the right
	// node are loaded into them.
	@OneToMany(cascade = { CascadeType.ALL }, mappedBy = "rightNode")
	Set<CategoryWeightedRelationship> associatedCategories;

	@OneToMany(cascade = { CascadeType.ALL }, mappedBy = "rightNode")
	Set<PatternWeightedRelationship> associatedPatterns;

	private String description;

	@Column(name = "PAT_UID")
	private UID uid = new UID();;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "PAT_PK")
	private Integer id;

	private boolean isTemplate = false;

	private String name;

	private String pattern;

	@ManyToOne(cascade = {})
	@JoinColumn(name = "PARENT_PAT_COL_PK", nullable = true)
	private PatternCollection patternCollection;

	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "TEMPL_PAT_PK", nullable = true)
	private Pattern templatePattern;

	// JPA optimistic-lock counter that the provider increments on each update.
	@Version
	private int version;

	@ManyToOne(cascade = {})
	@JoinColumn(name = "CLSFCTN_PK", nullable = true)
	private Classification classification;

	public Pattern() {
		super();
	}

	public Pattern(String name, String description, String pattern, UID uid) {
		super();
		setName(name);
		// A caller-supplied UID lets two instances, such as a copy and its source, compare as
		// equal.
		setUID(uid);
		setDescription(description);
		setPattern(pattern);
	}

	private void setUID(UID uid) {
		this.uid = uid;
	}

	public UID getUID() {
		return uid;
	}

	/**
	 * Adds a relationship between this pattern and a category.
	 * 
	 * @param connector
	 *            the category relationship to add
	 * @return the given relationship
	 * @throws Exception
	 */
	public WeightedRelationship connect(CategoryWeightedRelationship connector) throws Exception {
		// Unlike the pattern branch of connect, there is no scan here for an existing link to the
		// same category.
		if (associatedCategories == null) {
			associatedCategories = new HashSet<CategoryWeightedRelationship>();
		}
		associatedCategories.add(connector);
		return connector;
	}

	/**
	 * Forms a link to a related category or pattern. Returns null if a link
	 * to the given pattern already exists.
	 * 
	 * @param pNode
	 * @param pWeight
	 * @throws Exception
	 *             if the node is neither a category nor a data or metadata
	 *             pattern
	 */
	public WeightedRelationship connect(RelationshipNode pNode, int pWeight) throws Exception {
		WeightedRelationship rel;
		if (pNode instanceof Category) {
			// The category becomes the left node and this pattern the right node, matching the
			// rightNode mapping of the set.
			rel = new CategoryWeightedRelationship(pNode, this, pWeight);
			connect((CategoryWeightedRelationship) rel);
		} else if (pNode instanceof DataPattern || pNode instanceof MetadataPattern) {
			if (associatedPatterns == null) {
				associatedPatterns = new HashSet<PatternWeightedRelationship>();
			}
			// Both orientations count as a duplicate, so if A–B exists, connecting B to A also
			// returns null.
			for (PatternWeightedRelationship wr : associatedPatterns) {
				if ((wr.getLeftNode().equals(this) && wr.getRightNode().equals(pNode)) || (wr.getRightNode().equals(this) && wr.getLeftNode().equals(pNode))) {
					return null;
				}
			}
			// This pattern is the right node, so the new relationship belongs to the set mapped by
			// rightNode.
			rel = new PatternWeightedRelationship(pNode, this, pWeight);
			associatedPatterns.add((PatternWeightedRelationship) rel);

		} else {
			// Any other node type, including a Pattern subclass that is neither a data nor a
			// metadata pattern, is rejected.
			throw new Exception("Unknown relationship node " + pNode.getClass());
		}
		return rel;
	}

	@Override
	public boolean equals(Object pObj) {
		if (pObj == null) {
			return false;
		}
		if (pObj == this) {
			return true;
		}
		if (!(pObj instanceof Pattern)) {
			return false;
		}
		Pattern p = (Pattern) pObj;
		// Only UIDs are compared; id, name and pattern text play no part.
		return uid.equals(p.uid);
	}

	public Set<CategoryWeightedRelationship> getAssociatedCategories() {
		// Created on demand so that callers can add to the returned set directly.
		if (associatedCategories == null) {
			associatedCategories = new HashSet<CategoryWeightedRelationship>();
		}
		return associatedCategories;
	}

	public Set<PatternWeightedRelationship> getAssociatedPatterns() {
		if (associatedPatterns == null) {
			associatedPatterns = new HashSet<PatternWeightedRelationship>();
		}
		return associatedPatterns;
	}

	public int getCountOfAssociatedCategories() {
		if (associatedCategories == null) {
			return 0;
		}
		return associatedCategories.size();
	}

	public String getDescription() {
		return description;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPattern() {
		return pattern;
	}

	public PatternCollection getPatternCollection() {
		return patternCollection;
	}

	// Returns the links in this pattern's set whose left node is one of the candidates, skipping
	// this pattern itself. The result is empty when the set was never created.
	public Set<WeightedRelationship> getSharedPatterns(Collection<MetadataPattern> pPatterns) {
		Set<WeightedRelationship> res = new HashSet<WeightedRelationship>();
		if (associatedPatterns != null) {
			for (MetadataPattern candidate : pPatterns) {
				if (candidate == this) {
					continue;
				}
				for (PatternWeightedRelationship wr : associatedPatterns) {
					if (wr.getLeftNode().equals(candidate)) {
						res.add(wr);
					}
				}
			}
		}
		return res;
	}

	public Pattern getTemplatePattern() {
		return templatePattern;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public int hashCode() {
		// Based on the UID, consistent with equals.
		return uid.hashCode();
	}

	public void setAssociatedCategories(Set<CategoryWeightedRelationship> associatedCategories) {
		this.associatedCategories = associatedCategories;
	}

	public void setAssociatedPatterns(Set<PatternWeightedRelationship> associatedPatterns) {
		this.associatedPatterns = associatedPatterns;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setPatternCollection(PatternCollection patternCollection) {
		this.patternCollection = patternCollection;
	}

	public void setTemplatePattern(Pattern templatePattern) {
		this.templatePattern = templatePattern;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return name;
	}

	public Classification getClassification() {
		return classification;
	}

	public void setClassification(Classification classification) {
		this.classification = classification;
	}

	public void setPattern(List<String> vals) {
		// Joins the values with "|": ["a","b","c"] becomes "a|b|c", and an empty list sets the
		// pattern to null.
		String tmp = null;
		for (String val : vals) {
			if (tmp != null) {
				tmp += "|";
			}
			if (tmp == null) {
				tmp = val;
			} else {
				tmp += val;
			}

		}
		setPattern(tmp);
	}

	public List<String> getPatternAsList() {
		List<String> res = new ArrayList<String>();
		String text = pattern;
		if (text != null) {
			// Splits on a literal pipe, so "a|b" gives [a, b], while trailing empty parts are
			// dropped by split, so "a|" gives [a]. A null pattern gives an empty list.
			String tmp[] = text.split("\\|");
			for (String val : tmp) {
				res.add(val);
			}
		}
		return res;
	}
}
