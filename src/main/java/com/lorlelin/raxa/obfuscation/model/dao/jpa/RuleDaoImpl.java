/*
 * Repository for Rule entities that forwards persistence calls to GenericDaoImpl and lists all
 * rules through the getProtectionRules named query. saveCommit commits a save in its own
 * transaction, apart from any transaction the caller holds.
 */
package com.lorlelin.raxa.obfuscation.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.obfuscation.model.Rule;
import com.lorlelin.raxa.obfuscation.model.dao.RuleDao;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements an interface to store and retrieve {@link Rule} objects into the database. 
 * JPA API is used for this implementation.
 * 
 * 
 */
@Repository("ruleDao")
public class RuleDaoImpl extends GenericDaoImpl implements RuleDao {


	@Override
	public void delete(Rule obj) {
		super.delete(obj);

	}
	
	@Override
	public void flush() {
		// Exposes the inherited flush through the RuleDao interface.
		super.flush();
		
	}

	@Override
	public Rule findById(Integer id) {
		return super.findById(Rule.class, id);
	}

	@Override
	public List<Rule> getAll() {
		return (List<Rule>) findByNamedQuery("getProtectionRules");
	}

	@Override
	public void save(Rule obj) {
		super.save(obj);
	}
	
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void saveCommit(Rule obj) {
		// REQUIRES_NEW suspends any caller transaction, and this.save runs inside the new one, so
		// the rule is committed when this method returns, provided the call arrives through the
		// Spring proxy.
		this.save(obj);
	}

	@Override

	public Rule update(Rule obj) {
		return super.update(obj);
	}

	@Override
	public boolean versionConflict(Rule obj) {

		return super.versionConflict(obj);

	}

	@Override
	public Rule merge(Rule obj) {
		return super.merge(obj);

	}



}
