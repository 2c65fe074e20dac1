/*
 * Provides data-access operations for weighted relationships on top of GenericDaoImpl as the
 * weightedRelationshipDao bean, with typed lookups for the CategoryWeightedRelationship and
 * PatternWeightedRelationship subclasses. Deletion comes in two forms: delete reloads the entity
 * and hands it to the base class, while deleteById runs a bulk delete statement against the
 * subclass's table and reports whether a row went. All methods but flush carry @Secure for
 * DSC_WEIGHTED_RELATIONSHIP.
 */
package com.lorlelin.raxa.discovery.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.discovery.model.CategoryWeightedRelationship;
import com.lorlelin.raxa.discovery.model.Pattern;
import com.lorlelin.raxa.discovery.model.PatternWeightedRelationship;
import com.lorlelin.raxa.discovery.model.WeightedRelationship;
import com.lorlelin.raxa.discovery.model.dao.WeightedRelationshipDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository(value = "weightedRelationshipDao")
public class WeightedRelationshipDaoImpl extends GenericDaoImpl implements
        WeightedRelationshipDao {

    @Secure(appObject = Privileges.AppObject.DSC_WEIGHTED_RELATIONSHIP, operations = Privileges.Privilege.DELETE)
    public void delete(WeightedRelationship entity) {
        // Re-reads the entity by its runtime class and id, so the base delete receives the
        // instance returned by the lookup rather than the caller's object.
        entity = findById(entity.getClass(),entity.getId());
        super.delete(entity);
    }

    @Override
    public void flush() {
        super.flush();
    }

    @Secure(appObject = Privileges.AppObject.DSC_WEIGHTED_RELATIONSHIP, operations = Privileges.Privilege.VIEW)
    public CategoryWeightedRelationship findCategoryWeightedRelationshipById(Integer id) {
        return super.findById(CategoryWeightedRelationship.class, id);
    }

    @Secure(appObject = Privileges.AppObject.DSC_WEIGHTED_RELATIONSHIP, operations = Privileges.Privilege.ADD)
    public void save(WeightedRelationship entity) {
        super.save(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_WEIGHTED_RELATIONSHIP, operations = Privileges.Privilege.EDIT)
    public WeightedRelationship update(WeightedRelationship entity) {
        return super.update(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_WEIGHTED_RELATIONSHIP, operations = Privileges.Privilege.DELETE)
    public boolean deleteById(WeightedRelationship entity) {
        String queryTxt  ;
        // The table is chosen by subclass: a CategoryWeightedRelationship deletes from
        // CATEGORY_WGHT_RELT, a PatternWeightedRelationship from PATTERN_WGHT_RELT, and any other
        // type throws a RuntimeException before any statement runs.
        if( entity instanceof CategoryWeightedRelationship)
            queryTxt = "delete from CATEGORY_WGHT_RELT w where w.id = :id";
        else
            if( entity instanceof PatternWeightedRelationship)
               queryTxt = "delete from PATTERN_WGHT_RELT w where w.id = :id";
            else
                throw new RuntimeException("Uknown relationship type " + entity.getClass());

        Map params = new HashMap();
        params.put("id", entity.getId());
        
        // True when the statement reports at least one affected row; an id with no row gives 0 and
        // so false.
        return (executeUpdate(queryTxt, params) > 0);
    }

    @Secure(appObject = Privileges.AppObject.DSC_WEIGHTED_RELATIONSHIP, operations = Privileges.Privilege.VIEW)
    public PatternWeightedRelationship findPatternWeightedRelationshipById(Integer id) {
        return super.findById(PatternWeightedRelationship.class, id);
    }


    @Secure(appObject = Privileges.AppObject.DSC_WEIGHTED_RELATIONSHIP, operations = Privileges.Privilege.VIEW)
    public List<PatternWeightedRelationship> findPatternWeightedRelationshipsByPattern(Pattern pattern) {
        Map map = new HashMap();
        // Binds the pattern's id as the id parameter, so a null pattern throws a
        // NullPointerException here.
        map.put("id", pattern.getId());
        return findByNamedQueryAndNamedParams("getPatternRelationshipsByPattern", map);

    }
}
