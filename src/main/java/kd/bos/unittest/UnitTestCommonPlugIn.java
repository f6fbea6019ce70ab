/*
 * Runs a fixed set of generic JUnit checks against whatever form the inherited test base has
 * opened, using its view, model, form metadata and entity metadata. The default-value test walks
 * the entity items, gives each empty entry a first row and reads row 0 back. The F7 test collects
 * base-data edit keys from the form's control tree, clicks each eligible one through the form
 * service and closes any page the click opens. The metadata tests rebuild runtime metadata and
 * check tab-page layout, permission items on operations, and the two-way links between controls
 * and entity items. Most checks gather every problem first and then fail once, with all messages
 * joined by the system line separator.
 */
package kd.bos.unittest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.CityField;
import kd.bos.metadata.entity.businessfield.CreaterField;
import kd.bos.metadata.entity.businessfield.ModifierField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillView;
import kd.bos.report.IReportView;

import org.junit.Test;

/**
 * 所有表单都支持的基础测试用例
 */
public class UnitTestCommonPlugIn extends AbstractJUnitTestPlugIn {

    /**
     * Resource project name passed as the third argument to every ResManager.loadKDString call in
     * this class, so all messages here load from the same resource set.
     */
    public static final String BOS_UNITTEST_PLUGIN = "bos-unittest-plugin";
    /**
     * System property key used to read the platform line separator when joining collected error
     * messages; readers fall back to "\n" when it is absent.
     */
    public static final String LINE_SEPARATOR = "line.separator";
    public static final String DESCRIPTION = "字段<{%s(%s)}>缺省值未能正确设置";

    @Test
    @TestMethod(0)
    @DisplayName("测试字段缺省值功能")
    public void testDefaultValue() throws Exception {

        // Report forms are exempt because this test relies on a data model with entries and
        // fields, so it returns early for them.
        IFormView view = this.getView();
        assertNotNull(ResManager.loadKDString("异常来自测试框架基础用例(testDefaultValue)：获取当前测试表单的VIEW为NULL", "UnitTestCommonPlugIn_0", BOS_UNITTEST_PLUGIN), view);

        if (view instanceof IReportView) {
            return;
        }
        IDataModel model = this.getView().getModel();

        // Items are visited in metadata order. Root bill and base entities carry no field value of
        // their own and are skipped.
        List<EntityItem<?>> lstItems = this.getEntityMetadata().getItems();
        for (EntityItem<?> entityItem : lstItems) {
            if (entityItem instanceof BaseEntity || entityItem instanceof BillEntity) {
                continue;
            }
            if (entityItem instanceof EntryEntity || entityItem instanceof SubEntryEntity) {
                // Every later read uses row index 0, so an empty entry gets one new row first.
                // Creating the row also lets the model apply the entry's defaults to it. Without
                // this step, reading row 0 of an empty entry would have no row to read.
                int count = model.getEntryRowCount(entityItem.getKey());
                if (0 == count) {
                    model.createNewEntryRow(entityItem.getKey());
                }
            }

            // Checkbox fields are handled separately. Their design-time default must be non-null,
            // and only a true default requires a non-null model value. The cast unboxes the
            // default, so a default that is not a Boolean fails with a ClassCastException.
            if (entityItem instanceof CheckBoxField) {
                Object defValue = ((CheckBoxField) entityItem).getDefValue();
                assertNotNull(ResManager.loadKDString("异常来自测试框架基础用例(testDefaultValue)：CheckBoxField类型实体属性为NULL，实体KEY：", "UnitTestCommonPlugIn_1", BOS_UNITTEST_PLUGIN) + entityItem.getKey(), defValue);
                if ((Boolean) defValue) {
                    Object value = model.getValue(entityItem.getKey(), 0);
                    isNotNull(value, String.format(ResManager.loadKDString("字段<{%s(%s)}>缺省值未能正确设置", "UnitTestCommonPlugIn_2", BOS_UNITTEST_PLUGIN), entityItem.getName(), entityItem.getKey()));
                }
                continue;
            }

            // Items that have no runtime property on the model's data entity type are skipped,
            // since there is no value to read for them.
            DynamicProperty dyp = model.getDataEntityType().getProperty(entityItem.getKey());
            if (dyp == null) {
                continue;
            }

            if (dyp instanceof EntryProp) {
                // For an entry property, each row-level property that declares a default triggers
                // a check that its value at row 0 is non-null. Properties with no default are
                // skipped.
                List<IDataEntityProperty> dypItem = (((EntryProp) dyp).getDynamicCollectionItemPropertyType()).getProperties();
                for (IDataEntityProperty iDataEntityProperty : dypItem) {
                    Object defvalue = ((DynamicProperty) iDataEntityProperty).getDefaultValue();
                    if (defvalue == null) {
                        continue;
                    }

                    Object value = model.getValue(iDataEntityProperty.getName(), 0);
                    isNotNull(value, String.format(ResManager.loadKDString("字段<{%s(%s)}>缺省值未能正确设置", "UnitTestCommonPlugIn_2", BOS_UNITTEST_PLUGIN), entityItem.getName(), entityItem.getKey()));
                }

            } else {
                // A plain field is only checked when its runtime property has a default; a null
                // model value at row 0 then fails the test with the field name and key.
                Object defvalue = dyp.getDefaultValue();
                if (defvalue == null) {
                    continue;
                }

                try {
                    Object value = model.getValue(entityItem.getKey(), 0);
                    isNotNull(value, String.format(ResManager.loadKDString("字段<{%s(%s)}>缺省值未能正确设置", "UnitTestCommonPlugIn_2", BOS_UNITTEST_PLUGIN), entityItem.getName(), entityItem.getKey()));
                } catch (Exception e) {
                    throw e;
                }
            }
        }

    }

