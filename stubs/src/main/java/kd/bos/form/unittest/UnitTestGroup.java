/*
 * Host stand-in: a group of recorded HTTP test cases, parsed from the case JSON.
 */
package kd.bos.form.unittest;

import java.util.ArrayList;
import java.util.List;

public class UnitTestGroup {

    private String name;
    private List<UnitTestCase> unitTestCases = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<UnitTestCase> getUnitTestCases() {
        return unitTestCases;
    }

    public void setUnitTestCases(List<UnitTestCase> unitTestCases) {
        this.unitTestCases = unitTestCases;
    }
}
