/*
 * Oracle variant of the JDBC monitor, registered as the Spring prototype bean monitorDDLOracle and
 * configured from monitorOracle.xml; prototype scope gives each lookup a new instance. It
 * estimates an object's size by calling the DBOBJECT_SIZE_BY_EXPLAIN statement and reading the
 * VOLUME column from a returned ref cursor. It also builds the aggregate column list used for
 * data-pattern scans, and it rates every password as INVALID.
 */
package com.lorlelin.raxa.discovery.controller;

import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;
import com.lorlelin.raxa.common.util.QueryManager;
import com.lorlelin.raxa.discovery.model.DataPattern;
import com.lorlelin.raxa.discovery.scanner.view.ColumnClassifier;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("monitorDDLOracle")
@Scope("prototype")
public class MonitorDDLOracle extends MonitorJDBCDDL {

    /**
     * Holds the latest explain id; setExplainId refreshes it from the current millisecond clock at
     * the start of each explain-based size lookup.
     */
    private String _expId;

    public MonitorDDLOracle() throws Exception {
        super();
    }

    public MonitorDDLOracle(DataSourceAccountMapping DataSourceAccountMapping, UserAccountLink UserAccountLink)
            throws Exception {
        super(DataSourceAccountMapping, UserAccountLink);
    }

    private String getExplainId() {
        return _expId;
    }

    public MonitorDDLOracle(DataSourceAccountMapping DataSourceAccountMapping) throws Exception {
        super(DataSourceAccountMapping);
    }

    @Override
    protected Long getObjectSizeFromExplain() throws SQLException {
        setExplainId();
        CallableStatement cs = this.getConnection().prepareCall(
                this.getStatementSQL(com.lorlelin.raxa.discovery.model.QueryType.DBOBJECT_SIZE_BY_EXPLAIN));
        this.setQueryFields(cs, com.lorlelin.raxa.discovery.model.QueryType.DBOBJECT_SIZE_BY_EXPLAIN);
        // Parameter 2 is registered as an Oracle ref cursor, and getCursor(2) reads the rows it
        // returns once execute has run.
        cs.registerOutParameter(2, OracleTypes.CURSOR);
        ResultSet rs = null;
        try {
            cs.execute();
            rs = ((OracleCallableStatement) cs).getCursor(2);
            boolean first = true;
            // The VOLUME value of the first row is returned at once; an empty cursor falls through
            // to null.
            while (rs.next()) {
                if ( first ) {
                    first = false;
                }
                return rs.getLong(this.getFieldPos(com.lorlelin.raxa.discovery.model.QueryType.DBOBJECT_SIZE_BY_EXPLAIN, QueryColumn.VOLUME));
            }
            return null;
        } catch (SQLException e) {
            // The failure is logged at fine level and recorded on the current context against this
            // query type, and the size is reported as null instead of being thrown.
            logger.fine(e.toString());
            getCurrentContext().addQueryFailure(cs.getConnection(), com.lorlelin.raxa.discovery.model.QueryType.DBOBJECT_SIZE_BY_EXPLAIN, e.toString());
            return null;
            }finally {
            // The cursor and statement are released on every path, including the early return from
            // inside the loop.
            QueryManager.releaseResultSet(rs);
            QueryManager.releaseStatement(cs);
            }
    }

    private void setExplainId() {
        _expId = Long.toString(System.currentTimeMillis());
    }

    @Override
    protected String getDataScanColumns() {
        // The scan-column map is rebuilt from scratch on each call. The list starts with count(*)
        // as cnt, and each pending pattern of each current column classifier adds one sum(case
        // ...) term. Each alias is C plus the map size before insertion, and positions count up
        // from 1: two pending patterns give terms aliased C0 and C1 at positions 1 and 2.
        getScanColMap().clear();
        String sql = "count(*) as cnt";
        int position = 1;
        for (ColumnClassifier classifier : getCurrentColumnViews()) {
            // create a field metric
            for (DataPattern p : classifier.getPendingDataPatterns()) {
                String colName = new StringBuilder("C").append(getScanColMap().size()).toString();
                addColumnToScanColMap(colName, position++, classifier, p);
                sql += ",sum(case when REGEXP_LIKE(" + classifier.getObject().getName() + ",'.*@.*') then 1 else 0 end) as " + colName;
            }
        }
        return sql;
    }

    @Override
    protected String getConfigPath() {
        return "/com/lorlelin/raxa/discovery/controller/monitorOracle.xml";
    }

    @Override
    protected UserAccountLink.PasswordStrength testPasswordStrength(byte[] password) {
        // Every password is rated INVALID; the bytes are not examined.
        return UserAccountLink.PasswordStrength.INVALID;
    }

}
