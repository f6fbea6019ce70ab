/*
 * Concrete subclass of the base form test plug-in that adds nothing; the script plug-in extends
 * it.
 */
package kd.bos.unittest;

public class AbstractKsUnitTestPlugIn extends AbstractBaseUnitTestPlugIn {

}
