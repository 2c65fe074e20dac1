package com.lorlelin.raxa.discovery.controller;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.exception.DataSourceException;
import com.lorlelin.raxa.common.exception.QueryColumnException;
import com.lorlelin.raxa.common.model.schema.DataItemColumn;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.DataSource;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.DataSourceFilter;
import com.lorlelin.raxa.common.model.schema.DatabaseObjectType;
import com.lorlelin.raxa.common.model.schema.LongMetric;
import com.lorlelin.raxa.common.model.schema.Schema;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;
import com.lorlelin.raxa.common.model.schema.security.AccessPrivilege;
import com.lorlelin.raxa.common.model.schema.security.GrantedPrivilege;
import com.lorlelin.raxa.common.model.schema.security.InferredPrivilege;
import com.lorlelin.raxa.common.model.schema.security.Member;
import com.lorlelin.raxa.common.model.schema.security.ObjectGrant;
import com.lorlelin.raxa.common.model.schema.security.Role;
import com.lorlelin.raxa.common.model.schema.security.RoleGrant;
import com.lorlelin.raxa.common.model.schema.security.UserAccount;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.services.JDBCTypeMap;
import com.lorlelin.raxa.common.services.MetricTypeService;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.QueryManager;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.common.util.db.JDBCHelper;
import com.lorlelin.raxa.discovery.ProcessDataObject;
import com.lorlelin.raxa.discovery.StreamingDiscoveryComponent;
import com.lorlelin.raxa.discovery.model.DataPattern;
import com.lorlelin.raxa.discovery.model.DataSourceType;
import com.lorlelin.raxa.discovery.model.QueryType;
import com.lorlelin.raxa.discovery.model.ScannerConstants;
import com.lorlelin.raxa.discovery.scanner.view.ColumnClassifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.annotation.Resource;

import org.quartz.JobExecutionException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The monitor of a database reached over JDBC. It connects as the mapping's discovery account (or
 * the account it is given), runs the SQL of its product's query file (getConfigPath), one query
 * element per QueryType:
 * 
 * <pre>
 * &lt;query type="DDL_CHANGES" columns="SCHEMA,OBJECT,..." params="SINCE"&gt;SELECT ...&lt;/query&gt;
 * </pre>
 * 
 * columns names the QueryColumn of each result column in order, params what each ? binds in order
 * (SCHEMA, OBJECT, SINCE, ROLE), and ${SCHEMA}/${OBJECT} in the text stand for the names of the
 * object being processed. It is the one writer of what a scan finds: schemas, objects and columns,
 * volumes, data pattern counts, roles, grants, user accounts and read access.
 */
public abstract class MonitorJDBCDDL implements MonitorDDL {

	/**
	 * The meaning of a result column or a bound parameter of a query.
	 */
	public enum QueryColumn {
		SCHEMA, OBJECT, OBJECT_TYPE, OWNER, CREATED, MODIFIED, COUNT, VOLUME, ROLE, GRANTEE, GRANTOR, GRANTED, USER, PASSWORD, TIMESTAMP, SINCE
	}

	private static class Query {
		String sql;
		List<QueryColumn> columns = new ArrayList<QueryColumn>();
		List<QueryColumn> params = new ArrayList<QueryColumn>();
	}

	private static class ScanColumn {
		final int position;
		final ColumnClassifier classifier;
		final DataPattern pattern;

		ScanColumn(int position, ColumnClassifier classifier, DataPattern pattern) {
			this.position = position;
			this.classifier = classifier;
			this.pattern = pattern;
		}
	}

	protected final Logger logger = LoggingService.getLogger(getClass());

	@Resource(name = "genericDao")
	private GenericDao genericDao;
	@Resource(name = "metricTypeService")
	private MetricTypeService metricTypeSvc;

