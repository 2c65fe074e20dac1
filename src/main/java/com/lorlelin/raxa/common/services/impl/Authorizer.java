/*
 * Grants authorization for every secured method: authorize returns true without reading its
 * argument, and checkAuthorized returns without throwing.
 */
package com.lorlelin.raxa.common.services.impl;

import com.lorlelin.raxa.common.services.SecuredMethod;

public class Authorizer {

	public boolean authorize(SecuredMethod method) {
		return true;
	}

	public void checkAuthorized(SecuredMethod method) {

	}
}
