/*
 * Gives the framework its own Request type: the factory methods build KDClassRequest objects for a
 * test class, and sortWith wraps this request in a KDSortingRequest.
 */
package kd.bos.unittest.framework;

import java.util.Comparator;

import org.junit.runner.Description;
import org.junit.runner.Request;

/** 
 * @Description 将被执行的测试用例的集合对象定义
 */
public abstract class KDRequest extends Request {

	/** 
	* @Description 为指定的测试类创建请求
	* @param: Class<?>
	* @return: KDRequest
	*/
	public static KDRequest aClass(Class<?> clazz) {
		return new KDClassRequest(clazz);
	}

	/** 
	* @Description 为指定的测试类创建不使用suite方法的请求
	*/
	public static KDRequest classWithoutSuiteMethod(Class<?> clazz) {
		// The false argument is the only difference from aClass.
		return new KDClassRequest(clazz, false);
	}

	@Override
	public KDRequest sortWith(Comparator<Description> comparator) {
		return new KDSortingRequest(this, comparator);
	}
}