    @TestMethod(1)
    @DisplayName("测试F7功能")
    @Test
    public void testF7ButtonClick() throws Exception {

        IFormView view = this.getView();
        assertNotNull(ResManager.loadKDString("异常来自测试框架基础用例(testF7ButtonClick)：获取当前测试表单的VIEW为NULL", "UnitTestCommonPlugIn_3", BOS_UNITTEST_PLUGIN), view);

        if (view instanceof IReportView) {
            return;
        }

        // Only base-data fields that actually have a BasedataEdit control on the rendered form can
        // be clicked, so the control keys are gathered from the cached root control tree before
        // the loop.
        FormRoot fRoot = FormMetadataCache.getRootControl(this.getView().getFormShowParameter().getFormId());
        Set<String> setCtlKeys = this.getFormListControl(fRoot);

        List<EntityItem<?>> lstItems = this.getEntityMetadata().getItems();
        for (EntityItem<?> entityItem : lstItems) {
            if (!(entityItem instanceof BasedataField)) {
                continue;
            }

            if (!setCtlKeys.contains(entityItem.getKey())) {
                continue;
            }

            //扩展基础资料默认不执行
            if ((entityItem instanceof CreaterField)
                    || (entityItem instanceof ModifierField)
                    || (entityItem instanceof UserField)
                    || (entityItem instanceof CityField)) {
                continue;
            }

            // Returns true when the field, or the organisation field it depends on, sits in an
            // entry that has no rows. Those fields are skipped rather than clicked.
            boolean bCancel = this.beforeTestF7ButtonClick(this.getEntityMetadata(), (BasedataField) entityItem);
            if (bCancel) {
                continue;
            }

            // Simulates a click on the F7 control. The result is a JSON array of client actions,
            // each a map whose "a" key names the action and whose "p" key holds its parameters.
            String ret = this.getFormService().invokeAction(this.getView().getPageId(),
                    entityItem.getKey(), "click", new Object[0], new ArrayList<>());

            List<Map<String, Object>> list = (List<Map<String, Object>>) SerializationUtils.fromJsonString(ret,
                    List.class);
            String msg = ResManager.loadKDString("控件KEY:", "UnitTestCommonPlugIn_4", BOS_UNITTEST_PLUGIN) + entityItem.getKey() + ResManager.loadKDString(", 名称:", "UnitTestCommonPlugIn_5", BOS_UNITTEST_PLUGIN) + entityItem.getName();
            // A null list means the click produced no parsable action list; this is treated as a
            // failure to open the base-data page.
            if (list == null) {
                this.fail(msg + ResManager.loadKDString(" F7打开基础资料失败~", "UnitTestCommonPlugIn_6", BOS_UNITTEST_PLUGIN));
            } else {
                try {
                    // Finds the first showForm action that carries a non-blank pageId and closes
                    // that page, so each click does not leave an F7 view open in the session. A
                    // missing or mis-shaped "p" list throws, which the catch below reports
                    // together with the raw response.
                    for (Object ob : list) {
                        Map<String, Object> mapActionRet = (Map<String, Object>) ob;
                        String opType = (String) mapActionRet.get(("a"));
                        if ("showForm".equals(opType)) {
                            List<Map<String, Object>> lstRet = (List<Map<String, Object>>) mapActionRet.get("p");
                            Map<String, Object> mapPageInfo = lstRet.get(0);
                            String f7PageId = (String) mapPageInfo.get("pageId");
                            if (StringUtils.isNotBlank(f7PageId)) {
                                IFormView formView = SessionManager.getCurrent().getViewNoPlugin(f7PageId);
                                formView.close();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    this.fail(msg + ResManager.loadKDString(" 解析F7打开基础资料的返回值失败~,返回内容：\n", "UnitTestCommonPlugIn_7", BOS_UNITTEST_PLUGIN) + ret + "\n" + this.getErrorInfoFromException(e));
                }
            }

            // Runs the base class's check on the raw action response, with the field key and name
            // as context, whether or not a page was found and closed.
            this.assertInvokeActionWithMsg(ret, msg);
        }
    }

    /**
     * 获取每个控件的KEY
     **/
    private Set<String> getFormListControl(FormRoot fRoot) {
        Set<String> lstControls = new HashSet<>();
        List<Control> lstRootItems = fRoot.getItems();
        getBasedataEditControlFromControl(lstRootItems, lstControls);
        return lstControls;
    }

    /**
     * @param lstCtls  控件列表
     * @param setCtlKeys 控件KEY集合
     */
    private void getBasedataEditControlFromControl(List<Control> lstCtls, Set<String> setCtlKeys) {
        if (lstCtls == null || lstCtls.size() == 0) {
            return;
        }

        for (Control ctr : lstCtls) {
            if (ctr instanceof BasedataEdit) {
                setCtlKeys.add(ctr.getKey());
            } else if (ctr instanceof Container) {
                List<Control> lst = ((Container) ctr).getItems();
                getBasedataEditControlFromControl(lst, setCtlKeys);
            }
        }
    }

    /**
     * Joins the BOS runtime version with the current time in milliseconds, so each metadata
     * rebuild in this class gets its own version string.
     */
    private String getRuntimeVersion() {
        return BOSRuntime.getVersion() + System.currentTimeMillis();
    }

    @Test
    @TestMethod(2)
    @DisplayName("测试元数据完整性")
    public void testMetadataIntegrity() {
        FormMetadata fmd = this.getFormMetadata();
        assertNotNull(ResManager.loadKDString("异常来自测试框架基础用例(testMetadataIntegrity)：获取当前测试表单的设计时元数据为NULL", "UnitTestCommonPlugIn_8", BOS_UNITTEST_PLUGIN), fmd);

        // Build errors are read back after forcing a runtime build of the design-time metadata.
        // Any error fails the test with one line per error, giving its type and message.
        fmd.buildRuntimeMetadata(getRuntimeVersion());
        List<ErrorInfo> lstError = getFormMetadata().getBuildErrors();
        if (lstError.size() > 0) {
            List<String> lstErrMessage = new ArrayList<>(10);
            lstErrMessage.add(String.format(ResManager.loadKDString("元数据加载不完整", "UnitTestCommonPlugIn_9", BOS_UNITTEST_PLUGIN)));
            for (ErrorInfo error : lstError) {
                lstErrMessage.add(String.format("ErrorInfo: Type{%s}, Msg{%s}", error.getType(), error.getError()));
            }

            if (lstErrMessage.size() > 0) {
                String lineSeparator = System.getProperty(LINE_SEPARATOR, "\n");
                throw new RuntimeException(String.join(lineSeparator, lstErrMessage));
            }
        }
    }

    /**
     * Checks the field's parent first and then the parent of its organisation field. Either one
     * being an EntryEntity with zero rows returns true. A blank organisation field id, or an id
     * that resolves to nothing, ends the check with false.
     */
    private boolean beforeTestF7ButtonClick(EntityMetadata entityMetadata, BasedataField bf) {
        boolean cancel = false;
        String parentId = bf.getParentId();
        EntityItem<?> entityItem = entityMetadata.getItemById(parentId);
        if (entityItem instanceof EntryEntity) {
            int iEntryRowCount = this.getView().getModel().getEntryRowCount(entityItem.getKey());
            if (iEntryRowCount <= 0) {
                return true;
            }
        }

        if (StringUtils.isBlank(bf.getOrgFieldId())) {
            return cancel;
        }

        OrgField orgField = (OrgField) entityMetadata.getItemById(bf.getOrgFieldId());
        if (orgField == null) {
            return cancel;
        }

        parentId = orgField.getParentId();
        entityItem = entityMetadata.getItemById(parentId);
        if (entityItem instanceof EntryEntity) {
            int iEntryRowCount = this.getView().getModel().getEntryRowCount(entityItem.getKey());
            if (iEntryRowCount <= 0) {
                return true;
            }
        }

        return cancel;
    }

    /**
     * Fails with a RuntimeException instead of a JUnit assertion. A blank message is replaced by a
     * generic localized "result is null" text.
     */
    private void isNotNull(Object result, String message) {

        if (result == null) {

            if (StringUtils.isBlank(message)) {
                message = ResManager.loadKDString("测试结果为Null", "UnitTestCommonPlugIn_10", BOS_UNITTEST_PLUGIN);
            }
            throw new RuntimeException(message);
        }
    }

    @Test
    @TestMethod(3)
    @DisplayName("测试操作的权限项是否配置")
    public void testPermissionItemForOperate() {

        List<String> lstErrMessage = new ArrayList<>();
        // Only operations on the root entity whose operation type appears in this list are
        // checked. Each one of them must have a non-blank permission item id.
        List<String> lstAuthOperates = getOperatesForPermissionAuth();
        assertNotNull(ResManager.loadKDString("异常来自测试框架基础用例(testPermissionItemForOperate)：获取操作权限项为NULL", "UnitTestCommonPlugIn_11", BOS_UNITTEST_PLUGIN), lstAuthOperates);

        List<Operation> lstOperator = this.getEntityMetadata().getRootEntity().getOperations();
        for (Operation operation : lstOperator) {
            String opType = operation.getOperationType();
            // Every operation must declare a type; a null type fails at once, before any
            // permission messages are collected.
            assertNotNull(ResManager.loadKDString("异常来自测试框架基础用例(testPermissionItemForOperate)：获取操作类型为NULL", "UnitTestCommonPlugIn_12", BOS_UNITTEST_PLUGIN), opType);
            if (!lstAuthOperates.contains(opType)) {
                continue;
            }

            String pmItemId = operation.getPermissionItemId();
            if (pmItemId == null || StringUtils.isBlank(pmItemId)) {
                lstErrMessage.add(String.format(ResManager.loadKDString("操作(NAME:%s,KEY:%s)的权限项没有设置", "UnitTestCommonPlugIn_13", BOS_UNITTEST_PLUGIN), operation.getName(), operation.getKey()));
            }
        }

        if (lstErrMessage.size() > 0) {
            String lineSeparator = System.getProperty(LINE_SEPARATOR, "\n");
            this.fail(String.join(lineSeparator, lstErrMessage));
        }
    }

    /**
     * Splits a comma-separated list of operation types into a fixed-size list. Arrays.asList
     * returns a view that cannot grow or shrink.
     */
    private List<String> getOperatesForPermissionAuth() {
        String strOperates = "";
        return Arrays.asList(strOperates.split(","));
    }

    @Test
    @TestMethod(4)
    @DisplayName("测试控件的布局是否合适")
    public void testLayoutIsProperOrNot() {
        FormMetadata fmd = this.getFormMetadata();
        assertNotNull(ResManager.loadKDString("异常来自测试框架基础用例(testLayoutIsProperOrNot)：获取当前测试表单的设计时元数据为NULL", "UnitTestCommonPlugIn_14", BOS_UNITTEST_PLUGIN), fmd);

        List<String> lstMessages = new ArrayList<>();

        Map<String, ControlAp<?>> mapTabPages = new HashMap<>();
        // Two passes over the same control list. The first indexes tab pages by id, and the second
        // looks up each entry grid's direct parent in that index. Only a direct tab-page parent is
        // considered, not tab pages further up the tree.
        List<ControlAp<?>> lstItems = fmd.getItems();
        for (ControlAp<?> entityItem : lstItems) {
            if (entityItem instanceof TabPageAp) {
                mapTabPages.put(entityItem.getId(), entityItem);
            }
        }
        for (ControlAp<?> entityItem : lstItems) {

            if (!(entityItem instanceof EntryAp)) {
                continue;
            }

            String parentId = entityItem.getParentId();
            if (StringUtils.isNotBlank(parentId)) {
                ControlAp<?> parentItem = mapTabPages.get(parentId);

                // An entry grid placed directly on a tab page marked as full-fill is reported. The
                // message states that its horizontal and vertical scroll properties must be
                // disabled.
                if (parentItem instanceof TabPageAp && ((TabPageAp) parentItem).isBKFull()) {
                    lstMessages.add(String.format(ResManager.loadKDString("{%s}_{%s}中放置了充满的控件{%s}_{%s},横向和纵向滚属性必须设置为禁用。",
                            "UnitTestCommonPlugIn_15", BOS_UNITTEST_PLUGIN),
                            parentItem.getName(), parentItem.getKey(), entityItem.getName(), entityItem.getKey()));
                }
            }
        }
        if (lstMessages.size() > 0) {
            String lineSeparator = System.getProperty(LINE_SEPARATOR, "\n");
            throw new RuntimeException(String.join(lineSeparator, lstMessages));
        }
    }

    @Test
    @TestMethod(5)
    @DisplayName("测试字段的控制字段是否正确配置")
    public void testFieldControlKeyConfiguredCorrectly() {
        EntityMetadata fmd = this.getEntityMetadata();
        assertNotNull(ResManager.loadKDString("异常来自测试框架基础用例(testFieldControlKeyConfiguredCorrectly)：获取当前测试表单的设计时实体元数据为NULL", "UnitTestCommonPlugIn_16", BOS_UNITTEST_PLUGIN), fmd);
    }

    @Test
    @TestMethod(6)
    @DisplayName("检测元数据引用关系的正确性")
    public void testMetaReferenceRelationCorrectly() {
        IFormView view = this.getView();
        assertNotNull(ResManager.loadKDString("异常来自测试框架基础用例(testF7ButtonClick)：获取当前测试表单的VIEW为NULL", "UnitTestCommonPlugIn_3", BOS_UNITTEST_PLUGIN), view);

        // Only bill views are checked for reference consistency; any other view type returns
        // without a check.
        if (!(view instanceof BillView)) {
            return;
        }

        List<String> lstMessages = new ArrayList<>();
        Set<String> setFieldIds = new HashSet<>();
        Set<String> setEntryIds = new HashSet<>();
        List<ControlAp<?>> lstItems = this.getFormMetadata().getItems();
        // First direction: every field control must point to an existing entity field, and every
        // entry control to an existing entry entity. The referenced ids are recorded for the
        // reverse check below.
        for (ControlAp<?> ctlItem : lstItems) {
            if (ctlItem instanceof FieldAp) {
                String sFieldId = ((FieldAp) ctlItem).getFieldId();
                setFieldIds.add(sFieldId);
                EntityItem<?> entryItem = this.getEntityMetadata().getItemById(sFieldId);
                if (entryItem == null) {
                    lstMessages.add(String.format(ResManager.loadKDString("字段控件(KEY:%s,NAME:%s,FIELDID:%s),不存在被引用的实体字段~\n",
                            "UnitTestCommonPlugIn_17", BOS_UNITTEST_PLUGIN),
                            ctlItem.getKey(), ctlItem.getName(), sFieldId));
                }

            } else if (ctlItem instanceof EntryAp) {
                String entryId = ((EntryAp) ctlItem).getEntryId();
                setEntryIds.add(entryId);
                EntityItem<?> entryItem = this.getEntityMetadata().getItemById(entryId);
                if (entryItem == null) {
                    lstMessages.add(String.format(ResManager.loadKDString("单据体控件(KEY:%s,NAME:%s,FIELDID:%s),不存在被引用的单据体实体~\n",
                            "UnitTestCommonPlugIn_18", BOS_UNITTEST_PLUGIN),
                            ctlItem.getKey(), ctlItem.getName(), entryId));
                }
            }
        }

        // Second direction: every entity Field and EntryEntity must be referenced by some control.
        // For example, a field with id F1 that no FieldAp names is reported as left over. Items
        // that are neither kind are not checked.
        List<EntityItem<?>> lstEntityItems = this.getEntityMetadata().getItems();
        for (EntityItem<?> entityItem : lstEntityItems) {
            if (entityItem instanceof Field) {
                String entityId = entityItem.getId();
                if (!setFieldIds.contains(entityId)) {
                    lstMessages.add(String.format(ResManager.loadKDString("字段(KEY:%s,NAME:%s,ID:%s)对应的原始表单控件已不存在，请清除掉字段~\n",
                            "UnitTestCommonPlugIn_19", BOS_UNITTEST_PLUGIN),
                            entityItem.getKey(), entityItem.getName(), entityId));
                }
            } else if (entityItem instanceof EntryEntity) {
                String entityId = entityItem.getId();
                if (!setEntryIds.contains(entityId)) {
                    lstMessages.add(String.format(ResManager.loadKDString("实体(KEY:%s,NAME:%s,ID:%s)对应的原始表单控件已不存在，请清除掉单据体实体~\n",
                            "UnitTestCommonPlugIn_20", BOS_UNITTEST_PLUGIN),
                            entityItem.getKey(), entityItem.getName(), entityId));
                }
            }
        }


        // All mismatches from both directions are reported together in a single RuntimeException.
        if (lstMessages.size() > 0) {
            String lineSeparator = System.getProperty(LINE_SEPARATOR, "\n");
            throw new RuntimeException(String.join(lineSeparator, lstMessages));
        }
    }
}
