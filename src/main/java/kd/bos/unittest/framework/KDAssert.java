/*
 * Extends the JUnit 3 Assert with checks that turn platform operation results, and the JSON action
 * lists returned by page interactions, into test failures. It also re-declares the inherited
 * assertions so that each one first raises the KDBaseFrameworkMethod assert-type flag through
 * doBeforeInMethod. The JSON checkers all walk the input the same way: they parse the string into
 * a list of maps, read each map's action name under "a" and its parameter list under "p", and
 * build the failure text from the first parameter map. The page-interaction variants also call
 * setEnd(true) on the supplied UnitTestHttpActionPlugin before failing, and they report a boolean
 * outcome.
 */
package kd.bos.unittest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.unittest.UnitTestHttpActionPlugin;
import kd.bos.unittest.runners.model.KDBaseFrameworkMethod;

/** 
 * @Description 断言类,提供较junit更丰富的扩展断言功能
 */
public class KDAssert extends Assert{
	/**
	 * Separates the prompt content, the raw result and the closing part of the failure text built
	 * by assertInvokeActionWithMessage.
	 */
	public static final String SEPARATIVESIGN = "\n====================================\n";
	
	/**
	 * Holds the same action name that the JSON checkers below match, ignoring case, under key "a".
	 */
	public static final String ERR_MSG = "showErrMsg";
	
	/**
	 * Passed as the third argument of every ResManager.loadKDString call in this class, alongside
	 * keys KDAssert_0 to KDAssert_6.
	 */
	public static final String BOS_UNITTEST_PLUGIN = "bos-unittest-plugin";
	
	
	/**
	 * Every public method runs this first, including the plain delegates, so the flag is already
	 * set before any check can throw.
	 */
	private static void doBeforeInMethod()
	{
		KDBaseFrameworkMethod.setAsserttype(Boolean.TRUE);
	}
	
	/** 
	 * @Description: 提供更健全的断言方式
	 * @param: OperationResult 操作结果
	 * @return: void
	 * @Notes 断言逻辑：如果OperationResult不成功或者包含错误/校验信息就抛出异常
	 */
	public static void assertInvokeOperation(OperationResult opRet)
	{
		// The flag is set before the null check, so a null result still marks an assertion but
		// then passes without failing.
		doBeforeInMethod();
		if(opRet != null)
		{
			boolean bHasError = false;
			StringBuilder sb = new StringBuilder();
			// An unsuccessful result seeds the detail text with its own message, which therefore
			// appears twice in the final failure text.
			if(!opRet.isSuccess())
			{
				sb.append(opRet.getMessage());
				bHasError = true;
			}
			// Error and validation entries fail the test even when isSuccess() is true.
			List<IOperateInfo> errOpList = opRet.getAllErrorOrValidateInfo();
			if(errOpList.size() >0)
			{
				// Messages are appended with no separator, so infos "A" and "B" become "AB".
				for (IOperateInfo errOpResult : errOpList) {
				   sb.append(errOpResult.getMessage());
			    }
				bHasError = true;
			}
			
			if (bHasError)
			{
				// Example: isSuccess false with message "M" and infos "A" and "B" produces
				// "M：MAB"; a successful result with message "M" and info "A" produces "M：A".
				fail(String.format("%s：%s", opRet.getMessage(),
						sb.toString()));
			}

		}
	}
	
	/** 
	 * @Description: 提供更健全的断言方式
	 * @param: String 接口调用之后返回的json串
	 * @return: void
	 * @Notes 断言逻辑：如果json串中action=showErrMsg，或者action=ShowNotificationMsg且type不为0，就抛出异常
	 */
	public static void assertInvokeAction(String actionResult) {
		doBeforeInMethod();
		// When fromJsonString yields null, the loop is skipped and the method passes.
		@SuppressWarnings("unchecked")
		List<Object> lstActRet = (List<Object>) SerializationUtils
				.fromJsonString(actionResult, List.class);
		if ((lstActRet != null)) {
			Map<String, Object> itemMap;
			List<Map<String, Object>> para = new ArrayList<Map<String, Object>>();
			// Items are checked in order, and the first failing item stops the loop by throwing;
			// actions with any other name are ignored.
			for (Object object : lstActRet) {
				itemMap = (Map<String, Object>) object;
				// Each item carries its action name as a string under "a" and its parameters under
				// "p"; only the first parameter map is read.
				para = (List<Map<String, Object>>) itemMap.get("p");
				// Example: [{"a":"showErrMsg","p":[{"errorTitle":"T","errorInfo":"I"}]}] fails
				// with "T,I".
				if(((String) itemMap.get("a")).equalsIgnoreCase(ERR_MSG))
				{
					fail(String
							.format("%s,%s", (String) para.get(0).get("errorTitle"),
									(String) para.get(0).get("errorInfo")));
				}
				else if(((String) itemMap.get("a")).equalsIgnoreCase("ShowNotificationMsg"))
				{
					// type不为0的提示消息视为失败
					if (0 != (int)para.get(0).get("type")) {
						// Type 0 passes, while any other value fails; for example, type 2 with
						// content "C" gives "2,C". The value is cast to int, so it must
						// deserialize as an Integer.
						fail(String.format("%s,%s", para.get(0).get("type"),
								(String) para.get(0).get("content")));
					}
				}

			}
		}
	}
	
