package com.lorlelin.raxa.discovery.controller;

import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;

import org.springframework.context.ApplicationContext;

/**
 * Factory to create the monitor. Uses spring to lookup the monitor
 * 
 * 
 */
public class MonitorFactory {
    /**
     * Return an new instance of the monitor given a spring application context
     * and database connection.
     * 
     * @param applicationContext
     *            - spring application connection
     * @param DataSourceAccountMapping
     *            - database connection
     * @return - the monitor
     */
    public static MonitorDDL newInstance(ApplicationContext applicationContext,
            DataSourceAccountMapping DataSourceAccountMapping) {
        // The bean name comes from the data source type. getBean passes the args array to the
        // matching constructor of a prototype bean, so every call yields a new monitor.
        return (MonitorDDL) applicationContext.getBean(DataSourceAccountMapping.getDataSourceType().getDDLMonitorName(),
                new Object[] { DataSourceAccountMapping });
    }

    /**
     * Return an new instance of the monitor given a spring application context
     * and database connection.
     * 
     * @param applicationContext
     *            - spring application connection
     * @param DataSourceAccountMapping
     *            - database connection
     * @param UserAccountLink
     *            - user account
     * @return - the monitor
     */
    public static MonitorDDL newInstance(ApplicationContext applicationContext,
            DataSourceAccountMapping DataSourceAccountMapping, UserAccountLink UserAccountLink) {
        // Same lookup, but the two-argument constructor also receives the user account.
        return (MonitorDDL) applicationContext.getBean(DataSourceAccountMapping.getDataSourceType().getDDLMonitorName(),
                new Object[] { DataSourceAccountMapping, UserAccountLink });
    }
}
