/*
 * Provides the data-access operations for Category entities by delegating each call to the shared
 * GenericDaoImpl base class, and registers the bean under the name categoryDao. Every method
 * carries a @Secure annotation that names the DSC_CATEGORY object and the operation the call
 * counts as: VIEW for the lookups, ADD for save, EDIT for update and refresh, and DELETE for
 * delete.
 */
package com.lorlelin.raxa.discovery.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.discovery.model.Category;
import com.lorlelin.raxa.discovery.model.dao.CategoryDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository(value = "categoryDao")
public class CategoryDaoImpl extends GenericDaoImpl implements CategoryDao {

    @Secure(appObject = Privileges.AppObject.DSC_CATEGORY, operations = Privileges.Privilege.DELETE)
    public void delete(Category entity) {
        super.delete(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_CATEGORY, operations = Privileges.Privilege.VIEW)
    public Category findById(Integer id) {
        return super.findById(Category.class, id);
    }

    @Secure(appObject = Privileges.AppObject.DSC_CATEGORY, operations = Privileges.Privilege.VIEW)
    public List<Category> getAll() {
        // Runs the named query getCategories with no parameters.
        return findByNamedQuery("getCategories");
    }

    @Secure(appObject = Privileges.AppObject.DSC_CATEGORY, operations = Privileges.Privilege.ADD)
    public void save(Category entity) {
        super.save(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_CATEGORY, operations = Privileges.Privilege.EDIT)
    public Category update(Category entity) {
        // Update goes through the base class's merge and hands back merge's return value rather
        // than the argument.
        return super.merge(entity);
    }

    @Secure(appObject = Privileges.AppObject.DSC_CATEGORY, operations = Privileges.Privilege.VIEW)
    public Category findByName(String name) {
        Map map = new HashMap();
        map.put("name", name);
        List<Category> ls = findByNamedQueryAndNamedParams("findCategoryByName", map);
        // Returns the first row of findCategoryByName, or null when the query finds none; if
        // several categories share the name, only the first in query order comes back.
        return (ls.size() == 0) ? null : ls.get(0);
    }

    @Secure(appObject = Privileges.AppObject.DSC_CATEGORY, operations = Privileges.Privilege.EDIT)
    public Category refresh(Category update) {
        return super.refresh(update);
    }
}
