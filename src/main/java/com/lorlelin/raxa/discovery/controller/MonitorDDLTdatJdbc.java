/*
 * Registers the Spring prototype bean monitorDDLTdatJdbc, which keeps all Teradata monitor
 * behavior unchanged; its constructors only forward to the matching MonitorDDLTeradata
 * constructors.
 */
package com.lorlelin.raxa.discovery.controller;

import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope means each getBean call, such as those in MonitorFactory, receives its own
 * instance built with the given constructor arguments.
 */
@Service("monitorDDLTdatJdbc")
@Scope("prototype")
public class MonitorDDLTdatJdbc extends MonitorDDLTeradata {

    public MonitorDDLTdatJdbc(DataSourceAccountMapping DataSourceAccountMapping, UserAccountLink UserAccountLink)
            throws Exception {
        super(DataSourceAccountMapping, UserAccountLink);
    }

    public MonitorDDLTdatJdbc(DataSourceAccountMapping DataSourceAccountMapping) throws Exception {
        super(DataSourceAccountMapping);
    }

    public MonitorDDLTdatJdbc() throws Exception {
        super();
    }

}
