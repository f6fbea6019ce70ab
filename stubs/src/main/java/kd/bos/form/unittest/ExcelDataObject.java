/*
 * Host stand-in: the data rows of one data source for one recorded case.
 */
package kd.bos.form.unittest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExcelDataObject {

    private String caseGroupName;
    private String caseName;
    private List<HashMap<String, Object>> dataList = new ArrayList<>();

    public String getCaseGroupName() {
        return caseGroupName;
    }

    public void setCaseGroupName(String caseGroupName) {
        this.caseGroupName = caseGroupName;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public List<HashMap<String, Object>> getDataList() {
        return dataList;
    }

    public void setDataList(List<HashMap<String, Object>> dataList) {
        this.dataList = dataList;
    }
}
