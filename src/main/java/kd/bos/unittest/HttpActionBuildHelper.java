/*
 * Sets the app environment and case name on a new UnitTestHttpActionPlugin before handing it the
 * context string to resolve, then returns it.
 */
package kd.bos.unittest;

import java.util.Map;

public class HttpActionBuildHelper {

    public UnitTestHttpActionPlugin createHttpActionPlugin(String context, Map<String, Object> appEnv, String caseName) {
        UnitTestHttpActionPlugin httpActionPlugin = new UnitTestHttpActionPlugin();
        httpActionPlugin.setAppEnv(appEnv);
        httpActionPlugin.setCaseName(caseName);
        httpActionPlugin.resolveHttpContext(context);
        return httpActionPlugin;
    }
}
