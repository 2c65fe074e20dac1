/*
 * Persists and looks up ApplicationResourceCRUDRecord rows by delegating to the generic JPA DAO.
 * Add, remove, update and lookup by id pass straight through. Listing and the lookup by object
 * name and privilege type use named queries that JPA resolves by name.
 */
package com.lorlelin.raxa.common.usermanagement.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.usermanagement.model.ApplicationResourceCRUDRecord;
import com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeCRUDDAO;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.stereotype.Repository;

@Repository("privilegeCRUDDao")
public class PrivilegeCRUDDAOImpl extends GenericDaoImpl implements PrivilegeCRUDDAO {

	private Logger logger = LoggingService.getLogger(PrivilegeCRUDDAOImpl.class);

	/**
	 * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeCRUDDAO#addPrivilegeCRUDRecord(com.lorlelin.raxa.common.usermanagement.model.ApplicationResourceCRUDRecord)
	 */
	public void addPrivilegeCRUDRecord(ApplicationResourceCRUDRecord privilegeCRUDRecord) {
		super.save(privilegeCRUDRecord);
	}

	/**
	 * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeCRUDDAO#getPrivilegeCRUDRecord(java.lang.Integer)
	 */
	public ApplicationResourceCRUDRecord getPrivilegeCRUDRecord(Integer id) {
		return super.findById(ApplicationResourceCRUDRecord.class, id);
	}

	/**
	 * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeCRUDDAO#removePrivilegeCRUDRecord(com.lorlelin.raxa.common.usermanagement.model.ApplicationResourceCRUDRecord)
	 */
	public void removePrivilegeCRUDRecord(ApplicationResourceCRUDRecord privilegeCRUDRecord) {
		super.delete(privilegeCRUDRecord);
	}

	/**
	 * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeCRUDDAO#updatePrivilegeCRUDRecord(com.lorlelin.raxa.common.usermanagement.model.ApplicationResourceCRUDRecord)
	 */
	public void updatePrivilegeCRUDRecord(ApplicationResourceCRUDRecord PrivilegeCRUDRecord) {
		super.update(PrivilegeCRUDRecord);
	}

	/**
	 * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeCRUDDAO#getAllPrivilegeCRUDRecords()
	 */
	public List<ApplicationResourceCRUDRecord> getAllPrivilegeCRUDRecords() {
		// Returns the findAllRecords result as is; the interface promises an empty list when
		// nothing is stored.
		return super.findByNamedQuery("findAllRecords");
	}

	/**
	 * @param objectName
	 * @param privilegeType
	 * @return the matching record, <code>null</code> unless exactly one matches.
	 */
	public ApplicationResourceCRUDRecord getPrivilegeCRUDRecord(String objectName, String privilegeType) {
		// Both keys must match the named parameters of findByObjectNameAndPrivilege, or the query
		// cannot bind them.
		Map<String, String> map = new HashMap<String, String>();
		map.put("objectName", objectName);
		map.put("privilegeType", privilegeType);
		List<ApplicationResourceCRUDRecord> returnList = super
				.findByNamedQueryAndNamedParams("findByObjectNameAndPrivilege", map);

		// CRUDOperationDAOImpl takes the first row, but here two matching rows give null just as
		// zero rows do, so a caller cannot tell a duplicate from a missing record.
		return returnList.size() == 1 ? returnList.get(0) : null;
	}

}
