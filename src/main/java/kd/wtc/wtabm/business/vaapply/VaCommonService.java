/*
 * Builds per-entry import error messages and applies a decimal scale, read from
 * WTCScaleCommonHelper, to form fields, entry grid columns, list columns and mobile entry fields.
 * Editable fields receive the raw scale as an "sc" property. List columns and mobile fields
 * receive a display pattern instead, which getFormatString builds as "###." followed by one "#"
 * per decimal place. No state is shared between calls, and each call reads the scale again.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.IListColumn;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;

public class VaCommonService {

    /**
     * When count is 1 or less, curMsg is returned unchanged. Otherwise each entry from 1 to count
     * gets a localized "entry n" prefix. Only entry curSeq carries curMsg, and the others get a
     * localized text saying they failed because another entry failed. For example, count 3 and
     * curSeq 2 yield three segments with curMsg in the second. A curSeq outside 1..count gives
     * every entry the generic text.
     */
    public String getMsg(int count, int curSeq, String curMsg) {
        if (count <= 1) {
            return curMsg;
        }
        StringBuilder sb = new StringBuilder();
        for (int seq = 1; seq <= count; seq++) {
            sb.append(ResManager.loadKDString("分录{0}：", "VaCommonService_1",
                    "wtc-wtabm-business", new Object[] { seq }));
            if (seq == curSeq) {
                sb.append(curMsg);
            } else {
                sb.append(ResManager.loadKDString("因其他分录导入失败。",
                        "VaCommonService_2", "wtc-wtabm-business", new Object[0]));
            }
        }
        return sb.toString();
    }

    /**
     * 字段精度刷新
     */
    public static void setFieldScale(IFormView view, String entryKey, String decimalFldKey) {
        //获取精度
        Integer scale = WTCScaleCommonHelper.getWTCAccuracy(6);
        // A blank entryKey means a standalone field, whose control metadata is patched directly.
        // Otherwise the scale is sent to the client as a column editor property of the entry grid.
        if(HRStringUtils.isEmpty(entryKey)){
            Map<String, Object> fieldMap = new HashMap<>();
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("sc", scale);
            fieldMap.put("item", itemMap);
            //设置精度
            view.updateControlMetadata(decimalFldKey, fieldMap);
        }else {
            IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
            //设置精度
            clientViewProxy.invokeControlMethod(entryKey, "setColEditorProp", new Object[]{decimalFldKey, "sc", scale});
        }
    }
    /**
     * 字段展示精度刷新
     */
    public static void setFieldScale(BeforeCreateListColumnsArgs args, String fieldKey) {
        List<IListColumn> listColumns = args.getListColumns();
        for(IListColumn listColumn : listColumns){
            String listFieldKey = listColumn.getListFieldKey();
            // Only the first decimal column bound to fieldKey is formatted, and the break skips
            // any later match.
            if(fieldKey.equals(listFieldKey) && listColumn instanceof DecimalListColumn){
                //构造精度
                String formatString = getFormatString();
                ((DecimalListColumn) listColumn).setDisplayFormatString(formatString);
                break;
            }
        }
    }

    public static void setMobEntryFieldScale(IFormView view, String decimalFldKey) {
        //构造精度
        String formatString = getFormatString();
        Map<String, Object> fieldMap = new HashMap<>();
        Map<String, Object> itemMap = new HashMap<>();
        // The mobile field gets a display format string ("df") rather than a numeric scale.
        itemMap.put("df", formatString);
        fieldMap.put("item", itemMap);
        //设置精度
        view.updateControlMetadata(decimalFldKey, fieldMap);
    }

    private static String getFormatString() {
        Integer scale = WTCScaleCommonHelper.getWTCAccuracy(6);
        // One "#" per decimal place, so a scale of 2 gives "###.##".
        return "###." + String.join("", Collections.nCopies(scale, "#"));
    }
}
