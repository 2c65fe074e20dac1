/*
 * Lists the operations that AuthorizationMgr's isAuthorized and checkAuthorized accept as the
 * method being checked.
 */
package com.lorlelin.raxa.common.services;

public enum SecuredMethod {
    createDefaultSchedule, getSchedules, createSchedule, getDefaultSchedule, getScheduledTasks, startScheduler, stopScheduler, getDataSourceAccountMapping,

    getDefaultSecurityRole, getDataSources,

    getMetricType, getMetricTypes,

}
