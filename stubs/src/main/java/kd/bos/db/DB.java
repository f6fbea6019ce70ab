/*
 * Host stand-in: the platform's database access over JDBC, values always as parameters. The URL is
 * the setting bos.db.url; by default an in-memory H2 database that runs the plug-in's schema.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.exception.KDException;

public class DB {

    private static final String URL = System.getProperty("bos.db.url",
            "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/UnitTestCase.sql'");

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * The route argument is ignored and every call opens a new connection to the one URL, while
     * the platform picks the database a statement runs on by its route.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection con = DriverManager.getConnection(URL);
             PreparedStatement ps = prepare(con, sql, params);
             ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        try (Connection con = DriverManager.getConnection(URL);
             PreparedStatement ps = prepare(con, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }
}
