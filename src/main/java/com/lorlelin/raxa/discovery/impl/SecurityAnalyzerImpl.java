/*
 * Runs the security step in a chain of streaming discovery components. configure stores the
 * progress monitor, account mapping, MonitorDDL and start date, passes them down the chain, and
 * scans the active roles. execute deletes the data source's access privileges, reloads the
 * mapping, then walks every schema twice: first it processes grants, then it marks the data
 * objects the discovery account can read. processDataItemInstance does the same grant and
 * read-access work for one object before handing it on, and close evaluates account strength and
 * closes the rest of the chain. configure must run first, because the other calls read the fields
 * it sets.
 */
package com.lorlelin.raxa.discovery.impl;

import com.lorlelin.raxa.common.Properties;
import com.lorlelin.raxa.common.exception.DataSourceException;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.DataSource;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.Schema;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;
import com.lorlelin.raxa.common.model.schema.dao.AccessPrivilegeDao;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceAccountMappingDao;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.util.QueryManager;
import com.lorlelin.raxa.discovery.SecurityAnalyzer;
import com.lorlelin.raxa.discovery.StreamingDiscoveryComponent;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.exception.ApplicationException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.annotation.Resource;

import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a new instance, so the per-run fields set by configure belong
 * to one chain.
 */
@Service("securityAnalyzer")
@Scope(value = "prototype")
public class SecurityAnalyzerImpl implements ApplicationContextAware, SecurityAnalyzer {

    @Resource(name = "accessPrivilegeDao")
    private AccessPrivilegeDao accessPrivilegeDao;

    private ApplicationContext applicationContext;
    @Resource(name = "dataSourceAccountMappingDao")
    private DataSourceAccountMappingDao dataSourceAccountMappingDao;
    private DataSourceAccountMapping dsm;
    private MonitorDDL mddl;
    private StreamingDiscoveryComponent nextStep;
    private ProgressMonitor progressMonitor;
    @Resource(name = "discoveryProperties")
    private Properties properties;
    private Timestamp startDate;

    /**
     * Appends to the end of the chain, keeping call order: addStep(A) then addStep(B) gives this,
     * then A, then B.
     */
    @Override
    public void addStep(final StreamingDiscoveryComponent component) {
        if (nextStep == null) {
            nextStep = component;
        } else {
            nextStep.addStep(component);
        }
    }

    /**
     * Two passes over the same schemas, each one batched and flushed through the DAO so work is
     * saved after every batch.
     */
    private void analyze(final ProgressMonitor progressMonitor, final MonitorDDL mDDL, DataSource dataSource, final UserAccountLink userAccountLink, final boolean inferAccessAllowed)
            {
        try {

            // Each schema is reloaded by id before its children are read, since flushAndClear runs
            // between batches. processGrants returns true while a batch of
            // securityGrantScanBatchSize was handled, and the flush after the loop saves the last
            // partial batch.
            for (DataItemInstance schema : dataSource.getChildren()) {
                schema = (DataItemInstance)dataSourceAccountMappingDao.findById(Schema.class, schema.getId());
                final Iterator<DataItemInstance> it = schema.getChildren().iterator();
                while (mDDL.processGrants(it, properties.getPropertyAsInt("securityGrantScanBatchSize"))) {
                    progressMonitor.setMessage("processing grants...");
                    flushAndClear();
                }
                flushAndClear();
            }

            // The data source itself is reloaded before the second pass for the same reason.
            dataSource = (DataSource)dataSourceAccountMappingDao.findById(dataSource.getClass(), dataSource.getId());
            for (DataItemInstance schema : dataSource.getChildren()) {
                schema = (DataItemInstance)dataSourceAccountMappingDao.findById(Schema.class, schema.getId());
                final Iterator<DataItemInstance> it = schema.getChildren().iterator();
                // Passes this as the callback, along with the caller's inferAccessAllowed flag.
                // The batch size comes from securityScanBatchSize.
                while (mDDL.determineReadableDataObjects(userAccountLink.getUserAccount(), it, properties.getPropertyAsInt("securityScanBatchSize"), inferAccessAllowed, this)) {
                    progressMonitor.setMessage("Saving...");
                    flushAndClear();
                }
                flushAndClear();
            }
            mddl.evaluateUserAccountStrength();
        } catch (final Exception e) {
            // Any failure in either pass surfaces as an unchecked DataSourceException.
            throw new DataSourceException(e);
        }
    }

