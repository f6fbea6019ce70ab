/*
 * Host stand-in: the platform's contract for the script object of a script test case.
 */
package kd.bos.form.unittest;

public interface IKDUnitTestScriptPlugIn {

    default void initData() {
    }
}
