/*
 * A scored object that also evaluates lifecycle changes and logs security events.
 */
package com.lorlelin.raxa.common;

public interface SecurityScan extends SecurityScore {
	void evaluateChanges(SecurityScore currentObject);
	void evaluateNewObject();
	void evaluateRemovedObject();
	void logSecurityEvent(SecurityEvent pEvent);
	SecurityEvent[] getSecurityEventLog();
}
