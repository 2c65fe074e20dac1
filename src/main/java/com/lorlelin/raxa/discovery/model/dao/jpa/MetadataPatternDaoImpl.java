/*
 * Manages MetadataPattern entities through GenericDaoImpl, adding a privilege check to every
 * method and transaction settings to delete, save and update. Besides find-by-id, list and the
 * writes, it offers two id-based named-query lookups: one for the patterns in a PatternCollection
 * and one for the patterns associated with a given pattern. It also offers a refresh call. No
 * state is kept in the class itself.
 */
package com.lorlelin.raxa.discovery.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.discovery.model.MetadataPattern;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.dao.MetadataPatternDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the "metadataPatternDao" bean. Every method is checked against
 * DSC_METADATA_PATTERN, and writes join or start a REQUIRED transaction.
 */
@Repository(value = "metadataPatternDao")
public class MetadataPatternDaoImpl extends GenericDaoImpl implements MetadataPatternDao {

    /**
     * With REQUIRED propagation, a rollback in the caller's transaction also undoes this delete.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.DSC_METADATA_PATTERN, operations = Privileges.Privilege.DELETE)
    public void delete(MetadataPattern entity) {
        super.delete(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_METADATA_PATTERN, operations = Privileges.Privilege.VIEW)
    public MetadataPattern findById(Integer id) {
        return super.findById(MetadataPattern.class, id);
    }

    @Secure(appObject = Privileges.AppObject.DSC_METADATA_PATTERN, operations = Privileges.Privilege.VIEW)
    public List<MetadataPattern> getAll() {
        return findByNamedQuery("getMetadataPatterns");
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.DSC_METADATA_PATTERN, operations = Privileges.Privilege.ADD)
    public void save(MetadataPattern entity) {
        super.save(entity);
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.DSC_METADATA_PATTERN, operations = Privileges.Privilege.EDIT)
    public MetadataPattern update(MetadataPattern entity) {
        // Update needs EDIT and save needs ADD, so each write is granted separately.
        return super.update(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_METADATA_PATTERN, operations = Privileges.Privilege.VIEW)
    public List<MetadataPattern> findByPatternCollection(PatternCollection p) {
        // p must not be null, since its id is read before the query runs, to fill the named
        // parameter id.
        Map map = new HashMap();
        map.put("id", p.getId());
        return findByNamedQueryAndNamedParams("getMetadataPatternInPatternCollection", map);
    }

   /**
    * Reloading needs EDIT rather than VIEW. The method returns nothing, so any effect lands on the
    * entity passed in.
    */
   @Secure(appObject = Privileges.AppObject.DSC_METADATA_PATTERN, operations = Privileges.Privilege.EDIT)
    public void refresh(MetadataPattern entity) {
        // Unlike delete, save and update, refresh declares no transaction settings here.
        super.refresh(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_METADATA_PATTERN, operations = Privileges.Privilege.VIEW)
    public List<MetadataPattern> getAssociatedPatterns(MetadataPattern p) {
        // As in findByPatternCollection, only p's id is bound, so a null p fails here before the
        // getAssociatedPatterns query runs.
        Map map = new HashMap();
        map.put("id", p.getId());
        return findByNamedQueryAndNamedParams("getAssociatedPatterns", map);
    }

}
