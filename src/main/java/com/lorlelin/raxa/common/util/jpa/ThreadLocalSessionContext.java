/*
 * Holds one static ThreadLocal, so each thread gets its own value slot.
 */
package com.lorlelin.raxa.common.util.jpa;

public class ThreadLocalSessionContext
{	
    private static final ThreadLocal context = new ThreadLocal();
}
