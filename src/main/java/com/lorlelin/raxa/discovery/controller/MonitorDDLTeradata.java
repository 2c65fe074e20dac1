/*
 * Teradata variant of the JDBC monitor, registered as the Spring prototype bean monitorDDLTera,
 * configured from monitorTeradata.xml, and the base class of MonitorDDLTdatJdbc. It offers two
 * object-size estimates. One runs the DBOBJECT_SIZE_BY_EXPLAIN query and pulls a row count out of
 * the plan text with a regular expression. The other takes the largest value returned by the
 * TABLE_SIZE_EST query. Both parse numbers with a US-locale NumberFormat and return null when no
 * size is found.
 */
package com.lorlelin.raxa.discovery.controller;

import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.DatabaseObjectType;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.QueryManager;
import com.lorlelin.raxa.common.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("monitorDDLTera")
@Scope("prototype")
public class MonitorDDLTeradata extends MonitorJDBCDDL {

    public MonitorDDLTeradata(DataSourceAccountMapping DataSourceAccountMapping, UserAccountLink UserAccountLink)
            throws Exception {
        super(DataSourceAccountMapping, UserAccountLink);
    }

    public MonitorDDLTeradata(DataSourceAccountMapping DataSourceAccountMapping) throws Exception {
        super(DataSourceAccountMapping);
    }

    /**
     * The US locale treats commas as grouping separators, so "1,234" parses to 1234.
     */
    private final NumberFormat nf = NumberFormat.getInstance(Locale.US);
    /**
     * Compiled lazily on the first explain lookup and reused afterwards.
     */
    private Pattern regularExpressPattern = null;
    /**
     * Matches the words to be, one space, a number that starts with 1-9 followed by up to twelve
     * digits or commas, one space, then rows. In "estimated to be 12,345 rows" the match is "to be
     * 12,345 rows", and a count of 0 never matches.
     */
    final static String EXPLAIN_SEARCH = "\\bto be\\b\\s[1-9][0-9\\,]{0,12}\\s\\brows\\b";
    final static String EXP_PRE_WORD = "to be";
    final static String EXP_POST_WORD = "rows";

    /**
     * Unlike the other constructors, this one passes no arguments, so the superclass no-argument
     * constructor runs.
     */
    public MonitorDDLTeradata() throws Exception {
    }

    @Override
    protected Long getObjectSizeFromExplain() throws SQLException {
        Long res = null;
        ResultSet rs = null;
        String resTxt = null;
        // Macros get no explain-based size; null is returned before any statement is created.
        if (getCurrentContext().getObjectType() == DatabaseObjectType.MACRO ) {
            return null;
        }
        Statement s = this.getConnection().createStatement();
        if ( regularExpressPattern == null ) {
            regularExpressPattern = Pattern.compile(EXPLAIN_SEARCH);
        }
        try {
            rs = QueryManager.executeQuery(s, this.getStatementSQL(com.lorlelin.raxa.discovery.model.QueryType.DBOBJECT_SIZE_BY_EXPLAIN));
            Matcher m = null;
            String tmp = null;
            while (rs.next()) {
                tmp = StringUtil.trim(rs.getString(this.getFieldPos(com.lorlelin.raxa.discovery.model.QueryType.DBOBJECT_SIZE_BY_EXPLAIN,
                        QueryColumn.VOLUME)));
                // One Matcher is created for the first row and reset onto the trimmed text of each
                // later row.
                m = (m == null) ? regularExpressPattern.matcher(tmp) : m.reset(tmp);
                // Each matching row overwrites resTxt, so the last row with a match supplies the
                // size.
                if (m.find()) {
                    resTxt = m.group();
                }
            }

        } catch (SQLException e) {
            // After logging, the error is recorded on the current context, and parsing continues
            // with any match found before the failure.
            LoggingService.logStackTrace(logger, e);
            getCurrentContext().addQueryFailure(s.getConnection(), com.lorlelin.raxa.discovery.model.QueryType.DBOBJECT_SIZE_BY_EXPLAIN, e.toString());
        } finally {
            QueryManager.releaseResultSet(rs);
            QueryManager.releaseStatement(s);
        }
        // Removing the two phrase words and trimming leaves only the number: "to be 12,345 rows"
        // becomes "12,345", which parses to 12345. A ParseException is logged, and null is
        // returned.
        if ( resTxt != null ) {
            resTxt = resTxt.replace(EXP_PRE_WORD, "");
            resTxt = resTxt.replace(EXP_POST_WORD, "");
            try {
                res = nf.parse(resTxt.trim()).longValue();
            } catch (ParseException e) {
                LoggingService.logStackTrace(logger, e);
            }
        }
        return res;
    }

    @Override
    protected Long getObjectSizeFromStats() {
        Statement s = null;
        ResultSet rs = null;
        Long res = null;
        try {
            // Only tables get statistics-based sizes; other object types return null without a
            // query.
            if (getCurrentContext().getObjectType() != DatabaseObjectType.TABLE) {
                return null;
            }
            s = this.getConnection().createStatement();
            rs = QueryManager.executeQuery(s, this.getStatementSQL(com.lorlelin.raxa.discovery.model.QueryType.TABLE_SIZE_EST));
            // tmp starts at 0 and res is set only on a strictly larger value, so the result is the
            // largest positive VOLUME across rows. For example, rows "950" and "1,200" give 1200,
            // while zero or null values give null. Values that fail to parse are logged and
            // skipped.
            long tmp = 0;
            while (rs.next()) {
                Object o = rs.getObject(this.getFieldPos(com.lorlelin.raxa.discovery.model.QueryType.TABLE_SIZE_EST, QueryColumn.VOLUME));
                if (o != null) {
                    try {
                        o = nf.parse(o.toString().trim());
                        long val = ((Number) o).longValue();
                        if (val > tmp) {
                            tmp = val;
                            res = val;
                        }
                    } catch (ParseException e) {
                        LoggingService.logStackTrace(logger, e);
                    }
                }
            }
            if ( res == null ) {
                return null;
            }
            return res;
        } catch (SQLException e) {
            // SQL error code 3624 is dropped without logging, and any other SQLException is
            // logged; both cases end by returning null.
            if (e.getErrorCode() == 3624) {
                // error code 3624 is silently ignored
            } else {
                LoggingService.logStackTrace(logger, e);
            }
        } finally {
            QueryManager.releaseResultSet(rs);
            QueryManager.releaseStatement(s);
        }
        return null;
    }

    @Override
    protected String getConfigPath() {
        return "/com/lorlelin/raxa/discovery/controller/monitorTeradata.xml";
    }

    @Override
    protected String getDataScanColumns() {
        // No data-scan column list is built for Teradata, so callers receive null.
        return null;
    }

    @Override
    protected UserAccountLink.PasswordStrength testPasswordStrength(byte[] password) {
        // Every password is rated INVALID without reading the bytes.
        return UserAccountLink.PasswordStrength.INVALID;
    }

}
