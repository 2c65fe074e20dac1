/*
 * Declares persistence operations for Rule, including a Commit-suffixed save and a flush that
 * takes no argument.
 */
package com.lorlelin.raxa.obfuscation.model.dao;

import com.lorlelin.raxa.obfuscation.model.Rule;

import java.util.List;

public interface RuleDao
{
	Rule findById( Integer id );

    void save(Rule rule);

    void saveCommit(Rule rule);

	void delete(Rule rule);

	Rule update(Rule rule);

	List<Rule> getAll();

    boolean versionConflict(Rule rule);

	Rule merge(Rule rule);

    void flush();
}