	/** 
	 * @Description: 提供更健全的断言方式
	 * @param: String 接口调用之后返回的json串
	 * @return: boolean
	 * @Notes 断言逻辑：如果json串中action=showErrMsg,就结束交互并抛出带pageId的异常,同时忽略其他提示信息
	 */
	public static boolean assertInvokeActionIngnoreMessage(String actionResult,
			String pageId, UnitTestHttpActionPlugin actionplugin, String param)
	{
		// Only showErrMsg counts here, so notifications and message prompts are let through; the
		// method returns true when no item is an error.
		doBeforeInMethod();
		@SuppressWarnings("unchecked")
		List<Object> lstActRet = (List<Object>) SerializationUtils
				.fromJsonString(actionResult, List.class);
		if ((lstActRet != null)) {
			Map<String, Object> itemMap;
			List<Map<String, Object>> para = new ArrayList<Map<String, Object>>();
			for (Object object : lstActRet) {
				itemMap = (Map<String, Object>) object;
				para = (List<Map<String, Object>>) itemMap.get("p");
				if(((String) itemMap.get("a")).equalsIgnoreCase(ERR_MSG))
				{
					// The plugin is marked as ended before fail throws, so the end flag is in
					// place whatever catches the assertion error.
					actionplugin.setEnd(true);
					// The failure text is the localized pageId label plus pageId, a newline, the
					// localized parameter label plus param, another newline, then
					// "errorTitle,errorInfo".
					fail(ResManager.loadKDString("当前pageId为", "KDAssert_0", BOS_UNITTEST_PLUGIN)+pageId+"\n"+
							ResManager.loadKDString("当前执行参数为:","KDAssert_1", BOS_UNITTEST_PLUGIN)+param+"\n"+
							String
							.format("%s,%s", (String) para.get(0).get("errorTitle"),
									(String) para.get(0).get("errorInfo")));
					return false;
				}

			}
		}
		return true;
	}
	
