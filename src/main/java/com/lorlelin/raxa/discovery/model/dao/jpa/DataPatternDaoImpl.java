/*
 * Persists and queries DataPattern entities by passing each call to the inherited GenericDaoImpl
 * methods, adding only a privilege check to each method and transaction settings to the three
 * writes. Lookups return one pattern by id, every pattern through a named query, or the patterns
 * linked to a given PatternCollection through its id. The class keeps no state of its own, so its
 * methods can be called in any order.
 */
package com.lorlelin.raxa.discovery.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.discovery.model.DataPattern;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.dao.DataPatternDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the "dataPatternDao" bean. Writes join or start a REQUIRED transaction, and every
 * method is checked against DSC_PATTERN.
 */
@Repository(value = "dataPatternDao")
public class DataPatternDaoImpl extends GenericDaoImpl implements DataPatternDao {

    /**
     * Because propagation is REQUIRED, a rollback in a surrounding transaction also undoes this
     * delete.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.DSC_PATTERN, operations = Privileges.Privilege.DELETE)
    public void delete(DataPattern entity) {
        super.delete(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_PATTERN, operations = Privileges.Privilege.VIEW)
    public DataPattern findById(Integer id) {
        return super.findById(DataPattern.class, id);
    }

    @Secure(appObject = Privileges.AppObject.DSC_PATTERN, operations = Privileges.Privilege.VIEW)
    public List<DataPattern> getAll() {
        return findByNamedQuery("getDataPatterns");
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.DSC_PATTERN, operations = Privileges.Privilege.ADD)
    public void save(DataPattern entity) {
        // Save is guarded by ADD and update by EDIT, so creating a pattern and changing one are
        // granted separately.
        super.save(entity);
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.DSC_PATTERN, operations = Privileges.Privilege.EDIT)
    public DataPattern update(DataPattern entity) {
        return super.update(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_PATTERN, operations = Privileges.Privilege.VIEW)
    public List<DataPattern> findByPatternCollection(PatternCollection p) {
        Map map = new HashMap();
        // p must not be null, because its id is read here, before any query runs, to fill the
        // named parameter id.
        map.put("id", p.getId());
        return findByNamedQueryAndNamedParams("getDataPatternInPatternCollection", map);
    }
}
