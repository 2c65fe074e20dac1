package com.lorlelin.raxa.common.usermanagement.model.dao;

import com.lorlelin.raxa.common.usermanagement.model.RaxaUser;

/**
 * DAO to access User objects
 */
public interface UserDAO {

    /**
     * Saves user
     * 
     * @param user
     *            User to save
     */
    void saveUser(RaxaUser user);

    /**
     * Removes user
     * 
     * @param user
     *            User to remove
     */
    void removeUser(RaxaUser user);

    /**
     * Retrieves user by id.
     * 
     * @param id
     *            Id of the user to retrieve.
     * @return User with the specified id. <code>null</code> if no matching user
     *         found.
     */
    RaxaUser getUser(Integer id);

    /**
     * Retrieves user by username.
     * 
     * @param name
     *            username of the user to retrieve.
     * @return User with the specified username. <code>null</code> if no matching user
     *         found.
     */
    RaxaUser getUserByName(String name);

    /**
     * Retrieves all raxa users.
     * 
     * @return All the raxa users.
     */
    RaxaUser[] getAllUsers();

    /**
     * Updates a user already stored, while saveUser stores the given user.
     */
    void updateUser(RaxaUser user);
}
