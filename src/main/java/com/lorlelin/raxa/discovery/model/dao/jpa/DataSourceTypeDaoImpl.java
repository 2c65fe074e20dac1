/*
 * Stores, loads and lists DataSourceType entities by passing every call to GenericDaoImpl, adding
 * only a privilege check and, on the three writes, transaction settings. No state is held here, so
 * the methods can be called in any order.
 */
package com.lorlelin.raxa.discovery.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.discovery.model.DataSourceType;
import com.lorlelin.raxa.discovery.model.dao.DataSourceTypeDao;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the "dataSourceTypeDao" bean. Every method is checked against CMN_DATASOURCE.
 */
@Repository(value = "dataSourceTypeDao")
public class DataSourceTypeDaoImpl extends GenericDaoImpl implements DataSourceTypeDao {

    /**
     * Delete joins the caller's transaction when one exists. A later rollback in the caller
     * undoes it.
     */
    @Transactional(readOnly=false, propagation=Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.CMN_DATASOURCE, operations = Privileges.Privilege.DELETE)
    public void delete(DataSourceType entity) {
        super.delete(entity);
    }

    @Secure(appObject = Privileges.AppObject.CMN_DATASOURCE, operations = Privileges.Privilege.VIEW)
    public DataSourceType findById(Integer id) {
        // Unlike delete, save and update, the reads declare no transaction settings of their own
        // here.
        return super.findById(DataSourceType.class, id);
    }

    @Secure(appObject = Privileges.AppObject.CMN_DATASOURCE, operations = Privileges.Privilege.VIEW)
    public List<DataSourceType> getAll() {
        // The result, including its order and whether it can be empty, is whatever the named query
        // getDataSourceTypes returns.
        return findByNamedQuery("getDataSourceTypes");
    }

    /**
     * Save and update join the caller's transaction when one exists.
     */
    @Transactional(readOnly=false, propagation=Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.CMN_DATASOURCE, operations = Privileges.Privilege.ADD)
    public void save(DataSourceType entity) {
        super.save(entity);
    }

    @Transactional(readOnly=false, propagation=Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.CMN_DATASOURCE, operations = Privileges.Privilege.EDIT)
    public DataSourceType update(DataSourceType entity) {
        // Update is guarded by EDIT while save needs ADD, so each write can be granted on its own.
        // Callers get back whatever the generic update returns.
        return super.update(entity);
    }

}
