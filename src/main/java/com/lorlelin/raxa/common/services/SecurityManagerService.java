package com.lorlelin.raxa.common.services;

import com.lorlelin.raxa.common.model.schema.SecurityRole;
import com.lorlelin.raxa.common.security.DESEncrypter;
import com.lorlelin.raxa.common.security.SecurityObject;

import java.util.List;

/**
 * The Interface SecurityManager.
 */
public interface SecurityManagerService {

	/**
	 * Gets the security accounts.
	 * 
	 * @return the security accounts
	 */
	List getSecurityAccounts(String securityRoleObjId);

	/**
	 * Gets the security encrypter.
	 * 
	 * @return the security encrypter
	 */
	DESEncrypter getEncryptor();

	/**
	 * Gets the security object.
	 * 
	 * @param pSecurityObjId
	 *            account object id The security object id
	 * 
	 * @return the security object
	 */
	SecurityObject getSecurityObject(String pSecurityObjId);

	/** return the default security role for any agent. */
	SecurityRole getDefaultSecurityRole();

}
