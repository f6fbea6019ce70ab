/*
 * Runs form-bound Java cases through KDUnitTestRunner.run, passing the form's view as the
 * "formview" runner parameter. One run overload opens the form from a FormShowParameter; the other
 * takes a view that a test has already changed. outcomes flattens the results into one "name ok"
 * or "name FAILED message" line per test, so a whole run can be compared in one assertion. The
 * tests cover how FormBoundCase finds metadata, UnitTestCommonPlugIn's checks passing on the
 * example bill and failing on a hand-built broken form, and BillHelperCase's seven tests.
 */
package kd.bos.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.unittest.ExampleForms;
import kd.bos.form.unittest.KDCase;
import kd.bos.form.unittest.KDCaseMethodResult;
import kd.bos.form.unittest.KDUnitTestRunner;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.unittest.cases.FormBoundCase;
import kd.bos.unittest.example.BillHelperCase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J2 to J5: form-bound Java cases run through the loader on forms the host opened.
 */
public class FormCasesTest {

    @BeforeClass
    public static void forms() {
        // Registers the example forms and their metadata once for all tests of the class.
        ExampleForms.register();
    }

    static List<KDCaseMethodResult> run(Class<?> cls, FormShowParameter form) {
        return run(cls, KDUnitTestRunner.openForm(form));
    }

    /**
     * The caller keeps the view it passes, so it can change the model before the case runs, as the
     * default-value test does with an entry row.
     */
    static List<KDCaseMethodResult> run(Class<?> cls, IFormView view) {
        Map<String, Object> caseMap = new HashMap<>();
        caseMap.put("clazz", cls);
        caseMap.put("type", KDCase.CasePluginType.javaclass);
        Map<String, Object> runnerParams = new HashMap<>();
        runnerParams.put("formview", view);
        return KDUnitTestRunner.run(caseMap, runnerParams);
    }

    private static String outcomes(List<KDCaseMethodResult> results) {
        StringBuilder sb = new StringBuilder();
        for (KDCaseMethodResult r : results) {
            // A failed result adds its message after "FAILED"; a completed one adds only "ok".
            sb.append(r.getMethodName()).append(r.isCompleted() ? " ok\n" : " FAILED " + r.getMessage() + "\n");
        }
        return sb.toString();
    }

