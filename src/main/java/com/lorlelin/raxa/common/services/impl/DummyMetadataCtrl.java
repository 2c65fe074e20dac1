/*
 * Answers MetadataCtrl authorization calls by passing each method straight to the Authorizer given
 * at construction. It keeps no other state.
 */
package com.lorlelin.raxa.common.services.impl;

import com.lorlelin.raxa.common.services.MetadataCtrl;
import com.lorlelin.raxa.common.services.SecuredMethod;

/**
 * Metadata controller that delegates authorization checks to an {@link Authorizer}.
 */
public final class DummyMetadataCtrl implements MetadataCtrl {
	private Authorizer authorizer;

	@Override
	public boolean isAuthorized(SecuredMethod method){
		return this.authorizer.authorize(method);
	}

	@Override
	public void checkAuthorized(SecuredMethod method) {
		this.authorizer.checkAuthorized(method);
	}

	public DummyMetadataCtrl(Authorizer auth) {
		this.authorizer = auth;
	}


	@Override
	public String toString() {
		// Reports only the runtime class name.
		return getClass().getName();
	}

}
