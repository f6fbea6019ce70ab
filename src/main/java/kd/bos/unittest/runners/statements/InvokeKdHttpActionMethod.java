/*
 * Runs one recorded HTTP step of a scripted test case as a JUnit statement. evaluate finds the
 * group, the case and the proxy named by the test method, waits for the step's timers, and fills
 * ${name} placeholders in its parameters. Values come from the plugin's app environment, its case
 * context, or the data-driven rows that getDataDrivenStatements builds, with indexNumber choosing
 * the row. It then calls RequestUtil by action name and saves regex extractions into the case
 * context. Last, it checks assertions. A failure sets the plugin's end flag, and later steps on
 * the same plugin then do nothing.
 */
package kd.bos.unittest.runners.statements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.unittest.AnalysisResponseBody;
import kd.bos.form.unittest.AssertController;
import kd.bos.form.unittest.ConstantTimer;
import kd.bos.form.unittest.ExcelDataObject;
import kd.bos.form.unittest.RegularController;
import kd.bos.form.unittest.UnitTestCase;
import kd.bos.form.unittest.UnitTestHttpProxy;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.unittest.UnitTestHttpActionPlugin;
import kd.bos.unittest.framework.KDAssert;
import kd.bos.unittest.runners.model.KDHttpFrameworkMethod;
import kd.bos.unittest.utils.RequestUtil;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;

public class InvokeKdHttpActionMethod extends Statement {

	/**
	 * Resource bundle id passed to ResManager.loadKDString for every failure message in this
	 * class.
	 */
	public static final String BOS_UNITTEST_PLUGIN = "bos-unittest-plugin";
	/**
	 * The test method
	 */
	private FrameworkMethod fTestMethod;

	/**
	 * The test target
	 */
	private Object httpActionPlugin;

	private FormService formService;

	private RequestContext frc;

	/**
	 * Captures the text between "${" and "}" without the delimiters and lazily, so "${a}x${b}"
	 * yields "a" and then "b".
	 */
	private Pattern paraPattern;

	/**
	 * Raised by getDataDrivenStatements to the largest number of rows any data-driven parameter
	 * expanded to.
	 */
	private int dataSize = 1;// 数据驱动数

	/**
	 * Row of each data-driven parameter list that is sent. It is 0 unless the four-argument
	 * constructor sets it, and it must be below the list's size or the get in evaluate throws
	 * IndexOutOfBoundsException.
	 */
	private int indexNumber = 0;// 指定数据驱动数下标

	/**
	 * Every other constructor calls this one first, so formService and paraPattern are always set.
	 */
	public InvokeKdHttpActionMethod() {
		formService = new FormServiceImpl();
		paraPattern = Pattern.compile("(?<=\\$\\{)(.*?)(?=\\})");
	}

	public InvokeKdHttpActionMethod(RequestContext frc, FrameworkMethod fTestMethod, Object httpActionPlugin) {
		this();
		this.frc = frc;
		this.fTestMethod = fTestMethod;
		this.httpActionPlugin = httpActionPlugin;
	}

	public InvokeKdHttpActionMethod(RequestContext frc, FrameworkMethod fTestMethod, Object httpActionPlugin,
			int indexNumber) {
		this();
		this.frc = frc;
		this.fTestMethod = fTestMethod;
		this.httpActionPlugin = httpActionPlugin;
		this.indexNumber = indexNumber;
	}

	public FormService getFormService() {
		return formService;
	}

	public void setFormService(FormService formService) {
		this.formService = formService;
	}

