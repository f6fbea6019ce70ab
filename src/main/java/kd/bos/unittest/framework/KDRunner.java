/*
 * Abstract runner whose subclasses supply a Description and a run method; testCount is derived
 * from that Description, so it always agrees with getDescription.
 */
package kd.bos.unittest.framework;

import org.junit.runner.Describable;
import org.junit.runner.Description;
import org.junit.runner.notification.RunNotifier;

/** 
 * @Description 测试运行器的抽象定义
 */
public abstract class KDRunner implements Describable {

    public abstract Description getDescription();
    
	/** 
	 * @Description 测试类中所有带有@Test标注的方法集合被封装成一次可执行的单元，其执行结果由run(Notifier)执行
	*/
    public abstract void run(RunNotifier notifier);

    /** 
     * @Description 获取该Runner相关的测试用例数量，类似 {@link Description#testCount()}
     */
    public int testCount() {
        return getDescription().testCount();
    }
}