	/** 
	 * @Description: 对页面交互的action进行断言，如果出错就停止获取action，如果成功就继续获取action
	 * @param: String 接口调用之后返回的json串；pageId当前交互发生的page；UnitTestHttpActionPlugin对象；当前交互的参数
	 * @return: boolean 返回判断结果，true：成功，false：失败
	 * @Notes 断言逻辑：如果json串中action=showErrMsg，或者ShowNotificationMsg/showMessage的内容不包含"成功"，就抛出异常
	 */
	public static boolean assertInvokeActionWithMessage(String actionResult,
			String pageId, UnitTestHttpActionPlugin actionplugin, String param)
	{
		// Returns at the first decisive item, whether an error, a notification or a message
		// prompt, so later items are never examined; the method also returns true when no such
		// item exists.
		doBeforeInMethod();
		@SuppressWarnings("unchecked")
		List<Object> lstActRet = (List<Object>) SerializationUtils
				.fromJsonString(actionResult, List.class);
		if ((lstActRet != null)) {
			Map<String, Object> itemMap;
			List<Map<String, Object>> para = new ArrayList<Map<String, Object>>();
			for (Object object : lstActRet) {
				itemMap = (Map<String, Object>) object;
				para = (List<Map<String, Object>>) itemMap.get("p");
				if(((String) itemMap.get("a")).equalsIgnoreCase(ERR_MSG))
				{
					actionplugin.setEnd(true);
					fail(ResManager.loadKDString("当前pageId为", "KDAssert_0", BOS_UNITTEST_PLUGIN)+pageId+"\n"+
							ResManager.loadKDString("当前执行参数为:","KDAssert_1", BOS_UNITTEST_PLUGIN)+param+"\n"+
							String
							.format("%s,%s", (String) para.get(0).get("errorTitle"),
									(String) para.get(0).get("errorInfo")));
					return false;
				}
				else if (((String) itemMap.get("a")).equalsIgnoreCase("ShowNotificationMsg")){ 
					// Searches the whole parameter list's toString() for the localized success
					// word under key KDAssert_2, rather than one field; a match anywhere returns
					// true at once.
					if(para != null && para.toString().contains(ResManager.loadKDString("成功", "KDAssert_2", BOS_UNITTEST_PLUGIN))){
						// 提示内容包含"成功"时视为通过
						return true;
					}

					// Any other notification ends the plugin's interaction before the test fails.
					actionplugin.setEnd(true);
					// A null parameter list gets the same report without the "type,content" part,
					// which avoids a lookup on null.
					if(para != null){
						// The report is the parameter label and param, a dashed rule, the prompt
						// label, then "type,content" and the raw actionResult, with SEPARATIVESIGN
						// around the middle parts and at the end.
						fail(ResManager.loadKDString("当前执行参数为:","KDAssert_1", BOS_UNITTEST_PLUGIN)+param+"\n----------------------\n"+
								 ResManager.loadKDString("页面提示内容为:","KDAssert_3", BOS_UNITTEST_PLUGIN)+SEPARATIVESIGN+String
								.format("%s,%s", para.get(0).get("type"),
										para.get(0).get("content"))+SEPARATIVESIGN+
										ResManager.loadKDString("返回结果 :","KDAssert_4", BOS_UNITTEST_PLUGIN)+actionResult+SEPARATIVESIGN);
					}
					else{
						fail(ResManager.loadKDString("当前执行参数为:","KDAssert_1", BOS_UNITTEST_PLUGIN)+param+"\n----------------------\n"+
								 ResManager.loadKDString("页面提示内容为:","KDAssert_3", BOS_UNITTEST_PLUGIN)+SEPARATIVESIGN+
								 ResManager.loadKDString("返回结果 :","KDAssert_4", BOS_UNITTEST_PLUGIN)+actionResult+SEPARATIVESIGN);
					}
					return false;
				}
				else if("showMessage".equalsIgnoreCase(((String) itemMap.get("a")))){
					// Unlike the notification branch, this searches only the first parameter's
					// "msg"; a null msg skips the contains test and goes straight to failure. Here
					// para must be non-null, since para.get(0) is read.
					if(para.get(0).get("msg") != null && para.get(0).get("msg").toString().contains(ResManager.loadKDString("成功", "KDAssert_2", BOS_UNITTEST_PLUGIN)))
					{
						// 提示内容包含"成功"时视为通过
						return true;
					}
					actionplugin.setEnd(true);
					fail(ResManager.loadKDString("当前执行参数为:","KDAssert_1", BOS_UNITTEST_PLUGIN)+param+"\n----------------------\n"+
							 ResManager.loadKDString("页面提示内容为:","KDAssert_3", BOS_UNITTEST_PLUGIN)+SEPARATIVESIGN+String
							.format("%s",(String) para.get(0).get("msg"))+SEPARATIVESIGN+
							 ResManager.loadKDString("返回结果 :","KDAssert_4", BOS_UNITTEST_PLUGIN)+actionResult+SEPARATIVESIGN);
					return false;
				}

			}
		}
		return true;
	}

	/** 
	 * @Description: 对成功信息的返回
	 * @param: String 接口调用之后返回的json串;当前执行的参数json串
	 * @return: void
	 * @Notes 以断言失败的形式输出执行成功的信息、执行参数和返回结果
	 */
	public static void successAssert(String result, String param) {
		// This always ends in fail, so the success label, param and result reach the test report
		// as an assertion failure message.
		doBeforeInMethod();
			fail(ResManager.loadKDString("执行成功\n", "KDAssert_5", BOS_UNITTEST_PLUGIN)+ResManager.loadKDString("当前执行参数为:","KDAssert_1", BOS_UNITTEST_PLUGIN)+param+"\n"
					+ResManager.loadKDString("\n返回结果为:","KDAssert_6", BOS_UNITTEST_PLUGIN)+result);

	}

	
	/** 
	 * @Description: 提供更健全的断言方式
	 * @param: String 接口调用之后返回的json串
	 * @return: void
	 * @Notes 断言逻辑：如果json串中action=showErrMsg就抛出异常
	 */
	public static void assertInvokeActionWithMsg(String actionResult,String Msg) {
		// Only showErrMsg fails, and Msg is placed between the title and the info: title "T", Msg
		// "X" and info "I" give "T,X,I".
		doBeforeInMethod();
		@SuppressWarnings("unchecked")
		List<Object> lstActRet = (List<Object>) SerializationUtils
				.fromJsonString(actionResult, List.class);
		if ((lstActRet != null)) {
			Map<String, Object> itemMap;
			List<Map<String, Object>> para = new ArrayList<Map<String, Object>>();
			for (Object object : lstActRet) {
				itemMap = (Map<String, Object>) object;
				para = (List<Map<String, Object>>) itemMap.get("p");
				if(((String) itemMap.get("a")).equalsIgnoreCase(ERR_MSG))
				{
					fail(String
							.format("%s,%s,%s", (String) para.get(0).get("errorTitle"),
									Msg,
									(String) para.get(0).get("errorInfo")));
				}
			}
		}
	}
	
	