    @Test
    public void initializeFindsMetadataByNumberOrMobileNumberAndFailsWithoutIt() {
        // A desktop form is found by its form id. The mobile variant is found through the "number"
        // custom parameter, which here also names ut_bill.
        assertEquals("bound ok\n", outcomes(run(FormBoundCase.class, new FormShowParameter("ut_bill"))));
        FormShowParameter mobile = new FormShowParameter("ut_bill");
        mobile.setCustomParam("clienttype", "mobile");
        mobile.setCustomParam("number", "ut_bill");
        assertEquals("bound ok\n", outcomes(run(FormBoundCase.class, mobile)));
        // A number that names no metadata makes the case fail before any test body runs, with
        // "获取表单元数据为空".
        mobile.setCustomParam("number", "ut_none");
        // The bound case before it asserted; no test body runs here, so no assertion is reported.
        List<KDCaseMethodResult> results = run(FormBoundCase.class, mobile);
        assertFalse(results.get(0).isCompleted());
        assertFalse(results.get(0).isHasassert());
        assertTrue(results.get(0).getMessage(), results.get(0).getMessage().contains("失败，获取表单元数据为空~"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void commonChecksPassInOrderOnTheExampleBill() {
        // The seven common checks are expected in this order and all are expected to pass on the
        // untouched example bill.
        assertEquals("testDefaultValue ok\ntestF7ButtonClick ok\ntestMetadataIntegrity ok\ntestPermissionItemForOperate ok\n"
                + "testLayoutIsProperOrNot ok\ntestFieldControlKeyConfiguredCorrectly ok\ntestMetaReferenceRelationCorrectly ok\n",
                outcomes(run(UnitTestCommonPlugIn.class, new FormShowParameter(ExampleForms.BILL))));
        // An entry row whose field lost its default fails the check, though the row itself exists.
        IFormView view = KDUnitTestRunner.openForm(new FormShowParameter(ExampleForms.BILL));
        // Creates row 0 of "entryentity", then nulls its "qty" in the row map. The default-value
        // check, which is reported first, is then expected to fail and name the entry.
        view.getModel().createNewEntryRow("entryentity");
        ((Map<String, Object>) view.getModel().getValue("entryentity", 0)).put("qty", null);
        String outcomes = outcomes(run(UnitTestCommonPlugIn.class, view));
        assertTrue(outcomes, outcomes.startsWith("testDefaultValue FAILED java.lang.RuntimeException: 字段<{分录(entryentity)}>缺省值未能正确设置"));
    }

    @Test
    public void commonChecksEachFailOnABrokenForm() {
        // Each item is meant to trip one check, as the expected messages below show. The checkbox
        // "flag" is reported as NULL, "unit" refers to the missing form bd_none, the "audit"
        // operation has no type, and "orphan" has no control on the form.
        EntityMetadata entity = new EntityMetadata("ut_broken_entity", "ut_broken");
        BillEntity head = new BillEntity("bhead", "ut_broken", "坏单");
        head.getOperations().add(new Operation("audit", "审核", null, null));
        entity.getItems().add(head);
        entity.getItems().add(new CheckBoxField("flag", "flag", "标志").setParentId("bhead"));
        entity.getItems().add(new BasedataField("unit", "unit", "单位").setBaseEntityId("bd_none").setParentId("bhead"));
        entity.getItems().add(new Field("orphan", "orphan", "孤儿").setParentId("bhead"));
        entity.getItems().add(new EntryEntity("rows", "rows", "行").setParentId("bhead"));
        MetadataDao.save(entity);
        // The form side adds a full-page tab holding the "rows" entry control (a layout failure)
        // and a control "ghost" whose field does not exist.
        FormMetadata form = new FormMetadata("ut_broken_form", "ut_broken", entity.getId());
        form.getItems().add(new TabPageAp("full", "fullpage", "满页", true));
        form.getItems().add(new FieldAp("flag_ap", "flag", "标志", "flag"));
        form.getItems().add(new FieldAp("unit_ap", "unit", "单位", "unit"));
        form.getItems().add(new FieldAp("ghost_ap", "ghost", "幽灵", "ghost"));
        form.getItems().add(new EntryAp("rows_ap", "rows", "行", "rows").setParentId("full"));
        // Even with this control's empty key, the field-control-key check is still expected to
        // pass.
        form.getItems().add(new ControlAp<Object>("nokey", "", "无键"));
        MetadataDao.save(form);

        // Each expected failure is checked with contains, one message per check; the exact text of
        // the rest of the output is not compared.
        String outcomes = outcomes(run(UnitTestCommonPlugIn.class, new FormShowParameter("ut_broken")));
        assertTrue(outcomes, outcomes.contains("testDefaultValue FAILED junit.framework.AssertionFailedError: 异常来自测试框架基础用例(testDefaultValue)：CheckBoxField类型实体属性为NULL，实体KEY：flag"));
        assertTrue(outcomes, outcomes.contains("testF7ButtonClick FAILED junit.framework.AssertionFailedError: 表单不存在,控件KEY:unit, 名称:单位,formId:bd_none"));
        assertTrue(outcomes, outcomes.contains("testMetadataIntegrity FAILED java.lang.RuntimeException: 元数据加载不完整"));
        assertTrue(outcomes, outcomes.contains("获取操作类型为NULL"));
        assertTrue(outcomes, outcomes.contains("{满页}_{fullpage}中放置了充满的控件{行}_{rows}"));
        assertTrue(outcomes, outcomes.contains("testFieldControlKeyConfiguredCorrectly ok"));
        assertTrue(outcomes, outcomes.contains("字段控件(KEY:ghost,NAME:幽灵,FIELDID:ghost),不存在被引用的实体字段"));
        assertTrue(outcomes, outcomes.contains("字段(KEY:orphan,NAME:孤儿,ID:orphan)对应的原始表单控件已不存在"));
    }

    @Test
    public void formHelpersAndPlatformAssertionsWorkFromACase() {
        // A result that failed or reported no assertion is collected with its message, so a single
        // comparison with "[]" names every offending test.
        List<KDCaseMethodResult> results = run(BillHelperCase.class, new FormShowParameter(ExampleForms.BILL));
        assertEquals(7, results.size());
        List<String> failed = new ArrayList<>();
        for (KDCaseMethodResult r : results) {
            if (!r.isCompleted() || !r.isHasassert()) {
                failed.add(r.getMethodName() + ": " + r.getMessage());
            }
        }
        assertEquals("[]", failed.toString());
    }
}
