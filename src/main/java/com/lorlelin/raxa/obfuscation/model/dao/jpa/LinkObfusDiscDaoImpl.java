/*
 * Data access for LinkObfusDisc records through GenericDaoImpl, with two lookups that use named
 * queries to list links filtered by a rule id or a pattern id. saveCommit wraps save in its own
 * REQUIRES_NEW transaction so the insert is committed when it returns.
 */
package com.lorlelin.raxa.obfuscation.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.obfuscation.model.LinkObfusDisc;
import com.lorlelin.raxa.obfuscation.model.dao.LinkObfusDiscDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("linkObfusDiscDao")
public class LinkObfusDiscDaoImpl extends GenericDaoImpl implements
		LinkObfusDiscDao {

	@Override
	public void delete(LinkObfusDisc obj) {
		super.delete(obj);
		
	}

	@Override
	public LinkObfusDisc findById(Integer id) {
		return super.findById(LinkObfusDisc.class, id);
	}

	@Override
	public List<LinkObfusDisc> getAll() {
		return findByNamedQuery("getAllLinks");
	}

	@Override
	public void save(LinkObfusDisc obj) {
		super.save(obj);
		
	}
	
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void saveCommit(LinkObfusDisc obj) {
		// this.save does not go back through the Spring proxy, so the single new transaction
		// opened for saveCommit covers the save.
		this.save(obj);
		
	}

	@Override
	public LinkObfusDisc update(LinkObfusDisc obj) {
		return super.update(obj);
	}

	@Override
	public boolean versionConflict(LinkObfusDisc obj) {
		return super.versionConflict(obj);
	}

	@Override
	public LinkObfusDisc merge(LinkObfusDisc obj) {
		return super.merge(obj);
	}

	@Override
	public List<LinkObfusDisc> getLinksByObfusRule(int ruleId) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		// The key "ruleId" must match the getLinksByObfusRule query parameter; the int is boxed to
		// an Integer for binding.
		map.put("ruleId", ruleId);
		
		return findByNamedQueryAndNamedParams("getLinksByObfusRule", map);
	}

	@Override
	public List<LinkObfusDisc> getLinksByDiscPattern(int patId) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		// Same pattern as the lookup above, keyed "patId" for the getLinksByDiscPattern query.
		map.put("patId", patId);
		
		return findByNamedQueryAndNamedParams("getLinksByDiscPattern", map);
	}


}
