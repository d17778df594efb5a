// Stand-in for the time base services' PreDataVaBaseSet: ids of preset leave base-set data.
package kd.wtc.wtbs.common.predata.wtp;

import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

public class PreDataVaBaseSet {

    /** preset custom lactation method (wtbd_breastdaytype) */
    public static final Long PD_CUSTOM = BaseSetTimeBreastDayTypeEnum.CUSTOM.id;
}
