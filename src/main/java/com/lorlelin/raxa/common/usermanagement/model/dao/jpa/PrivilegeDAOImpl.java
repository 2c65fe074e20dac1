/*
 * Stores ApplicationResource rows, one per application object name, and keeps them in line with
 * the Privileges.AppObject enum. getAllPrivileges serves a static list shared by every instance,
 * and addPrivilege and removePrivilege clear it so the next read queries again.
 * synchronizePrivileges builds on that: it reads the cached list and adds missing names. Because
 * those additions cleared the cache, it then reads a fresh list and removes names the enum no
 * longer has.
 */
package com.lorlelin.raxa.common.usermanagement.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.usermanagement.model.ApplicationResource;
import com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeDAO;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.stereotype.Repository;

/**
 * This is the Implementation of PrivilegeDAO where all the privileges actually
 * get accessed from the Database.
 * 
 */
@Repository("privilegeDao")
public class PrivilegeDAOImpl extends GenericDaoImpl implements PrivilegeDAO 
{
    private final Logger logger = LoggingService.getLogger(getClass());
    
    /**
     * Shared by all instances. It is filled on the first getAllPrivileges call, and filled again
     * on the next call after a privilege is added or removed.
     */
    private static List<ApplicationResource> allPrivileges;


	public boolean synchronizePrivileges(Privileges.AppObject[] privileges) {
		boolean privilegesChanged=false;
		// Keyed by name to check each enum constant; the map reflects the list as it was before
		// any additions.
		Map<String, ApplicationResource> appResourcesMap = new HashMap<String, ApplicationResource>();
		for (ApplicationResource applicationResource : getAllPrivileges()) {
			appResourcesMap.put(applicationResource.getName(), applicationResource);
		}
		
		// The loop covers every constant of Privileges.AppObject. Example: stored names A and X
		// with constants A and B add B here, remove X below, and return true.
		for (Privileges.AppObject appObject : Privileges.AppObject.values()) {
			if (!appResourcesMap.keySet().contains(appObject.toString())) {
				privilegesChanged = true;
				ApplicationResource raxaPrivilege = new ApplicationResource();
				raxaPrivilege.setName(appObject.toString());
				addPrivilege(raxaPrivilege);
			}
		}
		
		// removePrivilege only nulls the static field, not this list, so deleting while iterating
		// does not disturb the loop.
		for (ApplicationResource raxaPrivilege : getAllPrivileges()) {					
			try {
				Privileges.AppObject.valueOf(raxaPrivilege.getName());
			} catch (IllegalArgumentException e) {
				privilegesChanged = true;
				removePrivilege(raxaPrivilege);
			}
		}	
		return privilegesChanged;
	}

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeDAO#addPrivilege
     *      (com.lorlelin.raxa.common.usermanagement.model.ApplicationResource)
     */
    public void addPrivilege(ApplicationResource privilege) {
        super.save(privilege);
        // Clearing the shared list forces the next getAllPrivileges call to include the new row.
        allPrivileges = null;
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeDAO#getPrivilege(java.lang.Integer)
     */
    public ApplicationResource getPrivilege(Integer id) {
        return super.findById(ApplicationResource.class, id);
    }

    /**
     * @param name
     * @return the privilege with the given name, <code>null</code> unless exactly one matches.
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeDAO#getPrivilege(java.lang.String)
     */
    public ApplicationResource getPrivilege(String name) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("id", name);
        List<ApplicationResource> list = super.findByNamedQueryAndNamedParams("findByApplicationResourceName", map);
        // Zero or several rows both give null, with a warning that names the row count.
        if (list.size() == 1) {
            return list.get(0);
        } else {
            logger.warning("Returned " + list.size() + " rows in table for name:" + name);
            return null;
        }
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeDAO#removePrivilege
     *      (com.lorlelin.raxa.common.usermanagement.model.ApplicationResource)
     */
    public void removePrivilege(ApplicationResource raxaPrivilege) {
        super.delete(raxaPrivilege);
        allPrivileges = null;
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeDAO#updatePrivilege
     *      (com.lorlelin.raxa.common.usermanagement.model.ApplicationResource)
     */
    public void updatePrivilege(ApplicationResource raxaPrivilege) {
        super.update(raxaPrivilege);
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeDAO#getAllPrivileges()
     */
    public List<ApplicationResource> getAllPrivileges() {
    	// Every caller gets the same list object until the next add or remove; updatePrivilege
    	// leaves the list as is.
    	if (allPrivileges==null) {
    		allPrivileges = super.findByNamedQuery("findAllApplicationResources");
    	}

        return allPrivileges;
    }

}