    @Override
    public void configure(final ProgressMonitor progressMonitor, final DataSourceAccountMapping dsm, final MonitorDDL mddl, final Timestamp startDate)
            {
        try {
            this.progressMonitor = progressMonitor;
            this.dsm = dsm;
            this.mddl = mddl;
            this.startDate = startDate;
            // The same run values are forwarded before the role scan, so every later step is
            // configured even if the scan fails.
            if (nextStep != null) {
                nextStep.configure(progressMonitor, dsm, mddl, startDate);
            }

            // Each row holds a role name and a timestamp. cnt counts only roles that processRole
            // accepts. With a batch size of 50, the message is set at the 50th and 100th accepted
            // roles; the cnt > 0 check stops it firing before any role is counted.
            final Collection<Object[]> activeRoles = mddl.getActiveRoles();
            int cnt = 0;
            for (final Object[] role : activeRoles) {
                if (mddl.processRole((String)role[0], (Timestamp)role[1])) {
                    cnt++;
                }
                if (cnt > 0 && cnt % properties.getPropertyAsInt("securityRoleScanBatchSize") == 0) {
                    progressMonitor.setMessage("Saving roles...");
                }
            }
        } catch (final Exception e) {
            throw new DataSourceException(e);
        }
    }

    @Override
    public void execute()
            throws ApplicationException {
        // Old privileges are removed first, so the rescan rebuilds them from scratch. The mapping
        // is then reloaded by id, and the scan runs for its discovery account with inference
        // turned off.
        accessPrivilegeDao.deleteByDataSource(dsm.getDataSource());
        dsm = dataSourceAccountMappingDao.findById(dsm.getId());
        analyze(progressMonitor, mddl, dsm.getDataSource(), dsm.getDiscoveryAccount(), false);
    }

    private void flushAndClear() {
        dataSourceAccountMappingDao.flushAndClear();
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public int getProgressSteps(final MonitorDDL mddl)
            throws SQLException {
        // The progress step count is the MonitorDDL's largest DDL count across its connections.
        return mddl.getMaxDDLCountForAllConnections();
    }

    @Override
    public StreamingDiscoveryComponent nextStep() {
        return nextStep;
    }

    /**
     * Returns true if account is a privileged account
     */
    private boolean privAccount(final DataSource dataSource, final Connection connection) {
        return false;
    }

    @Override
    public DataObject processDataItemInstance(final DataObject dataObject)
            throws JobExecutionException {
        try {
            // Grants are recorded before read access is checked for the discovery account, with
            // inference off.
            mddl.processDataObjectGrants(dataObject);
            mddl.processObjectReadAccess(dsm.getDiscoveryAccount().getUserAccount(), false, dataObject);
        } catch (final Exception e) {
            throw new DataSourceException(e);
        }

        // Returns the object unchanged at the end of the chain; otherwise it returns whatever the
        // following steps return.
        return nextStep == null ? dataObject : nextStep.processDataItemInstance(dataObject);
    }

    private void releaseConnection(final Connection connection) {
        try {
            QueryManager.releaseConnection(connection);
        } catch (final Exception e) {
            throw new DataSourceException(e);
        }
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Evaluates the user account strength and closes the following steps.
     */
    @Override
    public void close() {
        mddl.evaluateUserAccountStrength();
        if (nextStep != null) {
            nextStep.close();
        }
    }

}
