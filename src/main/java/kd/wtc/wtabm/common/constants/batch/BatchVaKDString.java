/*
 * Localized messages of the batch leave checks.
 */
package kd.wtc.wtabm.common.constants.batch;

import kd.bos.dataentity.resource.ResManager;

public class BatchVaKDString {

    /**
     * Resource project under which every message here is looked up by its BatchVaKDString_n key.
     */
    private static final String WTC = "wtc-wtabm-business";

    /**
     * Private constructor; the messages are reached only through the static methods.
     */
    private BatchVaKDString() {
    }

    /** {0}: person name, {1}: attendance file number. */
    public static String attFileDiscard() {
        // An empty argument array is passed, so the text comes back with {0} and {1} still in it
        // for the caller to fill.
        return ResManager.loadKDString("{0}（{1}）的考勤档案已废弃，无法申请。", "BatchVaKDString_1", WTC, new Object[0]);
    }

    public static String attFileDiscardNoName() {
        return ResManager.loadKDString("该人员的考勤档案已废弃，无法申请。", "BatchVaKDString_2", WTC, new Object[0]);
    }

    public static String exception() {
        return ResManager.loadKDString("批量休假校验异常，请稍后重试或联系管理员。", "BatchVaKDString_3", WTC, new Object[0]);
    }

    /** {0}: leave type name. */
    public static String notSupportVaType() {
        // The {0} placeholder is likewise returned unfilled.
        return ResManager.loadKDString("“{0}”不支持批量申请。", "BatchVaKDString_4", WTC, new Object[0]);
    }
}
