/*
 * JPA entity DATA_MONITOR that ties a RaxaMonitor to a data source. Under RaxaMonitor's joined
 * inheritance its own table holds the account-mapping key. Its findByDataSourceId query reaches
 * the data source through that mapping, and RaxaMonitor's non-data-source query leaves these rows
 * out.
 */
package com.lorlelin.raxa.monitoring.model;

import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.util.StringUtil;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.apache.commons.lang.builder.CompareToBuilder;

@NamedQueries({
        @NamedQuery(name = "findByDataSourceId",
                query = "SELECT r FROM DATA_MONITOR r WHERE r.dataSourceAccountMapping.dataSource.id = :dataSourceId")
})
@Entity(name = "DATA_MONITOR")
public class DataMonitor extends RaxaMonitor {
    /**
     * This class represents a monitor on a Data source
     */

    private static final long serialVersionUID = 1L;
    // Nullable, so a DataMonitor can exist without a mapping; the path navigation in
    // findByDataSourceId needs a mapping, so such rows never match it.
    @ManyToOne
    @JoinColumn(name = "DATA_SRC_ACCT_MAP_PK", nullable = true)
    private DataSourceAccountMapping dataSourceAccountMapping;

    // TODO @EnumerateEmails
    // TODO @ManyToMany Set<Logins>

    public DataSourceAccountMapping getDataSourceAccountMapping() {
        return dataSourceAccountMapping;
    }

    public void setDataSourceAccountMapping(DataSourceAccountMapping dataSourceAccountMapping) {
        this.dataSourceAccountMapping = dataSourceAccountMapping;
    }

    @Override
    public String toString() {
        return StringUtil.stringValOfObject(this);
    }

    // Delegates to the commons-lang reflection comparison, which compares the two objects field by
    // field and returns the first non-zero difference.
    @Override
    public int compareTo(Object obj) {
        return CompareToBuilder.reflectionCompare(this, obj);

    }
}
