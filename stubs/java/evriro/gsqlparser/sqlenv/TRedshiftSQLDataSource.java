// Stand-in for the evriro.gsqlparser library, which no registry serves: the connection settings of a
// Redshift database; the host is not kept, as RedshiftConnector calls this machine.
package evriro.gsqlparser.sqlenv;

public class TRedshiftSQLDataSource {
    private final String port;
    private final String user;
    private final String password;
    private final String database;

    public TRedshiftSQLDataSource(String host, String port, String user, String password, String database) {
        this.port = port;
        this.user = user;
        this.password = password;
        this.database = database;
    }

    public String getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getDatabase() {
        return database;
    }
}
