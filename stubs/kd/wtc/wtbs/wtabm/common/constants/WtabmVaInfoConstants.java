// Stand-in for the time base services' WtabmVaInfoConstants: time-range field groups of the vainfo form, in slot order.
package kd.wtc.wtbs.wtabm.common.constants;

import static kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;

public interface WtabmVaInfoConstants {

    /** column groups of the per-day grid entryentity (slot 1..5) */
    List<VaInfoTimeFieldEnum> FORM_ENTRY_TIME_RANGE_FILED_LIST = Collections.unmodifiableList(
            Arrays.asList(TIME_FIELD_6, TIME_FIELD_7, TIME_FIELD_8, TIME_FIELD_9, TIME_FIELD_10));

    /** the five time-range view fields (slot 1..5) */
    List<VaInfoTimeFieldEnum> FORM_VIEW_TIME_RANGE_FILED_LIST = Collections.unmodifiableList(
            Arrays.asList(TIME_FIELD_1, TIME_FIELD_2, TIME_FIELD_3, TIME_FIELD_4, TIME_FIELD_5));
}
