/*
 * Opens an Oracle connection, queues six SELECT statements on one JDBC Statement and submits them
 * together with executeBatch. The query results are never read. The statement and then the
 * connection are handed to QueryManager for release.
 */
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.QueryManager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Logger;

public class MultiStatement {
  private static Logger logger = LoggingService.getLogger(MultiStatement.class);
  private static ResultSet cursor;
  public static void main(String[] args) throws Exception {
    Driver d = (Driver) Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
    Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:prd2ora", "test", "test");
    
    Statement stmt = conn.createStatement();
    stmt.addBatch("select * from cat");
    stmt.addBatch("select 1 from dual");
    stmt.addBatch("select 1 from dual");
    stmt.addBatch("select 1 from dual");
    stmt.addBatch("select 1 from dual");
    stmt.addBatch("select 1 from dual");
    // Runs the queued statements as one batch, in the order they were added.
    stmt.executeBatch();
    // The statement is released before the connection that created it.
    QueryManager.releaseStatement(stmt);
    QueryManager.releaseConnection(conn);
  }
}