	/**
	 * Precondition: fTestMethod is a KDHttpFrameworkMethod, otherwise the casts below throw
	 * ClassCastException. groupName must also be a key of the plugin's group map, because the
	 * looked-up group is dereferenced without a check.
	 */
	@Override
	public void evaluate() throws Throwable {
		// Installs the captured context on the current thread before any request is made.
		RequestContext.set(frc);

		String groupName = ((KDHttpFrameworkMethod) fTestMethod).getGroupName();
		String methodName = ((KDHttpFrameworkMethod) fTestMethod).getMethodName();
		String caseName = ((KDHttpFrameworkMethod) fTestMethod).getCaseName();
		UnitTestHttpActionPlugin actionPlugin = (UnitTestHttpActionPlugin) httpActionPlugin;
		// pageId stays null for every action except batchInvokeAction.do. isSuccess gates the
		// assertion chain, so the first failure skips all later checks.
		String pageId = null;
		boolean isSuccess = true;
		// 1 强转为wrapper 2 遍历map 查找name一样的testcase 3 匹配methodName 4 判断是否有定时器 5 执行对应的action
		//判断全流程
		if (httpActionPlugin instanceof UnitTestHttpActionPlugin && !actionPlugin.isEnd()) {
			List<UnitTestCase> caseList = actionPlugin.getGroupMap().get(groupName)
					.getUnitTestCases();

			for (UnitTestCase unitTestCase : caseList) {// find case
				if (unitTestCase.getName().equals(caseName)) {
					// Built once per matching case, before its proxies are scanned. It maps proxy
					// name to parameter key to one expanded string per data row.
					Map<String, Map<String, List<String>>> statementMap = getDataDrivenStatements(unitTestCase,
							actionPlugin);
					for (UnitTestHttpProxy unitTestHttpProxy : unitTestCase.getUnitTestHttpProxys()) {
						if (unitTestHttpProxy.getName().equals(methodName)) {// find method

							String path = unitTestHttpProxy.getInvokeMethod().getPath();
							// Keeps only the last path segment without its query, e.g.
							// "/form/batchInvokeAction.do?x=1" gives "batchInvokeAction.do?x=1"
							// and then "batchInvokeAction.do".
							String action = path.substring(path.lastIndexOf('/') + 1);
							if (action.indexOf('?') != -1) {
								action = action.substring(0, action.indexOf('?'));
							}
							List<ConstantTimer> timers = unitTestHttpProxy.getConstantTimerList();
							if (timers != null) {
								// The delays add up, so timers of "500" and "1500" sleep 2000 ms.
								// A non-numeric delay makes parseLong throw NumberFormatException.
								long totalTime = 0;
								for (ConstantTimer constantTimer : timers) {
									long delayTime = Long.parseLong(constantTimer.getDelaytime());
									totalTime += delayTime;
								}
								Thread.sleep(totalTime);
							}

							// An action missing from isHandleActions skips substitution, the
							// request and all assertions.
							if (isHandleActions(action)) {
								Map<String, Object> param = unitTestHttpProxy.getParams();
								// Substitution writes into this string copy and leaves the proxy's
								// own params map unchanged.
								Map<String, String> paramCopy = new HashMap<>(param.size());
								Iterator<Map.Entry<String, Object>> it = param.entrySet().iterator();
								while (it.hasNext()) {// 变量替换
									Map.Entry<String, Object> entry = it.next();
									String value = entry.getValue().toString();
									String paraKey = entry.getKey();

									Matcher matcher = paraPattern.matcher(value);
									// Seeds the copy with the raw value, so a placeholder that no
									// branch resolves keeps its "${...}" text.
									paramCopy.put(paraKey, value);

									// Each placeholder is resolved in a fixed order: app
									// environment first, then case context (filled by regex
									// extractors of earlier steps), then the data-driven rows.
									while (matcher.find()) {
										String findKey = matcher.group();
										if (actionPlugin.getAppEnv().containsKey(findKey)) {
											// Replaces within the current copy, so substitutions
											// build up, e.g. "${a}/${b}" becomes "1/${b}" and then
											// "1/2".
											paramCopy.put(paraKey, paramCopy.get(paraKey).replace("${" + findKey + "}",
													actionPlugin.getAppEnv().get(findKey).toString()));

										} else if (actionPlugin.getCaseContext().containsKey(findKey)) {

											paramCopy.put(paraKey,
													paramCopy.get(paraKey).replace("${" + findKey + "}",
															actionPlugin.getCaseContext().get(findKey).toString()));
										} else {
											// A proxy with no data-driven entry cannot resolve the
											// name. If KDAssert.fail returns, the return ends the
											// whole step.
											if (!statementMap.containsKey(unitTestHttpProxy.getName())) {
												KDAssert.fail(
														ResManager.loadKDString("脚本有误:请检查变量\n原因:未找到变量 ",
																"InvokeKdHttpActionMethod_0", BOS_UNITTEST_PLUGIN)
																+ findKey + ResManager.loadKDString(" 的定义！！！",
																		"InvokeKdHttpActionMethod_1",
																		BOS_UNITTEST_PLUGIN));
												return;
											}
											// Overwrites the whole value with the row string at
											// indexNumber, which getDataDrivenStatements built
											// from the backslash-stripped template. If the proxy
											// has entries but none for this key, the placeholder
											// is left as it is.
											if (statementMap.get(unitTestHttpProxy.getName()).containsKey(paraKey)) {
												paramCopy.put(paraKey, statementMap.get(unitTestHttpProxy.getName())
														.get(paraKey).get(indexNumber));
											}

										}
									}
								}
								// Every handled action assigns result, so "" remains only if the
								// switch matches nothing.
								String result = "";
								switch (action) {
								case "batchInvokeAction.do":
									// A missing pageId marks the step failed and ends the plugin.
									// The request below still runs with a null pageId unless
									// KDAssert.fail throws.
									pageId = paramCopy.get("pageId");
									if (pageId == null) {
										KDAssert
												.fail(ResManager.loadKDString("脚本有误:请检查参数是否正确\n原因:",
														"InvokeKdHttpActionMethod_2", BOS_UNITTEST_PLUGIN)
														+ groupName + "|" + caseName + "|" + methodName
														+ ResManager.loadKDString("无法找到pageId",
																"InvokeKdHttpActionMethod_3", BOS_UNITTEST_PLUGIN));
										actionPlugin.setEnd(true);
										isSuccess = false;
									}
									// Falls back to "bos" when the step supplies no appId.
									String appId = "bos";
									if (paramCopy.get("appId") != null) {
										appId = paramCopy.get("appId");
									}
									result = RequestUtil.batchInvokeAction(appId, pageId, paramCopy.get("params"));
									break;
								case "getConfig.do":
									result = RequestUtil.getConfig(paramCopy.get("params"));
									break;
								case "upload.do":
									if (paramCopy.get("url") == null) {
										KDAssert.fail(ResManager.loadKDString("url为空，请检查",
												"InvokeKdHttpActionMethod_4", BOS_UNITTEST_PLUGIN));
										actionPlugin.setEnd(true);
										isSuccess = false;
									}
									result = RequestUtil.upload(paramCopy.get("url"));
									break;
								case "uploadFile.do":
									if (paramCopy.get("url") == null) {
										KDAssert.fail(ResManager.loadKDString("url为空，请检查",
												"InvokeKdHttpActionMethod_4", BOS_UNITTEST_PLUGIN));
										actionPlugin.setEnd(true);
										isSuccess = false;
									}
									result = RequestUtil.uploadFile(paramCopy.get("url"));
									break;
								case "export.do":
									result = RequestUtil.export(paramCopy);
									break;
								case "download.do":
									result = RequestUtil.download(paramCopy);
									break;
								default:
									break;
								}
								// Extraction runs before the assertions and for every handled
								// action, so later steps can read extracted values even from
								// getConfig, export or download responses.
								if (unitTestHttpProxy.getRegularController() != null)
									regularCatch(result, actionPlugin, unitTestHttpProxy, actionPlugin);
								// Only batchInvokeAction.do and the upload actions are asserted;
								// other results feed the extractors alone.
								if ("batchInvokeAction.do".equals(action)) {
									if (unitTestHttpProxy.getAssertController() != null) {
										for (AssertController asserController : unitTestHttpProxy
												.getAssertController()) {
											// Custom assertions run in order until one fails. The
											// response check that ignores messages runs only if
											// all of them passed. Without controllers, the check
											// that also inspects messages is used instead.
											if (isSuccess) {
												isSuccess = assertCatch(result, asserController, pageId, actionPlugin,
														paramCopy.get("params"));
											}
										}
										if (isSuccess) {
											isSuccess = KDAssert.assertInvokeActionIngnoreMessage(result, pageId,
													actionPlugin, paramCopy.get("params"));
										}
									} else {
										isSuccess = KDAssert.assertInvokeActionWithMessage(result, pageId, actionPlugin,
												paramCopy.get("params"));
									}
									if (isSuccess)
										KDAssert.successAssert(result, paramCopy.get("params"));
								} else if (action.equals("upload.do") || action.equals("uploadFile.do")) {
									if (unitTestHttpProxy.getAssertController() != null) {
										for (AssertController assertController : unitTestHttpProxy
												.getAssertController()) {
											if (isSuccess)
												isSuccess = assertCatch(result, assertController, actionPlugin);
										}

									}
									if (isSuccess)
										KDAssert.successAssert(result, paramCopy.get("url"));
								}

							}

						}

					}
				}
			}
		}
	}

