/*
 * Reads the stored unit-test cases (table t_unittest_case, schema in UnitTestCase.sql) through
 * the host's database access.
 */
package kd.bos.unittest;

import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class UnitTestDao {

    /**
     * The stored case of that name as a map of its fields ("id", "name", "datasourcecontent"), or
     * an empty map when there is none.
     */
    public static Map<String, Object> getTestCase(String caseName) {
        return DB.query(DBRoute.basedata,
                "SELECT fid AS id, fname AS name, fdatasourcecontent AS datasourcecontent FROM t_unittest_case WHERE fname = ?",
                new Object[]{caseName}, rs -> {
                    Map<String, Object> testCase = new HashMap<>();
                    if (rs.next()) {
                        ResultSetMetaData meta = rs.getMetaData();
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            testCase.put(meta.getColumnLabel(i).toLowerCase(), rs.getString(i));
                        }
                    }
                    return testCase;
                });
    }
}