	/** 
	 * @Description 代理Assert.assertTrue(String message, boolean condition)
	 */
	public static void assertTrue(String message, boolean condition) {
		doBeforeInMethod();
		// The call is qualified with Assert because an unqualified call would bind to this
		// overload and recurse. Failures raised inside Assert use Assert.fail, so the flag is set
		// once per call.
		Assert.assertTrue(message, condition);
	}

	/** 
	 * @Description 代理Assert.assertTrue(boolean condition)
	 */
	public static void assertTrue(boolean condition) {
		doBeforeInMethod();
		Assert.assertTrue(condition);
	}

	/** 
	 * @Description 代理Assert.assertFalse(String message, boolean condition)
	 */
	public static void assertFalse(String message, boolean condition) {
		doBeforeInMethod();
		Assert.assertFalse(message, condition);
	}

	/** 
	 * @Description 代理Assert.assertFalse(boolean condition)
	 */
	public static void assertFalse(boolean condition) {
		doBeforeInMethod();
		Assert.assertFalse(condition);
	}

	/** 
	 * @Description 代理Assert.fail(String message)
	 */
	public static void fail(String message) {
		doBeforeInMethod();
		// Calls to fail(...) from within this class land here, so the JSON checkers pass through
		// doBeforeInMethod a second time before throwing.
		Assert.fail(message);
	}

	/** 
	 * @Description 代理Assert.fail()
	 */
	public static void fail() {
		doBeforeInMethod();
		Assert.fail();
	}

