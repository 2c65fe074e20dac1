/*
 * JPA entity OBJ_VIS_MONITOR that implements Storable with a sequence-generated id, a version
 * number and one DataItemInstance. It declares two named queries, one fetching a row by id and one
 * fetching all rows. It stands apart from the RaxaMonitor hierarchy, so the monitor DAO's queries
 * never return it.
 */
package com.lorlelin.raxa.monitoring.model;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;

@Entity(name = "OBJ_VIS_MONITOR")
@NamedQueries(
        {
                // Named query names share one namespace across the persistence unit, so the
                // generic names findById and findAll must not be declared again by another entity.
                @NamedQuery(
                        name = "findById",
                        query = "SELECT r FROM OBJ_VIS_MONITOR r WHERE r.id = :id"
                ),
                @NamedQuery(
                        name = "findAll",
                        query = "SELECT r FROM OBJ_VIS_MONITOR r"
                )
        })
public class ObjectVisibilityMonitor implements Storable {

    private static final long serialVersionUID = 1L;

    @Transient
    private final Logger logger = LoggingService.getLogger(ObjectVisibilityMonitor.class);

    // Drawn from a database sequence and written to the OVM_PK column.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column(name = "OVM_PK")
    private Integer id;

    private int version;
    private DataItemInstance dataItemInstance;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    public DataItemInstance getDataItemInstance() {
        return dataItemInstance;
    }

    public void setDataItemInstance(DataItemInstance dataItemInstance) {
        this.dataItemInstance = dataItemInstance;
    }
    // TODO Figure out a way to store a "hash OR of a bunch of objects"
    // TODO How is this monitor going to add its own parent?
}
