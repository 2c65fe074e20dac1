package com.lorlelin.raxa.common.usermanagement.model.dao;

import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.usermanagement.model.CRUDOperation;

import java.util.List;

/**
 * DAO interface for CRUD operations
 */
public interface CRUDOperationDAO {

	void addCRUDOperation(CRUDOperation cruId);

	CRUDOperation getCRUDOperation(Integer id);

	void removeCRUDOperation(CRUDOperation cruid);

	void updateCRUDOperation(CRUDOperation cruid);

	List<CRUDOperation> getAllCRUDRecords();

	/**
	 * Synchronizes the given privileges with the CRUD operations stored in the
	 * database.
	 * 
	 * @param cruds
	 */
	void synchronizeCRUDOperationsToDatabase(Privileges.Privilege[] cruds);

	/**
	 * Looks up an operation by its type text, which is the privilege's toString() form.
	 */
	CRUDOperation getCRUDOperation(String type);

}
