/*
 * Provides data-access operations for PatternCollection entities on top of GenericDaoImpl,
 * registered as the patternCollectionDao bean that DataPatternDaoTest fetches by name. Every
 * method is annotated @Secure for the DSC_PATTERN_COLLECTION object with its matching operation.
 * Besides lookups by id and name, it offers findDefault, whose result DataPatternDaoTest passes to
 * DataPatternDao.findByPatternCollection.
 */
package com.lorlelin.raxa.discovery.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.dao.PatternCollectionDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("patternCollectionDao")
public class PatternCollectionDaoImpl extends GenericDaoImpl implements PatternCollectionDao {

    @Secure(appObject = Privileges.AppObject.DSC_PATTERN_COLLECTION, operations = Privileges.Privilege.DELETE)
    public void delete(PatternCollection entity) {
        super.delete(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_PATTERN_COLLECTION, operations = Privileges.Privilege.VIEW)
    public PatternCollection findById(Integer id) {
        return super.findById(PatternCollection.class, id);
    }

    @Secure(appObject = Privileges.AppObject.DSC_PATTERN_COLLECTION, operations = Privileges.Privilege.VIEW)
    public List<PatternCollection> getAll() {
        return findByNamedQuery("getPatternCollections");
    }

    @Secure(appObject = Privileges.AppObject.DSC_PATTERN_COLLECTION, operations = Privileges.Privilege.ADD)
    public void save(PatternCollection entity) {
        super.save(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_PATTERN_COLLECTION, operations = Privileges.Privilege.EDIT)
    public PatternCollection update(PatternCollection entity) {
        // Update delegates to the base class's update rather than the merge used by the category
        // and classification DAOs.
        return super.update(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_PATTERN_COLLECTION, operations = Privileges.Privilege.VIEW)
    public PatternCollection findByName(String name) {
        Map map = new HashMap();
        map.put("name", name);
        List<PatternCollection> ls = findByNamedQueryAndNamedParams("findPatternCollectionByName", map);
        // Returns the first row of findPatternCollectionByName, or null when none matches; any
        // further matches are ignored.
        return (ls.size() == 0) ? null : ls.get(0);
    }
    @Secure(appObject = Privileges.AppObject.DSC_PATTERN_COLLECTION, operations = Privileges.Privilege.VIEW)
    public PatternCollection findDefault() {
        List<PatternCollection> ls = findByNamedQuery("findDefaultPatternCollection");
        // Uses the same first-or-null pattern for findDefaultPatternCollection, so null means the
        // query returned nothing and callers must handle it.
        return (ls.size() == 0) ? null : ls.get(0);
    }
 

}
