package com.lorlelin.raxa.obfuscation.model.dao;

import com.lorlelin.raxa.obfuscation.model.LinkObfusDisc;

import java.util.List;

public interface LinkObfusDiscDao
{
	LinkObfusDisc findById( Integer id );

	void save(LinkObfusDisc link);

    void saveCommit(LinkObfusDisc link);

	void delete(LinkObfusDisc link) ;

	LinkObfusDisc update(LinkObfusDisc link) ;

	List<LinkObfusDisc> getAll();

    boolean versionConflict(LinkObfusDisc link);

    LinkObfusDisc merge(LinkObfusDisc link);

	/**
	 * Links are looked up by the int id of either side. Rule.discLinks is mapped by obfusRule, so
	 * links are saved through this DAO.
	 */
	List<LinkObfusDisc> getLinksByObfusRule(int obfusRuleId);

	List<LinkObfusDisc> getLinksByDiscPattern(int discPatternId);

	
}