	/**
	 * 判断是否需要处理action行为
	 */
	private boolean isHandleActions(String action) {
		// Must list the same actions as the switch in evaluate; an action added only there is
		// never dispatched.
		switch (action) {
		case "batchInvokeAction.do":
		case "getConfig.do":
		case "upload.do":
		case "uploadFile.do":
		case "export.do":
		case "download.do":
			return true;
		default:
			return false;
		}
	}

	/**
	 * For each batchInvokeAction.do proxy of the case, expands every parameter template into one
	 * string per data row. Placeholders found in the app environment or case context are
	 * substituted into the template. Any other name is looked up in the rows of the case's data
	 * sources. Only proxies with at least one data-driven parameter get an entry, which is what
	 * the containsKey test in evaluate relies on.
	 */
	private Map<String, Map<String, List<String>>> getDataDrivenStatements(UnitTestCase unitTestCase,
			UnitTestHttpActionPlugin actionWrapper) {

		Map<String, Map<String, List<String>>> returnMap = new HashMap<>();

		for (UnitTestHttpProxy unitTestHttpProxy : unitTestCase.getUnitTestHttpProxys()) {
			String path = unitTestHttpProxy.getInvokeMethod().getPath();
			if (path.substring(path.lastIndexOf('/') + 1).split("\\?")[0].equals("batchInvokeAction.do")) {
				Map<String, Object> param = unitTestHttpProxy.getParams();
				Iterator<Map.Entry<String, Object>> it = param.entrySet().iterator();
				Map<String, List<String>> dataSourceTemp = new HashMap<>();              

				while (it.hasNext()) {// 变量替换
					Map.Entry<String, Object> entry = it.next();
					String value = entry.getValue().toString();
					// Removes every backslash before matching, so the row strings lack any
					// backslashes the raw value had.
					value = value.replace("\\", "");
					String paraKey = entry.getKey();

					Matcher matcher = paraPattern.matcher(value);
					List<String> tempList = new ArrayList<>();
					while (matcher.find()) {
						String findKey = matcher.group();
						if (actionWrapper.getAppEnv().containsKey(findKey)) {

							value = value.replace("${" + findKey + "}", actionWrapper.getAppEnv().get(findKey).toString());

						} else if (actionWrapper.getCaseContext().containsKey(findKey)) {

							value = value.replace("${" + findKey + "}",
									actionWrapper.getCaseContext().get(findKey).toString());
						} else {
							// With no data sources the placeholder stays unresolved and adds no
							// rows.
							if (!unitTestCase.getDataList().isEmpty()) {
								Iterator<Map.Entry<String, ExcelDataObject>> dataSourceIt = unitTestCase.getDataList()
										.entrySet().iterator();

								// The first data-driven placeholder in a value creates one entry
								// per matching row, and later ones edit entries by row index; a row
								// past those entries has none to edit and is skipped. For example,
								// "${a}-${b}" with rows {a:1,b:2} and {a:3,b:4} gives
								// ["1-${b}","3-${b}"] and then ["1-2","3-4"].
								boolean isFirst = tempList.isEmpty();

								while (dataSourceIt.hasNext()) {
									Map.Entry<String, ExcelDataObject> dataSourceEntry = dataSourceIt.next();
									ExcelDataObject dataSourceValue = dataSourceEntry.getValue();
									for (int i = 0; i < dataSourceValue.getDataList().size(); i++) {
										if (((HashMap) dataSourceValue.getDataList().get(i)).containsKey(findKey)) {

											if (isFirst) {

												// A row whose value is not a CharSequence throws
												// here and is skipped without adding an entry.
												try {
													tempList.add(value.replace("${" + findKey + "}",
															(CharSequence) ((HashMap) dataSourceValue
																	.getDataList().get(i)).get(findKey)));
												} catch (Exception e) {

												}

											} else if (i < tempList.size()) {
												tempList.set(i,
														tempList.get(i)
																.replace("${" + findKey + "}",
																		(CharSequence) ((HashMap) dataSourceValue
																				.getDataList().get(i)).get(findKey)));
											}

										}
									}

									// Stores the same list object again after each data source, so
									// repeated puts only refresh the mapping.
									if (!tempList.isEmpty()) {
										dataSourceTemp.put(paraKey, tempList);
										if (tempList.size() > dataSize)
											dataSize = tempList.size();
									}
								}
							}
						}

					}
				}
				if (!dataSourceTemp.isEmpty()) {
					returnMap.put(unitTestHttpProxy.getName(), dataSourceTemp);
				}
			}
		}

 		return returnMap;
	}

