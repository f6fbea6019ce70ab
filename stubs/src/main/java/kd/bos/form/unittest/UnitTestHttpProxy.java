/*
 * Host stand-in: one recorded HTTP step: the request path, its parameters, the timers before it,
 * and the regex extractors and assertions applied to its response.
 */
package kd.bos.form.unittest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitTestHttpProxy {

    private String name;
    private InvokeMethod invokeMethod;
    private Map<String, Object> params = new HashMap<>();
    private List<ConstantTimer> constantTimerList;
    private List<RegularController> regularController;
    private List<AssertController> assertController;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public InvokeMethod getInvokeMethod() {
        return invokeMethod;
    }

    public void setInvokeMethod(InvokeMethod invokeMethod) {
        this.invokeMethod = invokeMethod;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public List<ConstantTimer> getConstantTimerList() {
        return constantTimerList;
    }

    public void setConstantTimerList(List<ConstantTimer> constantTimerList) {
        this.constantTimerList = constantTimerList;
    }

    public List<RegularController> getRegularController() {
        return regularController;
    }

    public void setRegularController(List<RegularController> regularController) {
        this.regularController = regularController;
    }

    public List<AssertController> getAssertController() {
        return assertController;
    }

    public void setAssertController(List<AssertController> assertController) {
        this.assertController = assertController;
    }

    /**
     * The recorded request: its path, e.g. "/form/batchInvokeAction.do".
     */
    public static class InvokeMethod {

        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
