/*
 * Host stand-in: one loaded test reference, which the platform's runner runs with its execution
 * listener.
 */
package kd.bos.form.unittest;

public interface IKDTestReference {

    void run(IKDListensToTestExecutions execution);
}
