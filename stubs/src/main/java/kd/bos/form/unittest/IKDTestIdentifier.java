/*
 * Host stand-in: the platform's name for one test in execution events.
 */
package kd.bos.form.unittest;

public interface IKDTestIdentifier {

    String getName();
}
