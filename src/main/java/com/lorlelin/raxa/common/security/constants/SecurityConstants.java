/*
 * Maps external IDs to security objects, creating and caching a placeholder user for any ID not
 * seen before. The default security role is always null.
 */
package com.lorlelin.raxa.common.security.constants;

import com.lorlelin.raxa.common.model.schema.SecurityRole;
import com.lorlelin.raxa.common.security.SecurityObject;
import com.lorlelin.raxa.common.security.SecurityUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SecurityConstants {

	static Map<String, SecurityObject> objects = Collections.synchronizedMap(new HashMap<String, SecurityObject>());

	public static SecurityRole getDefaultSecurityRole() {
		return null;
	}
	
	public static SecurityObject getSecurityObject(String secObjectExtId) {
		// The synchronized map locks on itself, so holding that lock makes the lookup and the put
		// one step. Two threads therefore cannot cache different objects for the same ID.
		synchronized (objects) {
			SecurityObject sec = objects.get(secObjectExtId);
			if (sec != null)
				return sec;
			else {
				// unknown ids get a cached placeholder user
				sec = new SecurityUser("Dummy", secObjectExtId);
				objects.put(secObjectExtId, sec);
				return sec;
			}
		}
	}
}
