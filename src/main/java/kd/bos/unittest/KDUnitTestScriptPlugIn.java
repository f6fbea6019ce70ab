/*
 * Bridges a script-defined test to the form test base class. Calls made through invoke run the
 * script function of the same name under the plugin prefix via the stored executor, and initData
 * is delegated to the injected plug-in. initScriptExecutor and initPlugin must both be called
 * before invoke or Initialize, since each uses its field without a null check.
 */
package kd.bos.unittest;

import kd.bos.form.IFormView;
import kd.bos.form.unittest.IKDUnitTestScriptPlugIn;
import kd.bos.script.ScriptExecutor;
import kd.bos.script.annotations.KSInsertMethod;
import kd.bos.script.annotations.KSObject;

@KSObject(name = "UnitTestPlugin")
public class KDUnitTestScriptPlugIn extends AbstractKsUnitTestPlugIn{

    private ScriptExecutor scriptExecutor;

    private IKDUnitTestScriptPlugIn plugin;

    public void initScriptExecutor(ScriptExecutor scriptExecutor){
        this.scriptExecutor = scriptExecutor;
    }

    public void initPlugin(IKDUnitTestScriptPlugIn plugin){
        this.plugin = plugin;
    }

    public void doMyTest(){

    }

    @Override
    public Object invoke(String sMethodName, Object... args){
        return scriptExecutor.call("plugin."+ sMethodName, args);
    }

    @Override
    public void Initialize(IFormView view) {
        super.Initialize(view);
    }

    @KSInsertMethod
    @Override
    public void initData(){
        plugin.initData();
    }
}
