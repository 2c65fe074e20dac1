package com.lorlelin.raxa.common.model.schema.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.schema.DataSource;
import com.lorlelin.raxa.common.model.schema.dao.AccessPrivilegeDao;
import com.lorlelin.raxa.common.model.schema.security.AccessPrivilege;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO for access privileges. Besides the basic operations, it can bulk-delete the privileges tied
 * to one data source.
 */
@Repository("accessPrivilegeDao")
public class AccessPrivilegeDaoImpl extends GenericDaoImpl implements AccessPrivilegeDao {

	public AccessPrivilegeDaoImpl() {
	}

	@Override
	public void delete(AccessPrivilege entity) {
		super.delete(entity);
	}

	@Override
	public AccessPrivilege findById(Integer id) {
		return super.findById(AccessPrivilege.class, id);
	}

	@Override
	public void save(AccessPrivilege entity) {
		super.save(entity);
	}

	/**
	 * This merges, so the managed copy is returned and the argument is not attached. Callers
	 * should continue with the returned instance.
	 */
	@Override
	public AccessPrivilege update(AccessPrivilege entity) {
		return super.merge(entity);
	}
	
	/**
	 * Bulk-deletes privileges whose data object is an item exactly two levels below the data
	 * source, so item.parent.parent is the source. Granted privileges are removed one by one
	 * first, so that their grantor rows go with them. It joins the caller's transaction or opens one,
	 * since a bulk delete needs one. The result is the count from executeUpdate.
	 */
	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	public Integer deleteByDataSource(DataSource entity) {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("id1", entity.getId());
		
		String s = "delete from ACCESS_PRIV m where ( "
				+ "m.dataObject.id in (select d1.id from DATA_ITEM d1 WHERE  d1.parent.parent.id = :id1)"
				+ ")";
		List<?> granted = executeQuery(s.replace("delete from ACCESS_PRIV", "select m from GRANTED_ACC_PRIV"), map);
		for (Object privilege : granted) {
			delete(privilege);
		}
		flush();
		return executeUpdate(s, map) + granted.size();
	}

}
