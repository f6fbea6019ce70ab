/*
 * Host stand-in: reads a recorded case JSON (an array of groups, each with its cases and steps).
 */
package kd.bos.form.unittest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class JMXForAnalysis {

    public static Map<String, Object> jsonToUnitTestGroupBean(String json) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", JSON.parseArray(json, UnitTestGroup.class));
        return map;
    }

    /**
     * One Object[]{group name, case name, step name} per step, in the JSON's order.
     */
    public static List<Object> getCaseName(String json) {
        List<Object> steps = new ArrayList<>();
        for (UnitTestGroup group : JSON.parseArray(json, UnitTestGroup.class)) {
            for (UnitTestCase unitTestCase : group.getUnitTestCases()) {
                for (UnitTestHttpProxy proxy : unitTestCase.getUnitTestHttpProxys()) {
                    steps.add(new Object[]{group.getName(), unitTestCase.getName(), proxy.getName()});
                }
            }
        }
        return steps;
    }
}
