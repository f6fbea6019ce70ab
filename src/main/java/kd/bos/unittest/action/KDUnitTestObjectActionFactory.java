/*
 * Maps a case's plugin type to its action: javaclass to the Java action, action to the HTTP action
 * and js to the script action. Any other type, including null, yields null, which callers have to
 * handle.
 */
package kd.bos.unittest.action;

import java.util.Map;

import kd.bos.form.unittest.KDCase;

public class KDUnitTestObjectActionFactory {

    public static IKDUnitTestObjectAction createKDUnitTestObjectAction(KDCase.CasePluginType pType,
            Map<String, Object> runCaseParams, Map<String, Object> runPluginParams) {
        IKDUnitTestObjectAction act = null;
        if (pType == KDCase.CasePluginType.javaclass) {
            act = new KDUnitTestJavaAction(runCaseParams, runPluginParams);
        } else if (pType == KDCase.CasePluginType.action) {
            act = new KDUnitTestHttpAction(runCaseParams, runPluginParams);
        } else if (pType == KDCase.CasePluginType.js) {
            act = new KDUnitTestKsAction(runCaseParams, runPluginParams);
        }
        return act;
    }
}
