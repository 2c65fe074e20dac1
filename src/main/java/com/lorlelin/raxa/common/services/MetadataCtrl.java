package com.lorlelin.raxa.common.services;

/**
 * For methods that interact heavily with the metadata store.
 */
public interface MetadataCtrl extends MetadataStore {

}
