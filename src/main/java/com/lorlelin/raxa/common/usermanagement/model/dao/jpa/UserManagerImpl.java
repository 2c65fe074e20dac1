/*
 * Offers user operations to the rest of the application and to Acegi authentication, delegating to
 * the user and role DAOs. The class-level read-only transaction covers lookups. Methods annotated
 * on their own open writable transactions, because a method-level Transactional defaults readOnly
 * to false.
 */
package com.lorlelin.raxa.common.usermanagement.model.dao.jpa;

import com.lorlelin.raxa.common.usermanagement.model.RaxaRole;
import com.lorlelin.raxa.common.usermanagement.model.RaxaUser;
import com.lorlelin.raxa.common.usermanagement.model.UserManager;
import com.lorlelin.raxa.common.usermanagement.model.dao.RoleDAO;
import com.lorlelin.raxa.common.usermanagement.model.dao.UserDAO;

import java.util.logging.Logger;

import javax.annotation.Resource;

import org.acegisecurity.userdetails.UserDetails;
import org.acegisecurity.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("userManager")
@Transactional(readOnly = true)
public class UserManagerImpl implements UserManager {
    @Resource(name="raxaUserDao")
    private UserDAO raxaUserDAO;

    @Resource(name = "raxaRoleDao")
    private RoleDAO raxaRoleDAO;

    public UserManagerImpl(){

    }
    static final Logger log = Logger.getLogger(UserManagerImpl.class.getName());

    /**
     * Called at login. A null from the DAO becomes UsernameNotFoundException, and a found RaxaUser
     * is returned as the UserDetails.
     */
    public UserDetails loadUserByUsername(String userName) {
        RaxaUser user = raxaUserDAO.getUserByName(userName);
        if (user == null) {
            throw new UsernameNotFoundException("User not found: " + userName);
        }
        return user;
    }

    @Transactional(readOnly = false)
    public void addUser(RaxaUser user) {
       raxaUserDAO.saveUser(user);
    }

    public RaxaUser getUser(String userId) {
        // The id string must parse as an Integer, or Integer.valueOf throws NumberFormatException.
        return raxaUserDAO.getUser(Integer.valueOf(userId));
    }

    @Transactional
    public RaxaUser getUserByUserName(String userName) {
        return raxaUserDAO.getUserByName(userName);
    }

    @Transactional
    public boolean isUserNameAvailable(String userName) {
        return raxaUserDAO.getUserByName(userName) == null;
    }

    @Transactional
    public void removeUser(RaxaUser user) {
        raxaUserDAO.removeUser(user);
    }

    @Transactional
    public void updateUser(RaxaUser user){
      raxaUserDAO.updateUser(user);
    }

    /**
     * The named role must exist, and the result is whatever its getUsers returns.
     */
    public RaxaUser[] getUsersWithRole(String value) {
        RaxaRole roleSpecified = raxaRoleDAO.getRole(value);
        return roleSpecified.getUsers();
    }

    public RaxaUser[] getAllUsers() {
       return raxaUserDAO.getAllUsers() ;
    }
}
