/*
 * Offers static, synchronized getters for the controller services, but every one of them throws
 * UnsupportedOperationException, so none returns a service. The class is final, so it cannot be
 * subclassed to change this.
 */
package com.lorlelin.raxa.common.services;

import com.lorlelin.raxa.common.services.impl.Authorizer;

public final class MetadataFactory {
	private static Authorizer getAuthorizer() {
		return new Authorizer();
	}

	public static synchronized ServiceCtrl getServiceCtrl() {

		throw new UnsupportedOperationException();
	}

	public static synchronized AnalyticalCtrl getAnalyticsCtrl() {
		throw new UnsupportedOperationException();

	}

	public static synchronized com.lorlelin.raxa.common.services.SecurityManagerService getSecurityCtrl() {
		throw new UnsupportedOperationException();
	}

	public static synchronized MetadataCtrl getMetadataCtrl() {
		throw new UnsupportedOperationException();
	}

	public static synchronized SchedulerManagerService getSchedulerCtrl() {
		throw new UnsupportedOperationException();
	}

}
