/*
 * JPA base entity RAXA_MONITOR for every monitor: it holds the monitor and filter types, the
 * filter value, the alert address and a unique name, plus the monitoring and notifier events it
 * cascades to. Joined inheritance puts subclass fields, such as DataMonitor's account mapping, in
 * their own tables keyed by this id. Its named queries back RaxaMonitorDaoImpl, which finds
 * monitors by name, by Table-filtered data object, or as non-data-source monitors.
 */
package com.lorlelin.raxa.monitoring.model;

import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.StringUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.commons.lang.builder.CompareToBuilder;

@Entity(name = "RAXA_MONITOR")
@Inheritance(strategy = InheritanceType.JOINED)
@Table(uniqueConstraints = {@UniqueConstraint(columnNames = "name")})
@NamedQueries(
        {
                @NamedQuery(
                        name = "findAllMonitors",
                        query = "SELECT r FROM RAXA_MONITOR r"
                ),
                @NamedQuery(
                        name = "findByMonitorName",
                        query = "SELECT r FROM RAXA_MONITOR r WHERE r.name=:name"
                ),

                // TODO Sloppy query.
                @NamedQuery(
                        name = "findByDataObject",
                        query = "SELECT r FROM RAXA_MONITOR r "
                                + "WHERE r.monitorType=com.lorlelin.raxa.monitoring.model.MonitorType.TableVisibility " +
                                "AND r.filterType=com.lorlelin.raxa.monitoring.model.FilterType.Table " +
                                "AND r.filterValue = :dataObjectName"
                ),
                @NamedQuery(
                        name = "findNonDataSourceMonitors",
                        query = "SELECT r FROM RAXA_MONITOR r WHERE r.filterType != :filterType "
                                + "AND r.id NOT IN (SELECT d.id FROM DATA_MONITOR d)"
                )
        })
public class RaxaMonitor {

    @Transient
    private Logger logger = LoggingService.getLogger(RaxaMonitor.class);

    // Sequence-generated key stored as RAXA_MONITOR_PK; notifier events join back to this column.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column(name = "RAXA_MONITOR_PK")
    private Integer id;

    private int version;

    // Stored as the constant's position, so monitorType and filterType values change meaning if
    // MonitorType or FilterType constants are reordered or new ones are inserted before existing
    // ones.
    @Enumerated(EnumType.ORDINAL)
    @Column(nullable = false)
    private MonitorType monitorType;

    @Enumerated(EnumType.ORDINAL)
    @Column(nullable = false)
    private FilterType filterType;

    // MonitoringEvent owns this link through its raxaMonitor field, so adding an event here
    // persists the association only if that field is set too. Every operation, removal included,
    // cascades to the events, which load with the monitor. The field starts null until it is set
    // or loaded.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "raxaMonitor")
    private Set<MonitoringEvent> associatedMonitoringEvents;

    // The reminders mailed for this monitor; the monitor owns the link.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "RAXA_MONITOR_REF", referencedColumnName = "RAXA_MONITOR_PK")
    private Set<MonitorNotifierEvent> associatedNotifierEvents = new HashSet<MonitorNotifierEvent>();

    // Returns the live set, empty for a new monitor; entries added here are saved and removed with
    // the monitor through the cascade.
    public Set<MonitorNotifierEvent> getAssociatedNotifierEvents() {
        return associatedNotifierEvents;
    }

    // For Table-filtered monitors this is the data object name that findByDataObject matches.
    @Column(nullable = false)
    private String filterValue;
    @Column(nullable = false)
    private String alertEmail;

    @Column(nullable = false)
    private String name;

    // Orders by comparing all fields reflectively through commons-lang and returning the first
    // difference found.
    public int compareTo(Object obj) {
        return CompareToBuilder.reflectionCompare(this, obj);
    }

    public String getAlertEmail() {
        return alertEmail;
    }

    public Set<MonitoringEvent> getAssociatedMonitoringEvents() {
        return associatedMonitoringEvents;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public Integer getId() {
        return id;
    }

    public MonitorType getMonitorType() {
        return monitorType;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public void setAlertEmail(String alertEmail) {
        this.alertEmail = alertEmail;
    }

    public void setAssociatedMonitoringEvents(
            Set<MonitoringEvent> associatedMonitoringEvents) {
        this.associatedMonitoringEvents = associatedMonitoringEvents;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMonitorType(MonitorType monitorType) {
        this.monitorType = monitorType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return StringUtil.stringValOfObject(this);
    }

}
