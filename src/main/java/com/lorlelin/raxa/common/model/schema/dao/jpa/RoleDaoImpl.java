/*
 * Spring repository for Role entities: the CRUD calls and getAll pass to GenericDaoImpl, and a
 * single role can be looked up by name.
 */
package com.lorlelin.raxa.common.model.schema.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.schema.dao.RoleDao;
import com.lorlelin.raxa.common.model.schema.security.Role;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("roleDao")
public class RoleDaoImpl extends GenericDaoImpl implements RoleDao {

	public RoleDaoImpl() {
		
	}

	@Override
	public void delete(Role entity) {
		super.delete(entity);
		
	}

	@Override
	public Role findById(Integer id) {
		return super.findById(Role.class, id);
	}

	/**
	 * All roles come from the getRoles named query.
	 */
	@Override
	public List<Role> getAll() {
		return findByNamedQuery("getRoles");
	}

	@Override
	public void save(Role entity) {
		super.save(entity);
	}

	@Override
	public Role update(Role entity) {
		return super.update(entity);
	}

	/**
	 * Runs findRoleByName with the name bound under the parameter name, and returns the first role
	 * found, or null when none matches; any further matches are ignored.
	 */
	@Override
	public Role getRoleByName(String name) {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("name", name);
		List<Role> ls;
		ls =  findByNamedQueryAndNamedParams("findRoleByName", map);
		return ls.size() == 0 ? null : ls.get(0);
	}

}
