/*
 * Sample form-bound case for the loader's tests: what Initialize bound, and that initData ran.
 */
package kd.bos.unittest.cases;

import kd.bos.unittest.AbstractJUnitTestPlugIn;

import org.junit.Test;

public class FormBoundCase extends AbstractJUnitTestPlugIn {

    private boolean initDataRan;

    @Override
    public void initData() {
        initDataRan = getFormMetadata().getEntityMetadata() == getEntityMetadata();
    }

    @Test
    public void bound() {
        assertTrue("initData", initDataRan);
        assertEquals("ut_bill", getFormMetadata().getNumber());
        assertEquals(getView().getPageId(), getPageId());
    }
}
