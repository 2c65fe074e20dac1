package com.lorlelin.raxa.obfuscation.model;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.discovery.model.MetadataPattern;

import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * object that represents a connection between an obfuscation rule and a
 * discovery metadata pattern, identifying which obfusRule uses which pattern.
 * 
 */
@Entity(name = "LINK_OBF_DSC")
@NamedQueries({
	@NamedQuery(name = "getAllLinks", query = "SELECT r FROM LINK_OBF_DSC r"),
	@NamedQuery(name = "getLinksByObfusRule", query = "SELECT r FROM LINK_OBF_DSC r WHERE r.obfusRule.id = :ruleId"),
	@NamedQuery(name = "getLinksByDiscPattern", query = "SELECT r FROM LINK_OBF_DSC r WHERE r.discPattern.id = :patId") })
public class LinkObfusDisc implements Storable {
	private static final Logger logger = LoggingService
			.getLogger(LinkObfusDisc.class);

	public LinkObfusDisc() {
	}

	public LinkObfusDisc(Rule obfusRule, MetadataPattern discPattern) {
		this.obfusRule = obfusRule;
		this.discPattern = discPattern;
	}

	// Both ends are required columns, so rule and pattern must be set before the link is
	// persisted.
	@ManyToOne
	@JoinColumn(name = "RULE_PK", nullable = false)
	private Rule obfusRule;

	@ManyToOne
	@JoinColumn(name = "PAT_PK", nullable = false)
	private MetadataPattern discPattern;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "LINK_PK")
	private Integer id;

	// Compares only the pattern and rule ids and ignores the link's own id. Both objects need
	// non-null rule, pattern and ids, or this throws NullPointerException, for example with a rule
	// that has not been saved yet.
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LinkObfusDisc)) {
			return false;
		}
		LinkObfusDisc link = (LinkObfusDisc) obj;
		if (link.discPattern.getId().equals(this.discPattern.getId())
				&& link.obfusRule.getId().equals(this.obfusRule.getId())) {
			return true;
		}
		return false;
	}

	// Hashes the same rule id and pattern id that equals compares.
	@Override
	public int hashCode() {
		Object patId = this.discPattern == null ? null : this.discPattern.getId();
		Object ruleId = this.obfusRule == null ? null : this.obfusRule.getId();
		// Null ids add 0. With pattern id 3 and rule id 5: 17*31+3 = 530, then 530*31+5 = 16435.
		int result = 17;
		result = 31 * result + (patId == null ? 0 : patId.hashCode());
		result = 31 * result + (ruleId == null ? 0 : ruleId.hashCode());
		return result;
	}

	public Integer getId() {
		return this.id;
	}

	// No @Version field exists, so this entity has no optimistic locking and always reports 0.
	public int getVersion() {
		return 0;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setVersion(int version) {
	}


	public Rule getObfusRule() {
		return this.obfusRule;
	}

	public void setObfusRule(Rule obfusRule) {
		this.obfusRule = obfusRule;
	}

	public MetadataPattern getDiscPattern() {
		return this.discPattern;
	}

	public void setDiscPattern(MetadataPattern discPattern) {
		this.discPattern = discPattern;
	}
}
