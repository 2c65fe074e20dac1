package com.lorlelin.raxa.common.usermanagement.model.dao;

import com.lorlelin.raxa.common.usermanagement.model.ApplicationResourceCRUDRecord;

import java.util.List;

/**
 * DAO to access PrivilegesCRUD objects.
 */
public interface PrivilegeCRUDDAO {

	/**
	 * Adds a new privilegeCRUDRecord
	 * 
	 * @param privilegeCRUDRecord
	 *            Privilege to add
	 */
	void addPrivilegeCRUDRecord(ApplicationResourceCRUDRecord privilegeCRUDRecord);

	/**
	 * Retrieves privilegeCRUDRecord by id.
	 * 
	 * @param id
	 *            Id of the privilegeCRUDRecord to retrieve.
	 * @return Privilege with the specified id. <code>null</code> if no matching
	 *         privilegeCRUDRecord found.
	 */
	ApplicationResourceCRUDRecord getPrivilegeCRUDRecord(Integer id);

	/**
	 * Removes privilegeCRUDRecord
	 * 
	 * @param privilegeCRUDRecord
	 *            PrivilegeCRUDRecord to remove
	 */
	void removePrivilegeCRUDRecord(ApplicationResourceCRUDRecord privilegeCRUDRecord);

	/**
	 * Updates an existing PrivilegeCRUDRecord
	 * 
	 * @param privilegeCRUD
	 *            PrivilegeCRUD to update
	 */
	void updatePrivilegeCRUDRecord(ApplicationResourceCRUDRecord privilegeCRUD);

	/**
	 * Returns all the privilegeCRUDRecords. The returned list is empty if there are
	 * no privilegeCRUDRecords.
	 * 
	 * @return all the privilegeCRUDRecords.
	 */
	List<ApplicationResourceCRUDRecord> getAllPrivilegeCRUDRecords();

	/**
	 * Retrieves the privilegeCRUDRecord for an object name and privilege type.
	 * 
	 * @param objectName
	 * @param privilegeType
	 * @return the matching record, <code>null</code> if there is no single match.
	 */
	ApplicationResourceCRUDRecord getPrivilegeCRUDRecord(String objectName, String privilegeType);

}
