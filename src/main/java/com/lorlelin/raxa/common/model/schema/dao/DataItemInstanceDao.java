/*
 * Declares storage operations for DataItemInstance: save, refresh, update, delete, flush, lookup
 * by id or by parent id and name, and a query for data objects with access rights under a data
 * source id.
 */
package com.lorlelin.raxa.common.model.schema.dao;

import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataObject;

import java.util.List;

public interface DataItemInstanceDao {

    void save(DataItemInstance dataItemInstance);

    void refresh( DataItemInstance tobeRefreshed );

    DataItemInstance update( DataItemInstance dataIinstance );

    void delete(DataItemInstance dataItemInstance);

    List<DataObject> getDataObjectWithAccessRightByDataSource(Integer dataSourceId);

    DataItemInstance findById( Integer id );

    DataItemInstance getByNameAndParent( int parentId, String name );

    void flush();

}
