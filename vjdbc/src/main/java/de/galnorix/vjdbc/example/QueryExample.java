/*
 * Runs one SQL statement given on the command line through the virtual driver and prints either
 * the update count or a tab-separated table with a header of column labels.
 */
package de.galnorix.vjdbc.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Example client: QueryExample &lt;url&gt; &lt;user&gt; &lt;password&gt; &lt;sql&gt; runs the statement through the
 * BIRT wrapper of the virtual driver and prints the rows or the update count.
 */
public final class QueryExample {
    private QueryExample() {
    }

    public static void main(String[] args) throws Exception {
        // Anything but exactly four arguments ends with exit code 2.
        if (args.length != 4) {
            System.err.println("usage: QueryExample <url> <user> <password> <sql>");
            System.exit(2);
        }
        // Loading the wrapper registers the driver, so that DriverManager can resolve the vjdbc
        // URL.
        Class.forName("de.galnorix.vjdbc.VirtualDriverBirtWrapper");
        try (Connection conn = DriverManager.getConnection(args[0], args[1], args[2]);
                Statement stmt = conn.createStatement()) {
            // execute returns false for an update count or no result, so a statement such as
            // INSERT prints "1 rows updated".
            if (!stmt.execute(args[3])) {
                System.out.println(stmt.getUpdateCount() + " rows updated");
                return;
            }
            ResultSet rs = stmt.getResultSet();
            ResultSetMetaData meta = rs.getMetaData();
            int columns = meta.getColumnCount();
            StringBuilder line = new StringBuilder();
            for (int i = 1; i <= columns; i++) {
                line.append(i > 1 ? "\t" : "").append(meta.getColumnLabel(i));
            }
            System.out.println(line);
            while (rs.next()) {
                // The builder is reused for each row. A null column prints as "null", since
                // getString's null is appended as that text.
                line.setLength(0);
                for (int i = 1; i <= columns; i++) {
                    line.append(i > 1 ? "\t" : "").append(rs.getString(i));
                }
                System.out.println(line);
            }
        }
    }
}
