/*
 * Host stand-in: what the platform's unit-test runner asks a test loader for.
 */
package kd.bos.form.unittest;

import java.util.List;
import java.util.Map;

public interface IKDTestLoader {

    IKDTestReference[] loadTests(List<Map<String, Object>> pluginInfos, KDUnitTestRunner runner);
}
