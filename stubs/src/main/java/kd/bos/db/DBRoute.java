/*
 * Host stand-in: names the database a statement runs on; the stand-in has one.
 */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute basedata = new DBRoute("basedata");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
