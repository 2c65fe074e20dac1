package com.lorlelin.raxa.common.usermanagement.model;

import org.acegisecurity.userdetails.UserDetailsService;

/**
 * Interface used to querying and manipulating users stored in the database.
 */
public interface UserManager extends UserDetailsService {

	/**
	 * Adds a new user
	 * 
	 * @param user
	 *            User to add
	 */
	void addUser(RaxaUser user);

	/**
	 * Updates an existing user
	 * 
	 * @param user
	 *            User to update
	 */
	void updateUser(RaxaUser user);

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
	RaxaUser getUser(String id);

	/**
	 * Retrieves user by user name.
	 * 
	 * @param name
	 *            User name of the user to retrieve.
	 * @return User with the specified user name. <code>null</code> if no matching user
	 *         found.
	 */
	RaxaUser getUserByUserName(String name);

	/**
	 * Checks if the supplied user name is available in the database.
	 * 
	 * @param name
	 *            User name to check.
	 * @return true if the user name is available in the database <code>false</code>
	 *         otherwise.
	 */
	boolean isUserNameAvailable(String name);

	/**
	 * Returns all the raxa users. The return array is empty if there are no users.
	 * 
	 * @return all the raxa users.
	 */
	RaxaUser[] getAllUsers();

	/**
	 * Returns all the users of the provided role.
	 * 
	 * @param roleName
	 * @return all the users for the provided role. The return array is empty if
	 *         there are no users.
	 */
	RaxaUser[] getUsersWithRole(String roleName);

}
