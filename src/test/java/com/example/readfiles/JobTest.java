/*
 * Base class for the integration tests. It boots the whole application on a random port and gives
 * subclasses a TestRestTemplate aimed at it, plus helpers that run SQL on ClickHouse and Redshift.
 * Every helper opens and closes its own JDBC connection, so tests share no connection, only the
 * rows they leave in the tables. For that reason each test truncates its tables first.
 */
package com.example.readfiles;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The running service, and the rows that a test writes and reads in the ClickHouse and Redshift
 * (PostgreSQL) servers that stubs/servers.sh starts. The read endpoints serve the temporary folder, where
 * JUnit's {@code @TempDir} folders are.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "files.folder=${java.io.tmpdir}")
public abstract class JobTest {
    /**
     * Bound to the random port, so tests pass bare paths such as /compare.
     */
    @Autowired
    protected TestRestTemplate http;

    /**
     * Read from the Spring environment, which holds the same properties the started application
     * loads.
     */
    @Value("${clickhouse.url}")
    private String clickhouseUrl;

    /**
     * Runs one statement with the values bound to its ? parameters; used for inserts and for DDL
     * such as TRUNCATE.
     */
    protected void clickhouse(String sql, Object... values) throws SQLException {
        try (Connection connection = DriverManager.getConnection(clickhouseUrl)) {
            execute(connection, sql, values);
        }
    }

    /**
     * Returns every row with each column read as a string, in the order the server sends them, so
     * assertions can compare List.of of strings; a query with no rows gives an empty list.
     */
    protected List<List<String>> clickhouseRows(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(clickhouseUrl);
             ResultSet rs = connection.createStatement().executeQuery(sql)) {
            List<List<String>> rows = new ArrayList<>();
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    protected void redshift(String sql, Object... values) throws SQLException {
        try (Connection connection = redshiftConnection()) {
            execute(connection, sql, values);
        }
    }

    /**
     * Static and public to subclasses, so tests can run their own queries on it; the caller must
     * close the connection.
     */
    protected static Connection redshiftConnection() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5439/mio", "redshift_user", "REDSHIFT_PASSWORD");
    }

    private static void execute(Connection connection, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters count from 1, hence i + 1; setObject lets the driver choose the
                // type from each value.
                statement.setObject(i + 1, values[i]);
            }
            // execute accepts statements both with and without a result, so one helper serves
            // every kind.
            statement.execute();
        }
    }
}
