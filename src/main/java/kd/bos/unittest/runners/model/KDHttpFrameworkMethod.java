/*
 * One step of a recorded HTTP case as a test method. Its name is what the results show (for a
 * looping case "循环第N次执行:step"), its display name the case; methodName is the step that
 * is looked up, and the data source index picks the data row of the pass.
 */
package kd.bos.unittest.runners.model;

import java.lang.reflect.Method;

public class KDHttpFrameworkMethod extends KDJsFrameworkMethod {

	private final String groupName;
	private final String caseName;
	private final String methodName;
	private int dataSourceIndex;

	public KDHttpFrameworkMethod(Method method, String name, String groupName, String caseName, String methodName) {
		super(method, name, null, caseName);
		this.groupName = groupName;
		this.caseName = caseName;
		this.methodName = methodName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getCaseName() {
		return caseName;
	}

	public String getMethodName() {
		return methodName;
	}

	public int getDataSourceIndex() {
		return dataSourceIndex;
	}

	public void setDataSourceIndex(int dataSourceIndex) {
		this.dataSourceIndex = dataSourceIndex;
	}
}
