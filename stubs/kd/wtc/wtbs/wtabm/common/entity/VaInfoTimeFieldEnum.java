// Stand-in for the time base services' VaInfoTimeFieldEnum: small working replacement written from this module's callers.
package kd.wtc.wtbs.wtabm.common.entity;

/**
 * Time-range fields of the lactation entry form (wtabm_vainfo). TIME_FIELD_1..5: the five TimeRangeEdit view
 * fields (slots One..Five); TIME_FIELD_6..10: the matching column groups of the per-day grid entryentity
 * (TIME_FIELD_6 is the first). index = slot number = VaDetailItemPreviewVo.rowSeq. Start/end keys hold
 * seconds of day (from vaperdate in the grid); applyTime/applyDay keys hold the slot's hours/days.
 */
public enum VaInfoTimeFieldEnum {
    TIME_FIELD_1(1, "timerange1", "timestart1", "timeend1", "timehour1", "timeday1"),
    TIME_FIELD_2(2, "timerange2", "timestart2", "timeend2", "timehour2", "timeday2"),
    TIME_FIELD_3(3, "timerange3", "timestart3", "timeend3", "timehour3", "timeday3"),
    TIME_FIELD_4(4, "timerange4", "timestart4", "timeend4", "timehour4", "timeday4"),
    TIME_FIELD_5(5, "timerange5", "timestart5", "timeend5", "timehour5", "timeday5"),
    TIME_FIELD_6(1, "entrytimerange1", "entrystart1", "entryend1", "entryhour1", "entryday1"),
    TIME_FIELD_7(2, "entrytimerange2", "entrystart2", "entryend2", "entryhour2", "entryday2"),
    TIME_FIELD_8(3, "entrytimerange3", "entrystart3", "entryend3", "entryhour3", "entryday3"),
    TIME_FIELD_9(4, "entrytimerange4", "entrystart4", "entryend4", "entryhour4", "entryday4"),
    TIME_FIELD_10(5, "entrytimerange5", "entrystart5", "entryend5", "entryhour5", "entryday5");

    public final int index;
    public final String controlKey;
    public final String startKey;
    public final String endKey;
    public final String applyTime;
    public final String applyDay;

    VaInfoTimeFieldEnum(int index, String controlKey, String startKey, String endKey, String applyTime, String applyDay) {
        this.index = index;
        this.controlKey = controlKey;
        this.startKey = startKey;
        this.endKey = endKey;
        this.applyTime = applyTime;
        this.applyDay = applyDay;
    }
}
