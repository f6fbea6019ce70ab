/*
 * Host stand-in: the platform's test case, here only its plug-in kinds.
 */
package kd.bos.form.unittest;

public class KDCase {

    public enum CasePluginType {
        javaclass, action, js
    }
}
