/*
 * Provides data-access operations for Classification entities through the GenericDaoImpl base
 * class, registered as the classificationDao bean, with every method annotated @Secure for the
 * DSC_CLASSIFICATION object and its matching operation. Only the three writing methods (delete,
 * save and update) carry Spring's @Transactional with readOnly false and REQUIRED propagation, so
 * Spring joins a running transaction or starts one around them; the two lookups declare no
 * transaction here.
 */
package com.lorlelin.raxa.discovery.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.discovery.model.Classification;
import com.lorlelin.raxa.discovery.model.dao.ClassificationDao;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = "classificationDao")
public class ClassificationDaoImpl extends GenericDaoImpl implements ClassificationDao {

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.DSC_CLASSIFICATION, operations = Privileges.Privilege.DELETE)
    public void delete(Classification entity) {
        super.delete(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_CLASSIFICATION, operations = Privileges.Privilege.VIEW)
    public Classification findById(Integer id) {
        return super.findById(Classification.class, id);
    }

    @Secure(appObject = Privileges.AppObject.DSC_CLASSIFICATION, operations = Privileges.Privilege.VIEW)
    public List<Classification> getAll() {
        // Runs the named query getClassifications without parameters.
        return findByNamedQuery("getClassifications");
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.DSC_CLASSIFICATION, operations = Privileges.Privilege.ADD)
    public void save(Classification entity) {
        super.save(entity);
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @Secure(appObject = Privileges.AppObject.DSC_CLASSIFICATION, operations = Privileges.Privilege.EDIT)
    public Classification update(Classification entity) {
        // As in the category DAO, update delegates to merge and returns the merged result, not the
        // argument.
        return super.merge(entity);
    }
}
