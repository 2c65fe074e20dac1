/*
 * Connects to an Oracle database and runs one anonymous PL/SQL block for a fixed statement id. The
 * block clears earlier plan rows for that id, explains a fixed query under it, opens a ref cursor
 * over the plan rows, then deletes them and commits. After execution, the cursor comes back as out
 * parameter 2 and each row is logged.
 */
import com.lorlelin.raxa.common.util.LoggingService;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class ExplainPlan {
  private static Logger logger = LoggingService.getLogger(ExplainPlan.class);
  private static ResultSet cursor;
  public static void main(String[] args) throws Exception {
    Driver d = (Driver) Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
    try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:prd2ora", "test", "test")) {
    
    String id = "23";
    // The id is spliced into the EXPLAIN PLAN text with doubled single quotes because that
    // statement sits inside a quoted execute immediate literal, while the other three uses are
    // bind placeholders.
    try (CallableStatement cstmt = conn.prepareCall(new StringBuilder("BEGIN delete from plan_table where statement_id = ?;")
      .append("execute immediate 'EXPLAIN PLAN SET STATEMENT_ID = ''").append(id).append("'' FOR SELECT * FROM KETLMD.JOB_LOG_HIST';")
      .append(" open ? for SELECT id,cardinality,object_owner,object_name ")
      .append(" FROM plan_table where statement_id = ?;")
      .append(" delete from plan_table where statement_id = ?;commit;")
      .append("END;").toString())) {
    // Placeholders are numbered by their order in the block: 1 is the first delete, 2 is the
    // cursor, 3 is the plan query filter and 4 is the final delete.
    cstmt.setString(1, id);
    cstmt.registerOutParameter(2, OracleTypes.CURSOR);
    cstmt.setString(3, id);
    cstmt.setString(4, id);
    
    cstmt.execute();
    cursor = ((OracleCallableStatement)cstmt).getCursor(2);
    try {
    while (cursor.next()) {
      // Each line holds id and cardinality as ints, then owner and object name, separated by tabs;
      // the level check avoids building the string when INFO is off.
      if (logger.isLoggable(Level.INFO))
      logger.info(new StringBuilder().append(cursor.getInt(1)).append("\t").append(cursor.getInt(2))
              .append("\t").append(cursor.getString(3)).append("\t").append(cursor.getString(4)).toString());
    }
    } finally {
      // Closed in finally so a failure while reading rows still releases the cursor; the statement
      // and connection close through try-with-resources.
      cursor.close();
    }
    }
    }
  }
}
