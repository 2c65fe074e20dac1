package com.lorlelin.raxa.common.services;

/**
 * Checks are made against the current Principal, and the methods that can be checked are listed in
 * SecuredMethod.
 */
public interface AuthorizationMgr {

    /**
     * @param meth
     * @return true if current Principal is authorized to run method <code>meth</code>
     */
    boolean isAuthorized(SecuredMethod meth);

    /**
     * Checks if current Principal is authorized to run method <code>meth</code>.
     * 
     * @param meth
     */
    void checkAuthorized(SecuredMethod meth);
}
