package kd.bos.unittest;

import kd.bos.form.unittest.IJUnitTestPlugIn;
import kd.bos.form.unittest.IKDUnitTestScriptPlugIn;
import kd.bos.unittest.framework.KDAssert;
import kd.bos.unittest.rules.KDTimeout;
import kd.bos.unittest.runners.KDUnitTestClassRunner;
import kd.sdk.annotation.SdkPublic;

import org.junit.Rule;
import org.junit.runner.RunWith;

/**
 * 单元测试
 */
@RunWith(KDUnitTestClassRunner.class)
@SdkPublic
public class AbstractJUnitTestWithOutFormPlugIn extends KDAssert implements IJUnitTestPlugIn, IKDUnitTestScriptPlugIn {


    /**
     * 超时TimeOut，默认3分钟
     */
    @Rule
    public KDTimeout timeout = System.getProperty("unit_test_case_method_timeOut") != null ? new KDTimeout(Long.parseLong(System.getProperty("unit_test_case_method_timeOut"))) : new KDTimeout(3 * 60 * 1000L);



}
