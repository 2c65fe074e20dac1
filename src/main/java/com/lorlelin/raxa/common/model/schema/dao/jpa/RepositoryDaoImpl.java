/*
 * Spring repository for the Repository entity. The entity is written with its fully qualified name
 * because its simple name clashes with the imported Spring @Repository annotation. Each method
 * carries a @Secure tag naming CMN_REPOSITORY with one operation: DELETE for delete, VIEW for
 * findById, getAll and getByName, ADD for save, and EDIT for update. All the work is passed to
 * GenericDaoImpl.
 */
package com.lorlelin.raxa.common.model.schema.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.schema.dao.RepositoryDao;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("repositoryDao")
public class RepositoryDaoImpl extends GenericDaoImpl implements RepositoryDao {

	public RepositoryDaoImpl() {
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_REPOSITORY,operations={Privileges.Privilege.DELETE})
	public void delete(com.lorlelin.raxa.common.model.schema.Repository entity) {
		super.delete(entity);

	}

	/**
	 * Looks the entity up by primary key through the base class, passing the fully qualified
	 * Repository class explicitly.
	 */
	@Override
	@Secure(appObject=Privileges.AppObject.CMN_REPOSITORY,operations={Privileges.Privilege.VIEW})
	public com.lorlelin.raxa.common.model.schema.Repository findById(Integer id) {
		return super.findById(com.lorlelin.raxa.common.model.schema.Repository.class, id);
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_REPOSITORY,operations={Privileges.Privilege.VIEW})
	public List<com.lorlelin.raxa.common.model.schema.Repository> getAll() {
		return findByNamedQuery("getRepositories");
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_REPOSITORY,operations={Privileges.Privilege.ADD})
	public void save(com.lorlelin.raxa.common.model.schema.Repository entity) {
		super.save(entity);

	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_REPOSITORY,operations={Privileges.Privilege.EDIT})
	public com.lorlelin.raxa.common.model.schema.Repository update(com.lorlelin.raxa.common.model.schema.Repository entity) {
		return super.update(entity);
	}

	/**
	 * Returns the first result of getRepositoryByName for the given name, or null when the query
	 * finds nothing; any later rows are ignored.
	 */
	@Override
	@Secure(appObject=Privileges.AppObject.CMN_REPOSITORY,operations={Privileges.Privilege.VIEW})
	public com.lorlelin.raxa.common.model.schema.Repository getByName(String name) {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("name", name);
		List<com.lorlelin.raxa.common.model.schema.Repository> ls;
		ls =  findByNamedQueryAndNamedParams("getRepositoryByName", map);
		return ls.size() == 0 ? null : ls.get(0);
	}

}