	private Map<QueryType, Query> queries;
	private Connection connection;
	private DataSourceType dataSourceType;
	private String url, userName, password;
	private Integer dsmId, dataSourceId;
	private Timestamp lastCheckDate, lastChangeDate, since, startDate;
	private ProgressMonitor progressMonitor;
	private DataObject currentContext;
	private String currentRole;
	private Collection<ColumnClassifier> currentColumnViews;
	private final Map<String, ScanColumn> scanColMap = new LinkedHashMap<String, ScanColumn>();
	private final Set<String> roleNames = new HashSet<String>();
	private final List<Integer> scannedObjects = new ArrayList<Integer>();

	public MonitorJDBCDDL() throws Exception {
	}

	public MonitorJDBCDDL(DataSourceAccountMapping dsm) throws Exception {
		this(dsm, dsm.getDiscoveryAccount());
	}

	public MonitorJDBCDDL(DataSourceAccountMapping dsm, UserAccountLink account) throws Exception {
		dataSourceType = dsm.getDataSourceType();
		url = dsm.getURL();
		userName = account == null ? null : account.getName();
		password = account == null ? null : account.getPassword();
		dsmId = dsm.getId();
		dataSourceId = dsm.getDataSource().getId();
		lastCheckDate = dsm.getLastCheckDate();
		lastChangeDate = dsm.getLastChangeDate();
		since = lastChangeDate == null ? new Timestamp(0) : lastChangeDate;
		startDate = new Timestamp(System.currentTimeMillis());
	}

	protected abstract String getConfigPath();

	protected abstract Long getObjectSizeFromExplain() throws SQLException;

	protected abstract String getDataScanColumns();

	protected abstract UserAccountLink.PasswordStrength testPasswordStrength(byte[] pwdHash);

	protected Connection getConnection() throws SQLException {
		if (connection == null) {
			try {
				connection = dataSourceType.getConnection(url, userName, password);
			} catch (SQLException e) {
				throw e;
			} catch (Exception e) {
				throw new SQLException(e);
			}
		}
		return connection;
	}

