/*
 * Reads and writes RaxaUser rows through the GenericDaoImpl helpers, using named queries for
 * lookup by username and for the full list. Most methods carry Secure or SecureAll annotations
 * naming the CMN_USER object and the operations involved, while getUserByName carries none.
 */
package com.lorlelin.raxa.common.usermanagement.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.common.security.annotation.SecureAll;
import com.lorlelin.raxa.common.usermanagement.model.RaxaRole;
import com.lorlelin.raxa.common.usermanagement.model.RaxaRoleImpl;
import com.lorlelin.raxa.common.usermanagement.model.RaxaUser;
import com.lorlelin.raxa.common.usermanagement.model.dao.UserDAO;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.stereotype.Repository;

@Repository("raxaUserDao")
public class UserDAOImpl extends GenericDaoImpl implements UserDAO {

    private static final Logger log = LoggingService.getLogger(UserDAOImpl.class);

    @Secure(appObject = Privileges.AppObject.CMN_USER, operations = Privileges.Privilege.VIEW)
    public RaxaUser getUser(final Integer id) {
        return findById(RaxaUser.class, id);
    }

    /**
     * Binds the username under the query parameter id and logs each match and its roles at fine
     * level. It returns the user only when exactly one row matches; no match and several matches
     * both give null.
     */
    public RaxaUser getUserByName(final String username) {
        Map map = new HashMap<String,String>();
        map.put("id",username);
        List<RaxaUser> userList = findByNamedQueryAndNamedParams("findByUsername", map);
        for(RaxaUser user: userList){
            log.fine("Found user: " + user.getUsername());
            for(Iterator roleIterator = user.getRoles().iterator(); roleIterator.hasNext();){
                RaxaRole role = (RaxaRoleImpl) roleIterator.next();
                log.fine(" has role: "+ role.getRoleName());
                }
            }
        return (userList.size() == 1) ? userList.get(0) : null;
    }

    @Secure(appObject = Privileges.AppObject.CMN_USER, operations = Privileges.Privilege.DELETE)

    public void removeUser(final RaxaUser user) {
        delete(user);
    }



    /**
     * Lists both ADD and EDIT on CMN_USER, whereas updateUser below lists only EDIT.
     */
    @SecureAll(permissions = {@Secure(appObject = Privileges.AppObject.CMN_USER, operations = {Privileges.Privilege.ADD, Privileges.Privilege.EDIT})})
    public void saveUser(final RaxaUser user) {
        save(user);
    }
    @SecureAll(permissions = {@Secure(appObject = Privileges.AppObject.CMN_USER, operations = {Privileges.Privilege.EDIT})})
    public void updateUser(final RaxaUser user){
      update(user);
    }

    @Secure(appObject = Privileges.AppObject.CMN_USER, operations = Privileges.Privilege.VIEW)
    public RaxaUser[] getAllUsers() {
        // The list is copied into an array of matching size, so an empty result gives an empty
        // array.
        List<RaxaUser> allUsers = findByNamedQuery("findAllUsers");
        return allUsers.toArray(new RaxaUser[allUsers.size()]);
    }

}
