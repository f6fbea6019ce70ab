/*
 * Holds the state of one HTTP-action test run: the test groups parsed from a JSON case description
 * keyed by group name, an application environment, a per-case context map, the case name and an
 * end flag read by the action layer. resolveHttpContext parses the JSON into groups, then attaches
 * rows from the case's stored data source to the matching test cases. setCaseName must be called
 * before it, because the data source is looked up by case name. The static helpers repeat the same
 * matching without instance state to compute loop counts and list the methods to run.
 */
package kd.bos.unittest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.unittest.ExcelDataObject;
import kd.bos.form.unittest.JMXForAnalysis;
import kd.bos.form.unittest.UnitTestCase;
import kd.bos.form.unittest.UnitTestGroup;

public class UnitTestHttpActionPlugin extends AbstractJUnitTestPlugIn {

    public static final String BOS_UNITTEST_PLUGIN = "bos-unittest-plugin";
    public static final String DESC = "测试用例:";
    /**
     * Keyed by group name; a later group with the same name replaces an earlier one.
     */
    private Map<String, UnitTestGroup> groupMap = new HashMap<>();
    private Map<String, Object> appEnv = null;
    private Map<String, Object> caseContext = new HashMap<>();
    private String caseName;
    /**
     * Once true, KDUnitTestHttpAction turns every method it still builds into a statement that
     * fails at once.
     */
    private boolean end = false;

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public Map<String, Object> getCaseContext() {
        return caseContext;
    }

    public Map<String, Object> getAppEnv() {
        return appEnv;
    }

    public void setAppEnv(Map<String, Object> appEnv) {
        this.appEnv = appEnv;
    }

    public Map<String, UnitTestGroup> getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(Map<String, UnitTestGroup> groupMap) {
        this.groupMap = groupMap;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    @SuppressWarnings("unchecked")
    public void resolveHttpContext(String httpContext) {
        // The parser's map must hold the group list under "result".
        List<UnitTestGroup> groupList = (List<UnitTestGroup>) JMXForAnalysis.jsonToUnitTestGroupBean(httpContext).get("result");
        // Rows are attached to the group objects in place, so the map filled below holds the same,
        // already populated, groups.
        getDataSource(groupList);

        for (UnitTestGroup unitTestGroup : groupList) {
            groupMap.put(unitTestGroup.getName(), unitTestGroup);
        }
    }

    // read from dataSource of case
    public void getDataSource(List<UnitTestGroup> groupList) {
        // The stored "datasourcecontent" is a JSON object; each value is a list of ExcelDataObject
        // rows, and the entry key becomes the row's key in the case's data list.
        String dataSourceString = (String) UnitTestDao.getTestCase(getCaseName()).get("datasourcecontent");
        // A null or blank data source leaves every test case without rows.
        if(StringUtils.isNotBlank(dataSourceString)) {
            Map<String, Object> map = (Map<String, Object>)SerializationUtils.fromJsonString(dataSourceString, Map.class);

            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String tempString = SerializationUtils.toJsonString(entry.getValue());
                List<ExcelDataObject> list = SerializationUtils.fromJsonStringToList(tempString, ExcelDataObject.class);
                for(ExcelDataObject excelDataObject : list) {
                    for (UnitTestGroup unitTestGroup : groupList) {
                        // A row matches a group only when the group name equals the localized
                        // group prefix followed by the row's group name; for a row with group "G",
                        // that is the prefix followed by "G".
                        if (unitTestGroup.getName().equals(ResManager.loadKDString("用例分组:", "UnitTestHttpActionPlugin_0", BOS_UNITTEST_PLUGIN, new Object[0]) + excelDataObject.getCaseGroupName())) {
                            for (UnitTestCase unitTestCase : unitTestGroup.getUnitTestCases()) {
                                if (unitTestCase.getName().equals(ResManager.loadKDString("测试用例:", "UnitTestHttpActionPlugin_1", BOS_UNITTEST_PLUGIN, new Object[0]) + excelDataObject.getCaseName())) {
                                    // Keyed by data source entry, so a second row for the same
                                    // case under the same key overwrites the first.
                                    unitTestCase.getDataList().put(entry.getKey(), excelDataObject);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // get case while number
    public static Map<String, Integer> getCaseWhileNumber(String httpContext, String caseName) {
        List<UnitTestGroup> groupList = (List<UnitTestGroup>) JMXForAnalysis.jsonToUnitTestGroupBean(httpContext).get("result");

        Map<String, Integer> caseWhileNumber = new HashMap<>();
        String dataSourceString = (String) UnitTestDao.getTestCase(caseName).get("datasourcecontent");
        if(StringUtils.isNotBlank(dataSourceString)) {
            Map<String, Object> map = (Map<String, Object>)SerializationUtils.fromJsonString(dataSourceString, Map.class);

            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String tempString = SerializationUtils.toJsonString(entry.getValue());
                List<ExcelDataObject> list = SerializationUtils.fromJsonStringToList(tempString, ExcelDataObject.class);
                for(ExcelDataObject excelDataObject : list) {
                    for (UnitTestGroup unitTestGroup : groupList) {
                        if (unitTestGroup.getName().equals(ResManager.loadKDString("用例分组:", "UnitTestHttpActionPlugin_0", BOS_UNITTEST_PLUGIN, new Object[0]) + excelDataObject.getCaseGroupName())) {
                            for (UnitTestCase unitTestCase : unitTestGroup.getUnitTestCases()) {
                                if (unitTestCase.getName().equals(ResManager.loadKDString("测试用例:", "UnitTestHttpActionPlugin_1", BOS_UNITTEST_PLUGIN, new Object[0]) + excelDataObject.getCaseName())) {
                                    // A later matching row for the same group and case overwrites
                                    // the earlier count.
                                    caseWhileNumber.put(ResManager.loadKDString("用例分组:", "UnitTestHttpActionPlugin_0", BOS_UNITTEST_PLUGIN, new Object[0]) + excelDataObject.getCaseGroupName() + "," + ResManager.loadKDString("测试用例:", "UnitTestHttpActionPlugin_1", BOS_UNITTEST_PLUGIN, new Object[0]) + excelDataObject.getCaseName(), excelDataObject.getDataList().size());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Empty when the case has no data source; every method then runs once, unlooped.
        return caseWhileNumber;
    }

    // get method name in the http json
    public static List<Object> getMethod(String httpContext) {
        // Callers cast each element to an Object[] whose first three entries are the group name,
        // the case name and the method name.
        return JMXForAnalysis.getCaseName(httpContext);
    }
}
