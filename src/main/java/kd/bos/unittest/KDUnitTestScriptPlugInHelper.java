/*
 * Generic holder exposed to scripts under its KSObject name; it wraps one script test plug-in
 * fixed at construction and returns it unchanged.
 */
package kd.bos.unittest;

import kd.bos.form.unittest.IKDUnitTestScriptPlugIn;
import kd.bos.script.annotations.KSObject;

@KSObject(name = "UnitTestPluginContext")
public class KDUnitTestScriptPlugInHelper<T extends IKDUnitTestScriptPlugIn> {
    private T plugin;

    public KDUnitTestScriptPlugInHelper(T plugin){
        this.plugin = plugin;
    }

    public T getPlugin(){
        return this.plugin;
    }
}