	private Map<QueryType, Query> getQueries() {
		if (queries == null) {
			queries = new EnumMap<QueryType, Query>(QueryType.class);
			try {
				NodeList nl = XMLHelper.readXMLFromStream(getClass().getResourceAsStream(getConfigPath())).getElementsByTagName("query");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					Query q = new Query();
					q.sql = e.getTextContent().trim();
					for (String c : e.getAttribute("columns").split(",")) {
						if (c.trim().length() > 0) {
							q.columns.add(QueryColumn.valueOf(c.trim()));
						}
					}
					for (String p : e.getAttribute("params").split(",")) {
						if (p.trim().length() > 0) {
							q.params.add(QueryColumn.valueOf(p.trim()));
						}
					}
					queries.put(QueryType.valueOf(e.getAttribute("type")), q);
				}
			} catch (Exception e) {
				throw new DataSourceException(e);
			}
		}
		return queries;
	}

	/**
	 * The SQL of the query type with the current object's names in place, or null when the
	 * product's file has no such query.
	 */
	protected String getStatementSQL(QueryType type) {
		Query q = getQueries().get(type);
		if (q == null) {
			return null;
		}
		String sql = q.sql;
		if (currentContext != null) {
			sql = sql.replace("${SCHEMA}", currentContext.getParent().getName()).replace("${OBJECT}", currentContext.getName());
		}
		return sql;
	}

	protected void setQueryFields(PreparedStatement statement, QueryType type) throws SQLException {
		int i = 1;
		for (QueryColumn param : getQueries().get(type).params) {
			switch (param) {
			case SCHEMA:
				statement.setString(i++, currentContext.getParent().getName());
				break;
			case OBJECT:
				statement.setString(i++, currentContext.getName());
				break;
			case ROLE:
				statement.setString(i++, currentRole);
				break;
			case SINCE:
				statement.setTimestamp(i++, since);
				break;
			default:
				throw new QueryColumnException(this, type, param);
			}
		}
	}

	protected int getFieldPos(QueryType type, QueryColumn column) {
		Query q = getQueries().get(type);
		int pos = q == null ? -1 : q.columns.indexOf(column);
		if (pos < 0) {
			throw new QueryColumnException(this, type, column);
		}
		return pos + 1;
	}

	protected DataObject getCurrentContext() {
		return currentContext;
	}

	protected Map getScanColMap() {
		return scanColMap;
	}

	protected Iterable<ColumnClassifier> getCurrentColumnViews() {
		return currentColumnViews;
	}

	protected void addColumnToScanColMap(String alias, int position, ColumnClassifier classifier, DataPattern pattern) {
		scanColMap.put(alias, new ScanColumn(position, classifier, pattern));
	}

	/**
	 * Runs a query with its parameters bound and returns its rows; an empty list when the
	 * product's file has no such query.
	 */
	private List<Object[]> query(QueryType type) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		String sql = getStatementSQL(type);
		if (sql == null) {
			return rows;
		}
		PreparedStatement ps = QueryManager.prepareStatement(getConnection(), sql);
		ResultSet rs = null;
		try {
			setQueryFields(ps, type);
			rs = QueryManager.executeQuery(ps);
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		} finally {
			QueryManager.releaseResultSet(rs);
			QueryManager.releaseStatement(ps);
		}
		return rows;
	}

	/**
	 * The value of a result column, null when the query has no such column.
	 */
	private Object value(Object[] row, QueryType type, QueryColumn column) {
		return getQueries().get(type).columns.contains(column) ? row[getFieldPos(type, column) - 1] : null;
	}

	private String string(Object[] row, QueryType type, QueryColumn column) {
		Object o = value(row, type, column);
		return o == null ? null : o.toString().trim();
	}

	private Timestamp timestamp(Object[] row, QueryType type, QueryColumn column) {
		Object o = value(row, type, column);
		return o instanceof java.util.Date ? new Timestamp(((java.util.Date) o).getTime()) : null;
	}

	private void progress() {
		try {
			if (progressMonitor != null) {
				progressMonitor.incrementProgress(1);
			}
		} catch (JobExecutionException e) {
			throw new DataSourceException(e);
		}
	}

	@Override
	public void configure(ProgressMonitor progressMonitor, Timestamp fromTimeStamp, StreamingDiscoveryComponent firstStep) {
		this.progressMonitor = progressMonitor;
		this.startDate = fromTimeStamp;
		int steps = 0;
		try {
			for (StreamingDiscoveryComponent step = firstStep; step != null; step = step.nextStep()) {
				steps += step.getProgressSteps(this);
			}
		} catch (SQLException e) {
			throw new DataSourceException(e);
		}
		progressMonitor.setScale(steps);
	}

	@Override
	public void close() {
		if (connection != null) {
			QueryManager.releaseConnection(connection);
		}
		connection = null;
	}

	@Override
	public boolean connect() throws Exception {
		return getConnection() != null;
	}

	@Override
	public void checkDiscoveryPrivileges(Connection discoveryConnection) throws Exception {
	}

	// ---- structure

	private int countChangesSince(Timestamp from) throws SQLException {
		Timestamp old = since;
		since = from;
		try {
			List<Object[]> rows = query(QueryType.DDL_COUNT);
			return rows.isEmpty() ? 0 : ((Number) value(rows.get(0), QueryType.DDL_COUNT, QueryColumn.COUNT)).intValue();
		} finally {
			since = old;
		}
	}

	@Override
	public int getDDLCountForAllConnections() throws SQLException {
		return countChangesSince(since);
	}

	@Override
	public int getMaxDDLCountForAllConnections() throws SQLException {
		return countChangesSince(new Timestamp(0));
	}

	@Override
	public boolean changesExist() {
		try {
			return getDDLCountForAllConnections() > 0;
		} catch (SQLException e) {
			throw new DataSourceException(e);
		}
	}

	@Override
	public boolean getDDLChanged() {
		return changesExist();
	}

	@Override
	public boolean scanRequired() {
		return lastCheckDate == null || changesExist();
	}

	@Override
	public Timestamp getLastChangeTimestamp() {
		return lastChangeDate;
	}

	@Override
	public List<DataSourceFilter> getFilters(Connection connection, List<DataSourceFilter> filterItemsList) throws SQLException {
		return filterItemsList;
	}

	private static DatabaseObjectType objectType(String kind) {
		for (DatabaseObjectType t : DatabaseObjectType.values()) {
			if (kind != null && (t.name().equalsIgnoreCase(kind) || kind.length() == 1 && t.name().startsWith(kind.toUpperCase()))) {
				return t;
			}
		}
		return DatabaseObjectType.UNKNOWN_TYPE;
	}

	/**
	 * Stores the schemas, then the objects changed since the last scan with their columns; each
	 * object, new or known, is handed to processDataOperation. The session is flushed after every
	 * height objects.
	 */
	@Override
	public void getSchemaChanges(int height, ProcessDataObject processDataOperation) {
		try {
			DataSource ds = genericDao.findById(DataSource.class, dataSourceId);
			for (Object[] row : query(QueryType.DDL_SCHEMA)) {
				schema(ds, string(row, QueryType.DDL_SCHEMA, QueryColumn.SCHEMA), string(row, QueryType.DDL_SCHEMA, QueryColumn.OWNER));
			}
			int count = 0;
			for (Object[] row : query(QueryType.DDL_CHANGES)) {
				Schema schema = schema(ds, string(row, QueryType.DDL_CHANGES, QueryColumn.SCHEMA), null);
				String name = string(row, QueryType.DDL_CHANGES, QueryColumn.OBJECT);
				Timestamp modified = timestamp(row, QueryType.DDL_CHANGES, QueryColumn.MODIFIED);
				DataObject obj = (DataObject) schema.getChildByName(name);
				if (obj == null) {
					obj = new DataObject(schema, schema.getName() + "." + name, objectType(string(row, QueryType.DDL_CHANGES, QueryColumn.OBJECT_TYPE)), name,
							string(row, QueryType.DDL_CHANGES, QueryColumn.OWNER), timestamp(row, QueryType.DDL_CHANGES, QueryColumn.CREATED), modified);
					getObjectColumns(obj);
					genericDao.save(obj);
				} else {
					getObjectColumns(obj);
				}
				if (modified != null && (lastChangeDate == null || modified.after(lastChangeDate))) {
					lastChangeDate = modified;
				}
				scannedObjects.add(obj.getId());
				processDataOperation.processDataItemInstance(obj);
				progress();
				if (++count % height == 0) {
					genericDao.flush();
				}
			}
		} catch (SQLException e) {
			throw new DataSourceException(e);
		} catch (JobExecutionException e) {
			throw new DataSourceException(e);
		}
	}

	private Schema schema(DataSource ds, String name, String owner) {
		Schema schema = ds.getSchema(name);
		if (schema == null) {
			schema = new Schema(ds, name, owner);
			genericDao.save(schema);
		}
		return schema;
	}

	@Override
	public void markObjectsAsScanned() {
		for (Integer id : scannedObjects) {
			genericDao.findById(DataObject.class, id).setLastScanID(startDate.getTime());
		}
		scannedObjects.clear();
	}

	/**
	 * Adds the columns the object has and the repository lacks, read from the metadata of the
	 * object's column query.
	 */
	@Override
	public void getObjectColumns(DataObject obj) {
		if (obj.getObjectType() != DatabaseObjectType.TABLE && obj.getObjectType() != DatabaseObjectType.VIEW) {
			return;
		}
		currentContext = obj;
		QueryType type = obj.getObjectType() == DatabaseObjectType.VIEW ? QueryType.VIEW_COLUMNS : QueryType.TABLE_COLUMNS;
		Statement s = null;
		ResultSet rs = null;
		try {
			s = getConnection().createStatement();
			rs = QueryManager.executeQuery(s, getStatementSQL(type));
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				if (obj.getChildByName(md.getColumnName(i)) == null) {
					new DataItemColumn(obj, md.getColumnName(i), 0, md.getColumnType(i), md.getColumnTypeName(i), md.isNullable(i) != ResultSetMetaData.columnNoNulls,
							md.getPrecision(i), md.getScale(i), i);
				}
			}
		} catch (SQLException e) {
			LoggingService.logStackTrace(logger, e);
			obj.addQueryFailure(connection, type, e.toString());
		} finally {
			QueryManager.releaseResultSet(rs);
			QueryManager.releaseStatement(s);
		}
	}

	@Override
	public void getObjectColumnsDirect(DataObject obj) {
		getObjectColumns(obj);
	}

	@Override
	public List<DataItemInstance> getSchemasDirect(DataSource datasource) {
		return datasource.getChildren();
	}

	@Override
	public List<DataItemInstance> getSchemaObjectsDirect(Schema schema) {
		return schema.getChildren();
	}

	@Override
	public Class getColumnDataTypeAsClass(DataItemColumn column) {
		try {
			JDBCTypeMap map = JDBCHelper.getDataTypeMap(dataSourceType.getDriverClassAsClass()).get(column.getSqlDataType());
			return map == null ? Object.class : map.getBestClass();
		} catch (Exception e) {
			throw new DataSourceException(e);
		}
	}

	// ---- size

	/**
	 * Hands each object of the batch to processDataOperation, which sizes it.
	 */
	@Override
	public boolean getObjectSizes(Iterator<DataItemInstance> objIter, int height, ProcessDataObject processDataOperation) {
		return handOn(objIter, height, processDataOperation);
	}

	private boolean handOn(Iterator<DataItemInstance> objIter, int height, ProcessDataObject processDataOperation) {
		try {
			for (int i = 0; i < height && objIter.hasNext(); i++) {
				DataItemInstance obj = objIter.next();
				if (obj instanceof DataObject) {
					processDataOperation.processDataItemInstance((DataObject) obj);
				}
				progress();
			}
		} catch (JobExecutionException e) {
			throw new DataSourceException(e);
		}
		return objIter.hasNext();
	}

	/**
	 * Adds one volume metric per size query of the product that gives a value (row count,
	 * statistics estimate, explain estimate, byte size), expiring the earlier one of each kind.
	 */
	@Override
	public DataObject getObjectSizes(DataObject obj) {
		currentContext = obj;
		for (QueryType type : new QueryType[] { QueryType.DBOBJECT_SIZE_BY_COUNT, QueryType.TABLE_SIZE_EST, QueryType.DBOBJECT_SIZE_BY_EXPLAIN,
				QueryType.DBA_TABLE_BYTE_SIZE, QueryType.USER_TABLE_BYTE_SIZE }) {
			if (getStatementSQL(type) == null) {
				continue;
			}
			Long size;
			try {
				size = type == QueryType.DBOBJECT_SIZE_BY_EXPLAIN ? getObjectSizeFromExplain() : type == QueryType.TABLE_SIZE_EST ? getObjectSizeFromStats() : getObjectSize(type);
			} catch (SQLException e) {
				obj.addQueryFailure(connection, type, e.toString());
				continue;
			}
			if (size != null) {
				for (LongMetric m : obj.getVolume()) {
					if (!m.isExpired() && m.getType().getSubType().equals(type.id())) {
						m.setExpiredStatement(startDate);
					}
				}
				obj.addVolume(size, metricTypeSvc.getMetricType(ScannerConstants.VOLUME, type.id()), startDate);
			}
		}
		return obj;
	}

	private Long getObjectSize(QueryType type) throws SQLException {
		List<Object[]> rows = query(type);
		Object v = rows.isEmpty() ? null : value(rows.get(0), type, QueryColumn.VOLUME);
		return v == null ? null : ((Number) v).longValue();
	}

	protected Long getObjectSizeFromStats() {
		try {
			return getObjectSize(QueryType.TABLE_SIZE_EST);
		} catch (SQLException e) {
			getCurrentContext().addQueryFailure(connection, QueryType.TABLE_SIZE_EST, e.toString());
			return null;
		}
	}

	// ---- classification

	/**
	 * Counts, in one query over the object, the values that match each pending data pattern of
	 * the columns (select list from getDataScanColumns, none: no data scan), and tells a classifier
	 * each pattern whose pass count or pass percentage is not met.
	 */
	@Override
	public void scanObjectForDataPatterns(DataObject obj, Collection<ColumnClassifier> columnCandidates) throws SQLException {
		currentContext = obj;
		currentColumnViews = columnCandidates;
		String columns = getDataScanColumns();
		String sql = getStatementSQL(QueryType.DATA_PATTERN_SCAN);
		if (columns == null || sql == null) {
			return;
		}
		Statement s = getConnection().createStatement();
		ResultSet rs = null;
		try {
			rs = QueryManager.executeQuery(s, sql.replace("${COLUMNS}", columns));
			rs.next();
			long total = rs.getLong(1);
			for (Map.Entry<String, ScanColumn> e : scanColMap.entrySet()) {
				long found = rs.getLong(e.getKey());
				DataPattern p = e.getValue().pattern;
				if (found == 0 || found < p.getPassCount() && found < p.getPassPct() * total) {
					e.getValue().classifier.dataPatternNotFound(p);
				}
			}
		} finally {
			QueryManager.releaseResultSet(rs);
			QueryManager.releaseStatement(s);
		}
	}

	@Override
	public MetricTypeService getMetricTypeSvc() {
		return metricTypeSvc;
	}

	// ---- security

	@Override
	public Collection<Object[]> getActiveRoles() throws SQLException {
		Collection<Object[]> roles = new ArrayList<Object[]>();
		for (Object[] row : query(QueryType.ACTIVE_ROLES)) {
			String name = string(row, QueryType.ACTIVE_ROLES, QueryColumn.ROLE);
			roleNames.add(name);
			roles.add(new Object[] { name, timestamp(row, QueryType.ACTIVE_ROLES, QueryColumn.CREATED) });
		}
		return roles;
	}

	@Override
	public int getRoleCount() throws SQLException {
		return getActiveRoles().size();
	}

	private Role findRole(String name) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("ds", dataSourceId);
		List<?> ls = genericDao.executeQuery("select r from DS_ROLE r where r.name = :name and r.parentDataSource.id = :ds", params);
		return ls.isEmpty() ? null : (Role) ls.get(0);
	}

	private Role role(String name, Timestamp created) {
		Role role = findRole(name);
		return role != null ? role : newRole(name, created);
	}

	private Role newRole(String name, Timestamp created) {
		Role role = new Role(name, created == null ? startDate : created);
		role.setParentDataSource(genericDao.findById(DataSource.class, dataSourceId));
		genericDao.save(role);
		return role;
	}

	private UserAccount user(String name, Timestamp created) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		List<?> ls = genericDao.executeQuery("select r from USER_ACCOUNT r where r.name = :name", params);
		if (!ls.isEmpty()) {
			return (UserAccount) ls.get(0);
		}
		UserAccount user = new UserAccount(name, created == null ? startDate : created);
		genericDao.save(user);
		return user;
	}

	private Member member(String name) {
		return name == null ? null : roleNames.contains(name) ? role(name, null) : user(name, null);
	}

	/**
	 * Stores the role if it is new, and a RoleGrant for each grantee of the role not yet recorded.
	 * True when the role is new.
	 */
	@Override
	public boolean processRole(String roleName, Timestamp cutOffTime) throws JobExecutionException, SQLException, InterruptedException {
		roleNames.add(roleName);
		Role role = findRole(roleName);
		boolean isNew = role == null;
		if (isNew) {
			role = newRole(roleName, cutOffTime);
		}
		currentRole = roleName;
		for (Object[] row : query(QueryType.ROLE_HIERARCHY)) {
			Member grantee = member(string(row, QueryType.ROLE_HIERARCHY, QueryColumn.GRANTEE));
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("role", role.getId());
			params.put("grantee", grantee.getId());
			if (genericDao.executeQuery("select g from ROLE_GRANT g where g.role.id = :role and g.grantee.id = :grantee", params).isEmpty()) {
				Timestamp granted = timestamp(row, QueryType.ROLE_HIERARCHY, QueryColumn.GRANTED);
				genericDao.save(new RoleGrant(member(string(row, QueryType.ROLE_HIERARCHY, QueryColumn.GRANTOR)), grantee, role, granted == null ? startDate : granted,
						granted != null));
			}
		}
		return isNew;
	}

	@Override
	public boolean processGrants(Iterator<DataItemInstance> objIter, int height) throws SQLException, JobExecutionException, InterruptedException {
		for (int i = 0; i < height && objIter.hasNext(); i++) {
			DataItemInstance obj = objIter.next();
			if (obj instanceof DataObject) {
				processDataObjectGrants((DataObject) obj);
			}
			progress();
		}
		return objIter.hasNext();
	}

	/**
	 * Stores one ObjectGrant per grantee (user or role) of the object not yet recorded.
	 */
	@Override
	public void processDataObjectGrants(DataObject obj) throws SQLException, JobExecutionException, InterruptedException {
		currentContext = obj;
		Set<String> known = new HashSet<String>();
		for (ObjectGrant g : obj.getObjectGrants()) {
			known.add(g.getGrantee().getName());
		}
		for (Object[] row : query(QueryType.DBOBJECT_AND_USER_GRANTS)) {
			String grantee = string(row, QueryType.DBOBJECT_AND_USER_GRANTS, QueryColumn.GRANTEE);
			if (known.add(grantee)) {
				Timestamp granted = timestamp(row, QueryType.DBOBJECT_AND_USER_GRANTS, QueryColumn.GRANTED);
				ObjectGrant g = new ObjectGrant(member(string(row, QueryType.DBOBJECT_AND_USER_GRANTS, QueryColumn.GRANTOR)), member(grantee), obj,
						granted == null ? startDate : granted, granted != null);
				obj.getObjectGrants().add(g);
				genericDao.save(g);
			}
		}
	}

	/**
	 * Hands each object of the batch to processDataOperation, which records who can read it.
	 */
	@Override
	public boolean determineReadableDataObjects(UserAccount userAccount, Iterator<DataItemInstance> objIter, int height, boolean isInferred,
			ProcessDataObject processDataOperation) {
		return handOn(objIter, height, processDataOperation);
	}

	private boolean hasPrivilege(DataObject obj, String user) {
		for (AccessPrivilege p : obj.getAccessPrivilege()) {
			if (p.getUserName().equals(user)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records a GrantedPrivilege for each user who can read the object, directly or through a
	 * role (the role as its grantor); inferred, an InferredPrivilege for the given user.
	 */
	@Override
	public void processObjectReadAccess(UserAccount effectivePermission, boolean isInferred, DataObject objectToRead) throws InterruptedException, JobExecutionException {
		currentContext = objectToRead;
		if (isInferred) {
			if (!hasPrivilege(objectToRead, effectivePermission.getName())) {
				AccessPrivilege p = new InferredPrivilege();
				p.setUserAccount(effectivePermission);
				p.setDataObject(objectToRead);
				p.setGrantedDate(startDate);
				p.setAllColumns(true);
				objectToRead.addAccessPrivilege(p);
				genericDao.save(p);
			}
			return;
		}
		try {
			for (Object[] row : query(QueryType.READ_ACCESS_TEST)) {
				String name = string(row, QueryType.READ_ACCESS_TEST, QueryColumn.USER);
				if (!hasPrivilege(objectToRead, name)) {
					GrantedPrivilege p = new GrantedPrivilege(user(name, null), objectToRead, startDate, false, true);
					String role = string(row, QueryType.READ_ACCESS_TEST, QueryColumn.ROLE);
					if (role != null) {
						p.addGrantor(role(role, null));
					}
					objectToRead.addAccessPrivilege(p);
					genericDao.save(p);
				}
			}
		} catch (SQLException e) {
			objectToRead.addQueryFailure(connection, QueryType.READ_ACCESS_TEST, e.toString());
		}
	}

	@Override
	public boolean isReadable(DataObject objectToRead) throws Exception {
		currentContext = objectToRead;
		Statement s = getConnection().createStatement();
		try {
			QueryManager.releaseResultSet(QueryManager.executeQuery(s, getStatementSQL(QueryType.TABLE_COLUMNS)));
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			QueryManager.releaseStatement(s);
		}
	}

	@Override
	public boolean isWritable(DataObject objectToWrite) throws Exception {
		return false;
	}

	@Override
	public boolean isDBA() {
		return false;
	}

	@Override
	public boolean isUserNameCaseSensitive() {
		return false;
	}

	@Override
	public long getPrivilegeID(String name) {
		return Arrays.asList(ScannerConstants.DEFAULT_PRIV_NAMES).indexOf(name);
	}

	/**
	 * The accounts of the database, each stored with its link to this data source.
	 */
	@Override
	public List<UserAccountLink> getUserAccountsDirect() {
		List<UserAccountLink> links = new ArrayList<UserAccountLink>();
		try {
			DataSourceAccountMapping dsm = genericDao.findById(DataSourceAccountMapping.class, dsmId);
			for (Object[] row : query(QueryType.USER_ACCOUNTS_DIRECT)) {
				UserAccount user = user(string(row, QueryType.USER_ACCOUNTS_DIRECT, QueryColumn.USER), timestamp(row, QueryType.USER_ACCOUNTS_DIRECT, QueryColumn.CREATED));
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("dsm", dsmId);
				params.put("user", user.getId());
				List<?> ls = genericDao.executeQuery("select l from USR_ACCT_MAP l where l.dsm.id = :dsm and l.userAccount.id = :user", params);
				UserAccountLink link = ls.isEmpty() ? new UserAccountLink(dsm, user) : (UserAccountLink) ls.get(0);
				if (ls.isEmpty()) {
					dsm.addUserAccountLink(link);
					genericDao.save(link);
				}
				links.add(link);
			}
		} catch (SQLException e) {
			throw new DataSourceException(e);
		}
		return links;
	}

	/**
	 * Sets the password strength of each account's link from the password hash the database keeps.
	 */
	@Override
	public void evaluateUserAccountStrength() {
		try {
			Map<String, byte[]> hashes = new HashMap<String, byte[]>();
			for (Object[] row : query(QueryType.USER_PASSWORD_DIRECT)) {
				Object hash = value(row, QueryType.USER_PASSWORD_DIRECT, QueryColumn.PASSWORD);
				hashes.put(string(row, QueryType.USER_PASSWORD_DIRECT, QueryColumn.USER), hash instanceof byte[] ? (byte[]) hash : hash == null ? null : hash.toString().getBytes());
			}
			for (UserAccountLink link : getUserAccountsDirect()) {
				link.setPasswordStrength(testPasswordStrength(hashes.get(link.getName())));
			}
		} catch (SQLException e) {
			throw new DataSourceException(e);
		}
	}

	// ---- progress

	@Override
	public int getProgressFactor() {
		return 1;
	}

	@Override
	public ProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	@Override
	public void setProgressMonitor(ProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}
}
