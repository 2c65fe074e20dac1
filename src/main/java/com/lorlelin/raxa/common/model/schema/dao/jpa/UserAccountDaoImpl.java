/*
 * Gives data access for user accounts on top of GenericDaoImpl: lookup by id or by name, all
 * accounts, accounts created in a time range or since a time, and save, update and delete. The
 * finders put their arguments into a map of named parameters and pass it along with a named query,
 * so each map key has to match a parameter name in that query. Each of these methods carries
 * @Secure for CMN_USER_ACCOUNT, with VIEW for the reads and ADD, EDIT or DELETE for the writes. No
 * method here is marked @Transactional, unlike the writes in the role DAO.
 */
package com.lorlelin.raxa.common.model.schema.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.schema.dao.UserAccountDao;
import com.lorlelin.raxa.common.model.schema.security.UserAccount;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("userAccountDao")
public class UserAccountDaoImpl extends GenericDaoImpl implements UserAccountDao {

	public UserAccountDaoImpl() {
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_USER_ACCOUNT,operations={Privileges.Privilege.DELETE})
	public void delete(UserAccount entity) {
		super.delete(entity);
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_USER_ACCOUNT,operations={Privileges.Privilege.VIEW})
	public UserAccount findById(Integer id) {
		return super.findById(UserAccount.class, id);
	}

	/**
	 * The bounds are bound as fromDate and toDate. Whether they are inclusive is decided by the
	 * named query.
	 */
	@Override
	@Secure(appObject=Privileges.AppObject.CMN_USER_ACCOUNT,operations={Privileges.Privilege.VIEW})
	public List<UserAccount> findUsersCreatedBetween(Timestamp from, Timestamp to) {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("fromDate", from);
		map.put("toDate", to);
		
		return findByNamedQueryAndNamedParams("findUsersCreatedBetween", map);
	}

	/**
	 * The lower bound is bound as "since", and the named query decides whether it is inclusive.
	 */
	@Override
	@Secure(appObject=Privileges.AppObject.CMN_USER_ACCOUNT,operations={Privileges.Privilege.VIEW})
	public List<UserAccount> findUsersCreatedSince(Timestamp since) {
		Map<String,Object> map = new HashMap<String, Object>();
		// A null since goes into the map unchanged, and the named query decides how it is handled.
		map.put("since", since);
	
		return findByNamedQueryAndNamedParams("findUsersCreatedSince", map);
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_USER_ACCOUNT,operations={Privileges.Privilege.VIEW})
	public List<UserAccount> getAll() {
		return findByNamedQuery("getUserAccounts");
	}

	/**
	 * Returns the first account with this name, or null when none matches.
	 */
	@Override
	@Secure(appObject=Privileges.AppObject.CMN_USER_ACCOUNT,operations={Privileges.Privilege.VIEW})
	public UserAccount getUserAccountByName(String name) {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("name", name);
		List<UserAccount> ls;
		ls =  findByNamedQueryAndNamedParams("findUserAccountByName", map);
		// With several matches, the query's ordering decides which account comes first; for
		// example, if two rows share one name, the caller gets whichever row the query lists
		// first.
		return ls.size() == 0 ? null : ls.get(0);

	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_USER_ACCOUNT,operations={Privileges.Privilege.ADD})
	public void save(UserAccount entity) {
		super.save(entity);
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_USER_ACCOUNT,operations={Privileges.Privilege.EDIT})
	public UserAccount update(UserAccount entity) {
		return super.update(entity);
	}
}
