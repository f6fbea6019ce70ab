/*
 * Host stand-in: the platform's contract for a Java or script test plug-in. Every method has a
 * default body, because plug-in classes implement it without overriding all of them. It extends
 * the script plug-in contract, so a class that implements both has one initData.
 */
package kd.bos.form.unittest;

import java.util.Map;

import kd.bos.form.IFormView;

public interface IJUnitTestPlugIn extends IKDUnitTestScriptPlugIn {

    default void Initialize(IFormView view) {
    }

    default void initParams(Map<String, Object> params) {
    }

    @Override
    default void initData() {
    }

    default Object invoke(String methodName, Object... args) {
        return null;
    }
}
