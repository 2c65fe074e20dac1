package com.lorlelin.raxa.common.model.schema.dao;

import com.lorlelin.raxa.common.model.schema.security.UserAccount;

import java.sql.Timestamp;
import java.util.List;

public interface UserAccountDao {


    /**
     * Delete target user.
     */
    void delete(UserAccount userAccount);

    /**
     * Find by ID
     */
    UserAccount findById(Integer id);

    /**
	 * Finds users created between the passed timestamps.
	 */
	List<UserAccount> findUsersCreatedBetween( Timestamp startTime, Timestamp endTime );

	/**
	 * Finds all users created since passed timestamp.
	 */
	List<UserAccount> findUsersCreatedSince( Timestamp since );
    
    /**
     * Retrieve all user accounts from data store.
     */
    List<UserAccount> getAll();

    /**
     * Retrieve user account by user name.
     */
    UserAccount getUserAccountByName(String userName);

    void save(UserAccount userAccount);
    
    UserAccount update(UserAccount userAccount);
}
