/*
 * Loads a shared environment script from the classpath and runs it, followed by a form's plugin
 * script or a given script text, inside a ScriptExecutor, then reads the resulting plugin object
 * out of the executor's context. Every create method reloads the environment script into the
 * static field. Each helper instance starts its executor once and reuses it on later calls. The
 * executor stays open until destory ends it, and invoke calls a named function in that same
 * executor, so a create method must have run first.
 */
package kd.bos.unittest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.unittest.IJUnitTestPlugIn;
import kd.bos.script.ScriptExecutor;

public class ScriptPluginBuildHelper {

    /**
     * env script of plugin runtime
     */
    private static final String ENV_SCRIPT_PATH = "/FormPluginImport.js";
    
    public static final String UNIT_TEST_SCRIPT_MODULE_CONF = "/UnitTestScriptModule.conf";

    /**
     * Static, so it is shared by all helper instances, and every loadEnvScript call overwrites it
     * with a fresh read of the resource.
     */
    private static String envScript;

    private ScriptExecutor scriptExecutor;
    
    /**
     * Decodes the stream as UTF-8 one line at a time and appends '\n' after every line, including
     * the last, so any line endings come out as '\n'; an empty stream yields an empty string.
     */
    public static String getContent(InputStream in)
            throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = null;
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append('\n');
        }
        // Closes the caller's stream here, so a try-with-resources around the call closes it a
        // second time.
        in.close();
        return sb.toString();
    }
    
    private void loadEnvScript() {
    	// The leading slash makes the lookup relative to the classpath root rather than to
    	// FormConfig's package.
    	try (InputStream in = FormConfig.class.getResourceAsStream(ENV_SCRIPT_PATH)) {
        envScript =getContent(in);
    	}
    	catch(IOException e)
    	{
    		// Wraps the checked exception so the create methods need no throws clause.
    		throw new RuntimeException(e);
    	}
    } 
    
    public IJUnitTestPlugIn createScriptPlugin(String formId, String scriptName) {

        String script = FormMetadataCache.getFormPluginScripts(formId, scriptName);
        loadEnvScript();
        // Lazy start: the module configuration is registered in init before begin, and only the
        // first create call on this instance does this.
        if (scriptExecutor == null) {
            scriptExecutor = ScriptExecutor.create();
            scriptExecutor.init(ctx -> {
                ctx.require(UNIT_TEST_SCRIPT_MODULE_CONF);
            });
            scriptExecutor.begin();
        }
        // The environment script runs before the plugin script in the same call, so the plugin
        // script can use whatever the environment script defines.
        scriptExecutor.exec(envScript, script);
        // The result is whatever the scripts stored under the context key "plugin"; if they stored
        // nothing, the method returns null.
        IJUnitTestPlugIn kdijp=(IJUnitTestPlugIn)scriptExecutor.getContext().get("plugin");
        IJUnitTestPlugIn ijp = (IJUnitTestPlugIn)scriptExecutor.getContext().get("context");
        return kdijp;
    }
    
    public IJUnitTestPlugIn createScriptPluginByScriptContext(String contextScript) {
        loadEnvScript();
        if (scriptExecutor == null) {
            scriptExecutor = ScriptExecutor.create();
            scriptExecutor.init(ctx -> {
                ctx.require(UNIT_TEST_SCRIPT_MODULE_CONF);
            });
            scriptExecutor.begin();
        }
        scriptExecutor.exec(envScript,contextScript);
        return (IJUnitTestPlugIn)scriptExecutor.getContext().get("plugin");
    }
    
    public IJUnitTestPlugIn createUnitTestScriptPluginByScriptContext(String contextScript) {
        loadEnvScript();
        if (scriptExecutor == null) {
            scriptExecutor = ScriptExecutor.create();
            scriptExecutor.init(ctx -> {
                ctx.require(UNIT_TEST_SCRIPT_MODULE_CONF);
            });
            scriptExecutor.begin();
        }
        scriptExecutor.exec(envScript,contextScript);
        // In this variant the test object is the script's "$this". The "plugin" entry is a
        // KDUnitTestScriptPlugInHelper, whose inner plugin is handed to the test object together
        // with the executor so it can call back into the script.
        IJUnitTestPlugIn plugin = (IJUnitTestPlugIn)scriptExecutor.getContext().get("$this");
        KDUnitTestScriptPlugInHelper context = (KDUnitTestScriptPlugInHelper)scriptExecutor.getContext().get("plugin");
        ((KDUnitTestScriptPlugIn)plugin).initPlugin(context.getPlugin());
        ((KDUnitTestScriptPlugIn)plugin).initScriptExecutor(scriptExecutor);
        return plugin;
    }
    
    /**
     * Does nothing if no create method has run; the field is not cleared afterwards.
     */
    public void destory() {
        if (scriptExecutor != null) {
            scriptExecutor.end();
        }
    }
    
    /**
     * Calls a function defined by the executed scripts; throws NullPointerException if no create
     * method has started the executor.
     */
    public Object invoke(String name, Object... args) {
        return scriptExecutor.call(name, args);
    }
}