	/** 
	 * @Description 代理Assert.assertEquals(String message, Object expected, Object actual)
	 */
	public static void assertEquals(String message, Object expected,
			Object actual) {
		doBeforeInMethod();
		// Compares with equals, and passes when both values are null.
		Assert.assertEquals(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(Object expected, Object actual)
	 */
	public static void assertEquals(Object expected, Object actual) {
		doBeforeInMethod();
		Assert.assertEquals(expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(String message, String expected, String actual)
	 */
	public static void assertEquals(String message, String expected,
			String actual) {
		doBeforeInMethod();
		// For strings, a mismatch is reported as a ComparisonFailure, which shows the region where
		// the texts differ.
		Assert.assertEquals(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(String expected, String actual)
	 */
	public static void assertEquals(String expected, String actual) {
		doBeforeInMethod();
		Assert.assertEquals(expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(String message, double expected, double actual, double delta)
	 */
	public static void assertEquals(String message, double expected,
			double actual, double delta) {
		doBeforeInMethod();
		// Passes when the values differ by at most delta: expected 1.0 and actual 1.05 with delta
		// 0.1 passes, while actual 1.2 fails.
		Assert.assertEquals(message, expected, actual, delta);
	}

	/** 
	 * @Description 代理Assert.assertEquals(double expected, double actual, double delta)
	 */
	public static void assertEquals(double expected, double actual, double delta) {
		doBeforeInMethod();
		Assert.assertEquals(expected, actual, delta);
	}

	/** 
	 * @Description 代理Assert.assertEquals(String message, float expected, float actual, float delta)
	 */
	public static void assertEquals(String message, float expected,
			float actual, float delta) {
		doBeforeInMethod();
		// Applies the same tolerance rule as the double overloads, using float values.
		Assert.assertEquals(message, expected, actual, delta);
	}

	/** 
	 * @Description 代理Assert.assertEquals(float expected, float actual, float delta)
	 */
	public static void assertEquals(float expected, float actual, float delta) {
		doBeforeInMethod();
		Assert.assertEquals(expected, actual, delta);
	}

	/** 
	 * @Description 代理Assert.assertEquals(String message, long expected, long actual)
	 */
	public static void assertEquals(String message, long expected, long actual) {
		doBeforeInMethod();
		// Boxes both longs and compares them as objects.
		Assert.assertEquals(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(long expected, long actual)
	 */
	public static void assertEquals(long expected, long actual) {
		doBeforeInMethod();
		Assert.assertEquals(expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(String message, boolean expected, boolean actual)
	 */
	public static void assertEquals(String message, boolean expected,
			boolean actual) {
		doBeforeInMethod();
		Assert.assertEquals(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(boolean expected, boolean actual)
	 */
	public static void assertEquals(boolean expected, boolean actual) {
		doBeforeInMethod();
		Assert.assertEquals(expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(String message, byte expected, byte actual)
	 */
	public static void assertEquals(String message, byte expected, byte actual) {
		doBeforeInMethod();
		Assert.assertEquals(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(byte expected, byte actual)
	 */
	public static void assertEquals(byte expected, byte actual) {
		doBeforeInMethod();
		Assert.assertEquals(expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(String message, char expected, char actual)
	 */
	public static void assertEquals(String message, char expected, char actual) {
		doBeforeInMethod();
		Assert.assertEquals(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(char expected, char actual)
	 */
	public static void assertEquals(char expected, char actual) {
		doBeforeInMethod();
		Assert.assertEquals(expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(String message, short expected, short actual)
	 */
	public static void assertEquals(String message, short expected, short actual) {
		doBeforeInMethod();
		Assert.assertEquals(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(short expected, short actual)
	 */
	public static void assertEquals(short expected, short actual) {
		doBeforeInMethod();
		Assert.assertEquals(expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(String message, int expected, int actual)
	 */
	public static void assertEquals(String message, int expected, int actual) {
		doBeforeInMethod();
		Assert.assertEquals(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertEquals(int expected, int actual)
	 */
	public static void assertEquals(int expected, int actual) {
		doBeforeInMethod();
		Assert.assertEquals(expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertNotNull(Object object)
	 */
	public static void assertNotNull(Object object) {
		doBeforeInMethod();
		Assert.assertNotNull(object);
	}

	/** 
	 * @Description 代理Assert.assertNotNull(String message, Object object)
	 */
	public static void assertNotNull(String message, Object object) {
		doBeforeInMethod();
		Assert.assertNotNull(message, object);
	}

	/** 
	 * @Description 代理Assert.assertNull(Object object)
	 */
	public static void assertNull(Object object) {
		doBeforeInMethod();
		Assert.assertNull(object);
	}

	/** 
	 * @Description 代理Assert.assertNull(String message, Object object)
	 */
	public static void assertNull(String message, Object object) {
		doBeforeInMethod();
		Assert.assertNull(message, object);
	}

	/** 
	 * @Description 代理Assert.assertSame(String message, Object expected, Object actual)
	 */
	public static void assertSame(String message, Object expected,
			Object actual) {
		doBeforeInMethod();
		Assert.assertSame(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertSame(Object expected, Object actual)
	 */
	public static void assertSame(Object expected, Object actual) {
		doBeforeInMethod();
		Assert.assertSame(expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertNotSame(String message, Object expected, Object actual)
	 */
	public static void assertNotSame(String message, Object expected,
			Object actual) {
		doBeforeInMethod();
		Assert.assertNotSame(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.assertNotSame(Object expected, Object actual)
	 */
	public static void assertNotSame(Object expected, Object actual) {
		doBeforeInMethod();
		Assert.assertNotSame(expected, actual);
	}

	/** 
	 * @Description 代理Assert.failSame(String message)
	 */
	public static void failSame(String message) {
		doBeforeInMethod();
		// This always throws, building a report that says the values were expected not to be the
		// same.
		Assert.failSame(message);
	}

	/** 
	 * @Description 代理Assert.failNotSame(String message, Object expected, Object actual)
	 */
	public static void failNotSame(String message, Object expected,
			Object actual) {
		doBeforeInMethod();
		// This always throws, with expected and actual included in the failure text.
		Assert.failNotSame(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.failNotEquals(String message, Object expected, Object actual)
	 */
	public static void failNotEquals(String message, Object expected,
			Object actual) {
		doBeforeInMethod();
		Assert.failNotEquals(message, expected, actual);
	}

	/** 
	 * @Description 代理Assert.format(String message, Object expected, Object actual)
	 */
	public static String format(String message, Object expected, Object actual) {
		doBeforeInMethod();
		// This only builds a message string and never fails, yet it still sets the flag through
		// doBeforeInMethod.
		return Assert.format(message, expected, actual);
	}
}
