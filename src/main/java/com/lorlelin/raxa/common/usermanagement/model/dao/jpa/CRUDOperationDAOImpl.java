/*
 * Stores CRUDOperation rows, one per operation type string, by delegating to the generic JPA DAO,
 * and keeps that table in step with the Privileges.Privilege enum.
 * synchronizeCRUDOperationsToDatabase first adds a row for each given privilege that
 * getCRUDOperation(String) cannot find. It then deletes every stored row whose type is not a
 * Privilege constant name. Lookups go through named queries that JPA resolves by name, so the
 * query names and the "type" parameter must match their declarations.
 */
package com.lorlelin.raxa.common.usermanagement.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.usermanagement.model.CRUDOperation;
import com.lorlelin.raxa.common.usermanagement.model.dao.CRUDOperationDAO;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.stereotype.Repository;

@Repository("crudOperationDao")
public class CRUDOperationDAOImpl extends GenericDaoImpl implements CRUDOperationDAO {
    private static final Logger logger = LoggingService.getLogger(CRUDOperationDAOImpl.class);

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.CRUDOperationDAO#addCRUDOperation(com.lorlelin.raxa.common.usermanagement.model.CRUDOperation)
     */
    public void addCRUDOperation(CRUDOperation crudRecord) {
        super.save(crudRecord);
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.CRUDOperationDAO#getCRUDOperation(java.lang.Integer)
     */
    public CRUDOperation getCRUDOperation(Integer id) {
        return super.findById(CRUDOperation.class, id);
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.CRUDOperationDAO#removeCRUDOperation(com.lorlelin.raxa.common.usermanagement.model.CRUDOperation)
     */
    public void removeCRUDOperation(CRUDOperation crudOperation) {
        super.delete(crudOperation);

    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.CRUDOperationDAO#updateCRUDOperation(com.lorlelin.raxa.common.usermanagement.model.CRUDOperation)
     */
    public void updateCRUDOperation(CRUDOperation crudOperation) {
        super.update(crudOperation);
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.CRUDOperationDAO#getAllCRUDRecords()
     */
    public List<CRUDOperation> getAllCRUDRecords() {
        return super.findByNamedQuery("findAllCRUDOperations");
    }

    /**
     * Adds the missing CRUD operations for the given privileges and removes stored
     * operations that no longer match a defined privilege.
     * 
     * @param cruds
     */
    public void synchronizeCRUDOperationsToDatabase(Privileges.Privilege[] cruds) {
        // Example: with ADD already stored and cruds holding ADD and VIEW, only a VIEW row is
        // added.
        for (Privileges.Privilege privilege : cruds) {
            if (getCRUDOperation(privilege.toString()) == null) {
                CRUDOperation cOperation = new CRUDOperation();
                cOperation.setType(privilege.toString());
                addCRUDOperation(cOperation);
            }
        }
        // The second pass re-reads all rows and relies on valueOf throwing
        // IllegalArgumentException for names that are not Privilege constants; those rows are
        // deleted and the rest are left untouched.
        for (CRUDOperation cOperation : getAllCRUDRecords()) {
            try {
                Privileges.Privilege.valueOf(cOperation.getType());
            } catch (IllegalArgumentException e) {
                removeCRUDOperation(cOperation);
            }
        }
    }

    public CRUDOperation getCRUDOperation(String string) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", string);
        List<CRUDOperation> returnList = super.findByNamedQueryAndNamedParams("findCRUDRecordByType", map);

        // When several rows share a type this returns the first, and it gives null only for an
        // empty result.
        return returnList.size() == 0 ? null : returnList.get(0);
    }

}
