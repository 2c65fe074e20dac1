package com.lorlelin.raxa.common.services;

import com.lorlelin.raxa.common.model.Item;
import com.lorlelin.raxa.common.model.task.TaskDefinition;
import com.lorlelin.raxa.discovery.DiscoveryService;

import java.util.List;

/**
 * For all metadata changing methods on data sources.
 *
 */
public interface ServiceCtrl extends AuthorizationMgr {


    /**
     * @param objId
     *            The security object id
     */
    List<Item> getActiveServices(long objId);

    /**
     * Submits the given {@link TaskDefinition}.
     * 
     * @param taskDef
     *            The task definition
     */
    void submitTask(TaskDefinition taskDef);

    /**
     * @return the DiscoveryService required to perform service tasks
     */
    DiscoveryService getDiscoveryService();

}
