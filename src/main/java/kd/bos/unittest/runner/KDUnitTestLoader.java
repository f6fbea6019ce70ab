/*
 * Turns a list of plugin description maps into one IKDTestReference per entry, each wrapping a
 * sorted JUnit runner for the class under the map's "clazz" key. When that runner is a
 * KDUnitTestClassRunner, it gets an object action chosen from the map's "type" plugin type, plus
 * the runner parameters and request context of the KDUnitTestRunner saved by loadTests.
 * loadClassesWithPlugin and loadClass can resolve "class" names into "clazz" entries; a missing
 * class is reported to the runner and then rethrown.
 */
package kd.bos.unittest.runner;

import java.util.List;
import java.util.Map;

import kd.bos.form.unittest.IKDTestLoader;
import kd.bos.form.unittest.IKDTestReference;
import kd.bos.form.unittest.KDCase;
import kd.bos.form.unittest.KDUnitTestRunner;
import kd.bos.unittest.action.IKDUnitTestObjectAction;
import kd.bos.unittest.action.KDUnitTestObjectActionFactory;
import kd.bos.unittest.framework.KDRequest;
import kd.bos.unittest.runners.KDUnitTestClassRunner;
import kd.bos.unittest.sort.KDFailuresFirstSorter;
import kd.bos.unittest.sort.KDSorter;

import org.junit.runner.Request;
import org.junit.runner.Runner;
import org.junit.runner.manipulation.Sorter;

public class KDUnitTestLoader implements IKDTestLoader{
	
	/**
	 * Saved by loadTests and read by getKDRunner and loadClass, so loadTests must run before them.
	 */
	private KDUnitTestRunner kdRunner;
	
	@Override
	public IKDTestReference[] loadTests(List<Map<String, Object>> lstPluginInfos, KDUnitTestRunner kdRunner) {
		this.kdRunner = kdRunner;
		
		// One slot per input map; a map without "clazz" leaves a null slot, which keeps positions
		// aligned with the input list.
		IKDTestReference[] refs= new IKDTestReference[lstPluginInfos.size()];
		int i = 0;
		for (Map<String, Object> pluginInfo : lstPluginInfos) {
			Class<?> clazz = (Class<?>)pluginInfo.get("clazz");
			//获取插件类型
			KDCase.CasePluginType pType = (KDCase.CasePluginType)pluginInfo.get("type");
			refs[i]= createTest(clazz, pType,pluginInfo);
			i++;
		}
		return refs;
	}
	
	/**
	 * Adds "clazz" to each map in place. loadClass either returns a class or throws, so the first
	 * unknown name stops the loop and later maps stay unchanged.
	 */
	private List<Map<String, Object>> loadClassesWithPlugin(List<Map<String, Object>> lstPluginInfos) throws ClassNotFoundException {
		for (Map<String, Object> pluginInfo : lstPluginInfos) {
			String name = (String)pluginInfo.get("class");
			Class<?> clazz = loadClass(name, kdRunner);
			if (clazz != null){
				pluginInfo.put("clazz", clazz);
			}
		}
		return lstPluginInfos;
	}
	
	//加载类
	private Class<?> loadClass(String className, KDUnitTestRunner listener) throws ClassNotFoundException  {
		Class<?> clazz= null;
		try {
			clazz= getTestClassLoader().loadClass(className);
		} catch (ClassNotFoundException e) {
			// The failure is reported to the runner before rethrowing, so the caller and the
			// runner both see it.
			listener.runFailed("RemoteTestRunner.error.classnotfound " + className, e);
			throw e;
		}
		
		return clazz;
	}
	
	private ClassLoader getTestClassLoader() {
		// Test classes must be visible to the class loader that loaded this class.
		return getClass().getClassLoader();
	}
	
	private IKDTestReference createTest(Class<?> clazz, KDCase.CasePluginType pType,Map<String, Object> runPluginParams) {
		if (clazz == null)
			return null;
		return createUnfilteredTest(clazz, pType,runPluginParams);
	}
	
	private Runner getKDRunner(Request request,Class<?> clazz, KDCase.CasePluginType pType,Map<String, Object> runPluginParams){
		Runner runner = request.getRunner();
		if (runner instanceof KDUnitTestClassRunner){
			//根据不同的文件类型创建对象
			IKDUnitTestObjectAction utObj = KDUnitTestObjectActionFactory.createKDUnitTestObjectAction(pType,kdRunner.getRunnerParams(),runPluginParams);
			((KDUnitTestClassRunner)runner).setUtObj(utObj);
			((KDUnitTestClassRunner)runner).setRequestContext(kdRunner.getRequestContext());
		}
		// The runner is sorted again with KDSorter after the action is set, so children supplied
		// by that action are ordered too.
		new Sorter(new KDSorter()).apply(runner);
		return runner;
	}

	private IKDTestReference createUnfilteredTest(Class<?> clazz, KDCase.CasePluginType pType,Map<String, Object> runPluginParams) {
		// failureNames is always null here, so runners get KDSorter order and never failures-first
		// order.
		Request request= sortByFailures(KDRequest.aClass(clazz), null);
		Runner runner = getKDRunner(request,clazz,pType,runPluginParams);
		// The description is read only after getKDRunner has set up the runner, so it reflects the
		// action's children.
		return new KDUnitTestReference(runner, runner.getDescription());
	}

	private Request sortByFailures(Request request, String[] failureNames) {
		if (failureNames != null) {
			return request.sortWith(new KDFailuresFirstSorter(failureNames));
		} else {
			return request.sortWith(new KDSorter());
		}
	}

}