	/**
	 * Removes all spaces from each controller's regex and turns each pair of backslashes into one,
	 * e.g. "a\\\\d b" becomes "a\\d" with spaces gone. The result is written back onto the
	 * controller, so a second run finds it already normalised. The extractor's "refName" entry is
	 * then stored in the case context under the controller's reference name. Any exception becomes
	 * a test failure that lists the controller's settings.
	 */
	private void regularCatch(String result, UnitTestHttpActionPlugin actionWrapper, UnitTestHttpProxy proxy,
			UnitTestHttpActionPlugin actionPlugin) {
		AnalysisResponseBody analyser = new AnalysisResponseBody();
		for (RegularController controller : proxy.getRegularController()) {
			String regex = controller.getRegexExtractor_regex();
			if (regex != null) {
				regex = regex.replaceAll(" ", "");
				if (regex.contains("\\\\")) {
					regex = regex.replace("\\\\", "\\");
				}
			}
			controller.setRegexExtractor_regex(regex);
			try {
				Map<String, Object> resultMap = analyser.analysisRegexExtractor(result, controller);
				// evaluate passes the same plugin as actionWrapper and actionPlugin, so this writes
				// into the context that later steps read.
				actionWrapper.getCaseContext().put(controller.getRegexExtractor_refname(), resultMap.get("refName"));
			} catch (Exception e) {
				KDAssert
						.fail(ResManager.loadKDString("很奇怪的偶发问题，把错误信息先打印出来看:",
								"InvokeKdHttpActionMethod_5", BOS_UNITTEST_PLUGIN) + "\n  result:\n" + result
								+ "\n   controllerInfo:" + "\n" + "\n" + "controllerName:" + controller.getName() + "\n"
								+ " RegexExtractor_default:" + controller.getRegexExtractor_default() + "\n"
								+ " RegexExtractor_match_number:" + controller.getRegexExtractor_match_number() + "\n"
								+ " RegexExtractor_refname:" + controller.getRegexExtractor_refname() + "\n"
								+ " RegexExtractor_regex:" + controller.getRegexExtractor_regex() + "\n"
								+ " RegexExtractor_template:" + controller.getRegexExtractor_template() + "\n"
								+ " RegexExtractor_useHeaders:" + controller.getRegexExtractor_useHeaders() + "\n"
								+ " cause by" + e.getMessage());

			}
		}
	}

