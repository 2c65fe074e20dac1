/*
 * Declares no members; implementers need only AuthorizationMgr's two authorization checks.
 */
package com.lorlelin.raxa.common.services;

public interface MetadataStore extends AuthorizationMgr {

}
