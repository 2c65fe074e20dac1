/*
 * Matches a metadata name, taken from a SecurityScore, against this pattern's text as a
 * case-insensitive regular expression. It can point to a DataPattern; setting that link registers
 * this pattern as the data pattern's parent and keeps both in the same PatternCollection. The
 * named queries select all metadata patterns, the patterns in one collection, or patterns linked
 * to a given pattern through PATTERN_WGHT_RELT.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.util.ArraySetList;
import com.lorlelin.raxa.obfuscation.model.LinkObfusDisc;

import java.rmi.server.UID;
import java.util.Set;
import java.util.regex.Matcher;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

@Entity(name = "MD_PATTERN")
@NamedQueries({
		// getAssociatedPatterns excludes the pattern itself and accepts a relationship with the
		// given id on either the left or the right side.
		@NamedQuery(name = "getMetadataPatterns", query = "SELECT r FROM MD_PATTERN r"),
		@NamedQuery(name = "getMetadataPatternInPatternCollection", query = "select p from MD_PATTERN p WHERE p.patternCollection.id = :id"),
		@NamedQuery(name = "getAssociatedPatterns", query = "select p from MD_PATTERN p WHERE p.id != :id AND (EXISTS (SELECT r.rightNode FROM PATTERN_WGHT_RELT r WHERE p.id = r.rightNode.id AND r.leftNode.id = :id) OR EXISTS (SELECT r.leftNode FROM PATTERN_WGHT_RELT r WHERE p.id = r.leftNode.id AND r.rightNode.id = :id))") })
public class MetadataPattern extends Pattern implements ChildDataPattern {
	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "ASSC_DATA_PAT_PK")
	private DataPattern associatedDataPattern;

	// mappedBy makes LinkObfusDisc.discPattern the owning side, so changes to this set alone are
	// not stored.
	@OneToMany(cascade = { CascadeType.MERGE }, mappedBy = "discPattern")
	private Set<LinkObfusDisc> obfusLinks = new ArraySetList<LinkObfusDisc>();

	public Set<LinkObfusDisc> getObfusLinks() {
		return obfusLinks;
	}

	public void setObfusLinks(Set<LinkObfusDisc> obfusLinks) {
		this.obfusLinks = obfusLinks;
	}

	public MetadataPattern() {
		super();
	}

	public MetadataPattern(String name, String description, String pattern, UID uid) {
		super(name, description, pattern, uid);
	}

	public MetadataPattern(String pName, String pDescription, String pattern, DataPattern pAssociatedDataPattern, UID uid) {
		super(pName, pDescription, pattern, uid);
		// Goes through the setter so the data pattern also records this pattern as its parent.
		setAssociatedDataPattern(pAssociatedDataPattern);
	}

	// Compiled on the first match and kept until the pattern text changes. Because it is transient, it is rebuilt after
	// loading or deserialization.
	@Transient
	transient java.util.regex.Pattern regularExpressPattern = null;

	public boolean match(SecurityScore pObject) {
		// Recompiles whenever the pattern text differs from the cached one, for example after
		// setPattern changes it.
		if (regularExpressPattern == null || !regularExpressPattern.pattern().equals(getPattern())) {
			regularExpressPattern = java.util.regex.Pattern.compile(getPattern(), java.util.regex.Pattern.CASE_INSENSITIVE);
		}
		Matcher matcher = regularExpressPattern.matcher(pObject.getMetadataName());
		// Uses find, not matches, so the pattern "ssn" matches the name "CUST_SSN_NO".
		return matcher.find();
	}

	public DataPattern getAssociatedDataPattern() {
		return associatedDataPattern;
	}

	public void setAssociatedDataPattern(DataPattern associatedDataPattern) {
		this.associatedDataPattern = associatedDataPattern;
		// Passing null only clears this side; the previous data pattern's parent record is not
		// touched here.
		if (this.associatedDataPattern != null) {
			this.associatedDataPattern.addParent(this);
		}
	}

	@Override
	public void setPatternCollection(PatternCollection patternCollection) {
		// Moves the associated data pattern into the same collection, matching what
		// PatternCollection.addPattern does when it adds both.
		super.setPatternCollection(patternCollection);
		if (getAssociatedDataPattern() != null) {
			getAssociatedDataPattern().setPatternCollection(patternCollection);
		}
	}
}
