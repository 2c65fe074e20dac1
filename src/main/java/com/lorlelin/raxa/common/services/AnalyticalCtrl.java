/*
 * Declares analytics operations, namely alert and discovery-result lookups by object id and a data
 * source analysis step, on top of the authorization checks inherited from AuthorizationMgr.
 */
package com.lorlelin.raxa.common.services;

import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.SecurityScore;
import com.lorlelin.raxa.discovery.spool.ChangeList;

import java.util.List;

public interface AnalyticalCtrl extends AuthorizationMgr {
	List getAlerts(long objId);

	List getDiscoveryResults(long objId);

	void analyzeDataSource(SecurityScore score, ChangeList cl,
			PatternCollection pc);
}
