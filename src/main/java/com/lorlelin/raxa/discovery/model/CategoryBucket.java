package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.Storable;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;
import javax.persistence.Version;

				@Entity (name="CATEGORY_BKT")
				public class CategoryBucket implements java.io.Serializable, Storable {
		@ManyToOne ( cascade={CascadeType.REFRESH} )
		@JoinColumn (name="CAT_PK", nullable=false) private Category category;
		
		@Id @GeneratedValue (strategy=GenerationType.AUTO)
		@Column (name="CAT_BKT_PK") private Integer id;
		@Version private int version;
		
		@ManyToOne ( cascade={CascadeType.MERGE} )
		@JoinColumn (name="SCR_PK", nullable=false) private Score parent;
		@ManyToOne ( cascade={CascadeType.REFRESH} )
		@JoinTable (name="PAT_PK") private MetadataPattern pattern;
		/** attaches an arbitrary number of patterns */
		@Transient transient Collection <MetadataPattern> patterns;
		
		public CategoryBucket () {}
		/**
		 * Initializes a category bucket based on a category and a score
		 * @param s score to which this category bucket belongs
		 * @param c category bucket will be applied to
		 * @param multi if true, multiple patterns objects will be added to .patterns instead of a single pattern
		 */
		public CategoryBucket (final Score s, final Category c, final boolean multi) {
			this.parent = s;
			this.category = c;
			if (multi) patterns = new HashSet <MetadataPattern>();
		}
		
		public Category getCategory () {
			return category;
		}

		public Integer getId() {
			return id;
		}
		
		public MetadataPattern getPattern() {
			return pattern;
		}

		public int getVersion() {
			return version;
		}



		public void setId(final Integer id) {
			this.id = id;
		}

		public void setVersion(final int version) {
			this.version = version;
		}

		public void setPattern(final MetadataPattern newPattern) {
			if (patterns != null) {
				patterns.clear();
				if (newPattern != null) patterns.add(newPattern);
			}
			pattern = newPattern;
		}
		
		public Collection<MetadataPattern> getPatterns() {
			return patterns != null ? patterns : Arrays.asList (pattern == null ? new MetadataPattern [0] : new MetadataPattern[] {pattern});
		}
	
}
