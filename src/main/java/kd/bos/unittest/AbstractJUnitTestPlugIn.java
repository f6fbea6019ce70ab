package kd.bos.unittest;

import kd.bos.unittest.rules.KDTimeout;
import kd.sdk.annotation.SdkPublic;

import org.junit.Rule;

/**
 * 单元测试
 */
@SdkPublic
public class  AbstractJUnitTestPlugIn extends AbstractBaseUnitTestPlugIn {


    /**
     * 超时TimeOut，默认3分钟
     */
    @Rule
    public KDTimeout timeout = System.getProperty("unit_test_case_method_timeOut") != null? new KDTimeout(Long.parseLong(System.getProperty("unit_test_case_method_timeOut"))) : new KDTimeout(3 * 60 * 1000L);


}
