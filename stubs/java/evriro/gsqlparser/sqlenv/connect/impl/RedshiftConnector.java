// Stand-in for the evriro.gsqlparser library, which no registry serves: Redshift is played by the
// PostgreSQL server on this machine, so the source's host is not called; its port, database, user and
// password are.
package evriro.gsqlparser.sqlenv.connect.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import evriro.gsqlparser.sqlenv.TRedshiftSQLDataSource;

public class RedshiftConnector {
    public Connection toConnect(TRedshiftSQLDataSource source) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://localhost:" + source.getPort() + "/" + source.getDatabase(),
                source.getUser(), source.getPassword());
    }
}
