/*
 * Groups patterns into a named, versioned set, one of which can be flagged as the default.
 * Patterns are loaded eagerly, and persist, merge and remove cascade to them. addPattern appends a
 * pattern, first adding the data pattern associated with a child pattern, and then points the
 * pattern at this collection. removePattern undoes that link in the reverse order.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.Storable;

import java.io.Serializable;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Version;

@Entity(name = "PATTERN_COL")
@NamedQueries({ @NamedQuery(name = "getPatternCollections", query = "SELECT r FROM PATTERN_COL r"),
		@NamedQuery(name = "findDefaultPatternCollection", query = "SELECT r FROM PATTERN_COL r WHERE r.defaultCol=true"),
		@NamedQuery(name = "findPatternCollectionByName", query = "SELECT r FROM PATTERN_COL r WHERE r.name=:name") })
public class PatternCollection implements Serializable, Storable {
	// findDefaultPatternCollection selects on this flag; nothing here stops more than one
	// collection from having it set.
	private boolean defaultCol = false;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "PAT_COL_PK")
	private Integer id;
	@Column(name = "PC_UID")
	private UID uid = new UID();
	private String name;

	// Owned by Pattern.patternCollection, so a pattern's membership is stored through that field,
	// not through this list.
	@OneToMany(cascade = { CascadeType.ALL }, mappedBy = "patternCollection", fetch = FetchType.EAGER)
	private List<Pattern> patterns = new ArrayList<Pattern>();

	@Version
	private int version;

	public PatternCollection() {
		super();
	}

	public PatternCollection(String name) {
		this.name = name;
	}

	public void addPattern(Pattern pPattern) {
		getPatterns().add(pPattern);
		// The list is not checked for duplicates, so adding a pattern that is already present
		// appends it again, and the same applies to its associated data pattern.
		if ((pPattern instanceof ChildDataPattern) && (((ChildDataPattern) pPattern).getAssociatedDataPattern() != null)) {
			addPattern(((ChildDataPattern) pPattern).getAssociatedDataPattern());
		}
		// For a MetadataPattern this setter also moves its associated data pattern into this
		// collection.
		pPattern.setPatternCollection(this);
	}

	public boolean getDefault() {
		return defaultCol;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Pattern> getPatterns() {
		return patterns;
	}

	public int getVersion() {
		return version;
	}

	public void removePattern(Pattern pPattern) {
		// Clears the owning side first, since changing the list alone would leave the stored link
		// in place. The list then drops its first element equal to the pattern by UID.
		pPattern.setPatternCollection(null);
		getPatterns().remove(pPattern);
	}

	public void setDefault(boolean isDefault) {
		this.defaultCol = isDefault;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPatterns(List<Pattern> patterns) {
		this.patterns = patterns;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// Prints the patterns through Pattern.toString, which gives each pattern's name.
		return patterns.toString();
	}

	public void setUID(UID uid) {
		this.uid = uid;
	}
}
