/*
 * Defines the operations a per-database monitor offers discovery: connecting and checking
 * privileges, reading schemas, objects, columns, sizes, grants, roles and user accounts, tracking
 * DDL changes, and scanning columns for data patterns. MonitorFactory obtains implementations from
 * Spring by the bean name that the data source type supplies, passing the account mapping and
 * optionally a user account as constructor arguments. Several bulk methods take an Iterator of
 * DataItemInstance with a height argument and a ProcessDataObject callback, and return a boolean.
 * The nested Action enum expresses the continue and save decisions.
 */
package com.lorlelin.raxa.discovery.controller;

import com.lorlelin.raxa.common.model.schema.DataItemColumn;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.DataSource;
import com.lorlelin.raxa.common.model.schema.DataSourceFilter;
import com.lorlelin.raxa.common.model.schema.Schema;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;
import com.lorlelin.raxa.common.model.schema.security.UserAccount;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.services.MetricTypeService;
import com.lorlelin.raxa.discovery.ProcessDataObject;
import com.lorlelin.raxa.discovery.StreamingDiscoveryComponent;
import com.lorlelin.raxa.discovery.scanner.view.ColumnClassifier;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.quartz.JobExecutionException;

/**
 * This interface represents the objects that perform the raw analysis tasks. Most classes that
 * extend from this interface will be connecting to a database and running SQL queries.
 * 
 * 
 */
public interface MonitorDDL {

    /**
     * Enumeration for the different actions that can performed
     */
    public enum Action {

        /**
         * End is the only value for which both cont() and save() return false; Save saves and
         * stops, Continue goes on without saving, and SaveAndContinue does both.
         */
        Continue, End, Save, SaveAndContinue;

        /**
         * @return true if results should be continued
         */
        public boolean cont() {
            return this == Action.Continue || this == Action.SaveAndContinue;
        }

        /**
         * @return true if results should be saved
         */
        public boolean save() {
            return this == Action.SaveAndContinue || this == Action.Save;
        }

    }

    public boolean changesExist();

    public void close();

    /**
     * Takes the first StreamingDiscoveryComponent of a step chain, whose later steps are reached
     * through addStep and nextStep, together with the progress monitor and a start timestamp.
     */
    public void configure(ProgressMonitor progressMonitor, Timestamp fromTimeStamp, StreamingDiscoveryComponent firstStep);

    /**
     * The ProcessDataObject callback taken here and by the iterator-based getObjectSizes and
     * getSchemaChanges has one method, processDataItemInstance, which takes and returns a
     * DataObject and may throw JobExecutionException.
     */
    public boolean determineReadableDataObjects(UserAccount userAccount, Iterator<DataItemInstance> objIter, int height,
            boolean isInferred, ProcessDataObject processDataOperation);

    public Class getColumnDataTypeAsClass(DataItemColumn column);

    public boolean getDDLChanged();

    public int getDDLCountForAllConnections() throws SQLException;

    public List<DataSourceFilter> getFilters(Connection connection, List<DataSourceFilter> filterItemsList) throws SQLException;

    public Timestamp getLastChangeTimestamp();

    public int getMaxDDLCountForAllConnections() throws SQLException;

    public MetricTypeService getMetricTypeSvc();

    abstract public void getObjectColumns(DataObject obj);

    abstract public void getObjectColumnsDirect(DataObject obj);

    /**
     * There are two getObjectSizes overloads: this one works on a single object and returns a
     * DataObject, while the other works over an iterator with a height argument and returns a
     * boolean.
     */
    abstract public DataObject getObjectSizes(DataObject obj);

    /**
     * The data object could have changes from a scanned time to now
     * 
     * @param objIter
     * @param height
     * @param processDataOperation
     * @return
     */
    public boolean getObjectSizes(Iterator<DataItemInstance> objIter, int height, ProcessDataObject processDataOperation);

    /**
     * This is use for a user access lookup based on name
     * 
     * @param name
     * @return
     */
    public long getPrivilegeID(String name);

    public int getProgressFactor();

    public ProgressMonitor getProgressMonitor();

    public int getRoleCount() throws SQLException;

    public void getSchemaChanges(int height, ProcessDataObject processDataOperation);

    public java.util.List<DataItemInstance> getSchemaObjectsDirect(Schema schema);

    public java.util.List<DataItemInstance> getSchemasDirect(DataSource datasource);

    public boolean isDBA();

    /**
     * isReadable and isWritable are declared to throw any Exception, so callers must catch checked
     * exceptions broadly.
     */
    public boolean isReadable(DataObject objectToRead) throws Exception;

    public boolean isUserNameCaseSensitive();

    public boolean isWritable(DataObject objectToWrite) throws Exception;

    public void markObjectsAsScanned();

    public void processDataObjectGrants(DataObject obj) throws SQLException, JobExecutionException, InterruptedException;

    public boolean processGrants(Iterator<DataItemInstance> objIter, int height) throws SQLException, JobExecutionException, InterruptedException;

    public void processObjectReadAccess(UserAccount effectivePermission, boolean isInferred, DataObject objectToRead) throws InterruptedException, JobExecutionException;

    public boolean processRole(String role, Timestamp cutOffTime) throws JobExecutionException, SQLException, InterruptedException;

    public void scanObjectForDataPatterns(DataObject obj, Collection<ColumnClassifier> columnCandidates) throws SQLException;

    public boolean scanRequired();

    public void setProgressMonitor(ProgressMonitor progressMonitor);

    /**
     * connect and checkDiscoveryPrivileges are likewise declared with a bare Exception rather than
     * SQLException.
     */
    public boolean connect()  throws Exception;
    
    public Collection<Object[]> getActiveRoles() throws SQLException;
    
    public void checkDiscoveryPrivileges(Connection discoveryConnection) throws Exception;
    
    /**
     * Use for manual calls to the database
     */
    public List<UserAccountLink> getUserAccountsDirect();
    
    public void evaluateUserAccountStrength();
    

}
