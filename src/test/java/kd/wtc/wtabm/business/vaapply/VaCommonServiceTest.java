/*
 * Checks two kinds of VaCommonService helpers: getMsg, which builds the per-entry import failure
 * text, and the scale setters, which copy the decimal scale configured in WTCScaleCommonHelper
 * onto a header field, an entry grid column, a list column and a mobile entry field. The scale
 * comes from static helper configuration, so the test that sets it relies on the teardown to clear
 * it.
 */
package kd.wtc.wtabm.business.vaapply;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.AbstractFormView;
import kd.bos.form.ClientViewProxy;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;

class VaCommonServiceTest {

    /**
     * Clears the scale and rounding mode a test configured so they cannot carry over into other
     * tests.
     */
    @AfterEach
    void resetScale() {
        WTCScaleCommonHelper.configure(null, null);
    }

    @Test
    void getMsgPrefixesEveryEntryAndPutsMessageAtItsSeq() {
        VaCommonService service = new VaCommonService();
        // With 3 entries and the failure at seq 2, entries 1 and 3 get the "failed because another
        // entry failed" text and entry 2 gets the given message. The message is appended as given,
        // with no punctuation added, and each part carries its "分录N：" prefix.
        assertEquals("分录1：因其他分录导入失败。分录2：日期错误分录3：因其他分录导入失败。",
                service.getMsg(3, 2, "日期错误"));
        // A single entry that is itself the failing one gets the bare message, with no prefix.
        assertEquals("日期错误", service.getMsg(1, 1, "日期错误"));
    }

    @Test
    void setFieldScaleWritesConfiguredScaleToFieldGridListAndMobileField() {
        // Scale 2 is why the list and mobile display format below reads "###.##", with two
        // fraction digits.
        WTCScaleCommonHelper.configure(2, RoundingMode.HALF_UP);
        AbstractFormView view = new AbstractFormView("wtabm_vaapply",
                new DynamicObject(EntityMetadataCache.getDataEntityType("wtabm_vaapply")));

        // An empty entry key targets a header field, so the scale lands in that control's metadata
        // item under "sc".
        VaCommonService.setFieldScale(view, "", "applytime");
        assertEquals(2, ((Map<?, ?>) view.getControlMetadata("applytime").get("item")).get("sc"));

        // With an entry key, the scale is instead sent through the client proxy as a
        // setColEditorProp call on the grid, with the field key, "sc" and the scale as arguments.
        VaCommonService.setFieldScale(view, "entryentity", "entryvatimehour");
        Object[] call = ((ClientViewProxy) view.getClientProxy()).getCalls().get(0);
        assertEquals("entryentity", call[1]);
        assertEquals("setColEditorProp", call[2]);
        assertArrayEquals(new Object[] {"entryvatimehour", "sc", 2}, (Object[]) call[3]);

        DecimalListColumn other = new DecimalListColumn("entryvatimeday");
        DecimalListColumn hour = new DecimalListColumn("entryvatimehour");
        // Both the plain column with the same key and the decimal column with another key are
        // present, so the asserts show that only the decimal column whose key matches gets the
        // format.
        List<IListColumn> columns = new ArrayList<>(Arrays.asList(new ListColumn("entryvatimehour"), other, hour));
        VaCommonService.setFieldScale(new BeforeCreateListColumnsArgs(columns), "entryvatimehour");
        assertEquals("###.##", hour.getDisplayFormatString());
        assertNull(other.getDisplayFormatString());

        // The mobile entry field gets a display format under "df" rather than a scale under "sc".
        VaCommonService.setMobEntryFieldScale(view, "entryvatimeday");
        assertEquals("###.##", ((Map<?, ?>) view.getControlMetadata("entryvatimeday").get("item")).get("df"));
    }
}
