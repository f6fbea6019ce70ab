// 脚本用例：在示例单据(ut_bill)上运行。$this 是测试插件，plugin 包着本脚本对象：
// initData 在表单绑定后运行，sort 列出 [显示名, 函数名]，每个函数是一个测试。
var $this = new UnitTestPlugin();
var initialised = false;
var plugin = new UnitTestPluginContext({
    initData: function () {
        initialised = true;
    },
    sort: function () {
        return [["初始化数据", "testInitData"], ["保存单据", "testSave"], ["失败的断言", "testFail"], ["脚本异常", "testThrow"]];
    },
    testInitData: function () {
        $this.assertTrue("initData未运行", initialised);
        $this.assertTrue("缺省值", "无" == $this.getModel().getValue("remark"));
    },
    testSave: function () {
        $this.getModel().setValue("billno", "S001");
        var ret = $this.batchInvokeActionAssertWithRet('[{"key":"save","methodName":"click","args":[]}]');
        $this.assertTrue("保存应成功: " + ret, ret.indexOf("保存成功") >= 0);
    },
    testFail: function () {
        $this.fail("脚本断言失败");
    },
    testThrow: function () {
        throw new Error("脚本抛出的错误");
    }
});
