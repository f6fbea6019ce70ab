/*
 * Host stand-in: one recorded HTTP test case: its steps and, keyed by data source, the data rows
 * attached to it (empty until a data source is read).
 */
package kd.bos.form.unittest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitTestCase {

    private String name;
    private List<UnitTestHttpProxy> unitTestHttpProxys = new ArrayList<>();
    private Map<String, ExcelDataObject> dataList = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<UnitTestHttpProxy> getUnitTestHttpProxys() {
        return unitTestHttpProxys;
    }

    public void setUnitTestHttpProxys(List<UnitTestHttpProxy> unitTestHttpProxys) {
        this.unitTestHttpProxys = unitTestHttpProxys;
    }

    public Map<String, ExcelDataObject> getDataList() {
        return dataList;
    }
}
