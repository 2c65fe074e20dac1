package com.lorlelin.raxa.common.util;

/**
 * Marks an object that holds locks on pooled obfuscators (ResourcePool, PooledHashUtil).
 */
public interface LockOwner {
}