	/**
	 * Unescapes \" to " in the expected strings, e.g. \"ok\" becomes "ok", and writes the list
	 * back onto the controller. A non-null "fail" entry ends the plugin, reports pageId,
	 * parameters, expected and actual text, and returns false. A controller with no expected
	 * strings counts as passed.
	 */
	private boolean assertCatch(String result, AssertController assertController, String pageId,
			UnitTestHttpActionPlugin actionPlugin, String param) {
		AnalysisResponseBody analyser = new AnalysisResponseBody();
		List<String> tempList = new ArrayList<>();
		if (assertController.getAsserion_test_strings() != null) {
			for (String strings : assertController.getAsserion_test_strings()) {
				if (strings.contains("\\\"")) {
					strings = strings.replace("\\\"", "\"");
				}
				tempList.add(strings);
			}
			assertController.setAsserion_test_strings(tempList);
			Map<String, Object> resultMap = analyser.checkMatchTypeAndAnalysis(assertController, result);
			Object fail = resultMap.get("fail");
			if (fail != null) {
				actionPlugin.setEnd(true);
				KDAssert.fail(
						ResManager.loadKDString("当前pageId:", "InvokeKdHttpActionMethod_6", BOS_UNITTEST_PLUGIN) + pageId
								+ "\n" + ResManager.loadKDString("当前执行参数为:", "InvokeKdHttpActionMethod_7",
										BOS_UNITTEST_PLUGIN)
								+ param + "\n"
								+ "----------------------------------------------------------------" + "\n" + fail
								+ "\n" + "----------------------------------------------------------------"
								+ ResManager.loadKDString("\n希望获得:\n", "InvokeKdHttpActionMethod_8",
										BOS_UNITTEST_PLUGIN)
								+ assertController.getAsserion_test_strings() + "\n"
								+ "----------------------------------------------------------------"
								+ ResManager.loadKDString("\n返回结果为:\n", "InvokeKdHttpActionMethod_9",
										BOS_UNITTEST_PLUGIN)
								+ result);
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Used for the upload actions. Unlike the overload above, it fails when the key "fail" is
	 * present even with a null value, and its message leaves out pageId and parameters.
	 */
	private boolean assertCatch(String result, AssertController assertController, UnitTestHttpActionPlugin actionPlugin) {
		AnalysisResponseBody analyser = new AnalysisResponseBody();
		List<String> tempList = new ArrayList<>();
		if (assertController.getAsserion_test_strings() != null) {
			for (String strings : assertController.getAsserion_test_strings()) {
				if (strings.contains("\\\"")) {
					strings = strings.replace("\\\"", "\"");
				}
				tempList.add(strings);
			}
			assertController.setAsserion_test_strings(tempList);
			Map<String, Object> resultMap = analyser.checkMatchTypeAndAnalysis(assertController, result);
			if (resultMap.containsKey("fail")) {
				actionPlugin.setEnd(true);
				KDAssert.fail(
						ResManager.loadKDString("\n希望获得:\n", "InvokeKdHttpActionMethod_8", BOS_UNITTEST_PLUGIN)
								+ assertController.getAsserion_test_strings() + "\n"
								+ "----------------------------------------------------------------"
								+ ResManager.loadKDString("\n返回结果为:\n", "InvokeKdHttpActionMethod_9",
										BOS_UNITTEST_PLUGIN)
								+ result);
				return false;
			}
			return true;
		}
		return true;
	}

}
