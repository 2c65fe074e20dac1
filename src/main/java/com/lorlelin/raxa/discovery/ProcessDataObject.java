package com.lorlelin.raxa.discovery;

import com.lorlelin.raxa.common.model.schema.DataObject;

import org.quartz.JobExecutionException;

/**
 * This interface is used when iterating over and performing operations on set of database objects,
 * mostly used in with JDBC callbacks
 * 
 *
 */
public interface ProcessDataObject {
    /**
     * May return the given object or another one; failures raise JobExecutionException.
     */
    DataObject processDataItemInstance(DataObject dataObject) throws JobExecutionException;
}
