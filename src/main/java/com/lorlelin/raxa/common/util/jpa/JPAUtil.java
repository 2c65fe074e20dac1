/*
 * Holds a static id counter and an assignID method whose body is empty.
 */
package com.lorlelin.raxa.common.util.jpa;

import com.lorlelin.raxa.common.model.Storable;

public class JPAUtil {
	private static int id = 0;
	public static void assignID (final Storable obj) 
	{
	}
}
