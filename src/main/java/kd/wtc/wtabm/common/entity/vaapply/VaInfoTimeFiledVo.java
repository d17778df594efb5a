/*
 * One lactation time range of the leave-row form (fastjson bean kept in the page cache): the range
 * control it belongs to, start and end in seconds of day (-1 = unset) and its visible flag.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;

public class VaInfoTimeFiledVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private VaInfoTimeFieldEnum timeFieldEnum;
    private int timeStart = -1;
    private int timeEnd = -1;
    private boolean visible;

    public VaInfoTimeFieldEnum getTimeFieldEnum() {
        return timeFieldEnum;
    }

    public VaInfoTimeFiledVo setTimeFieldEnum(VaInfoTimeFieldEnum timeFieldEnum) {
        this.timeFieldEnum = timeFieldEnum;
        return this;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public VaInfoTimeFiledVo setTimeStart(int timeStart) {
        this.timeStart = timeStart;
        return this;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public VaInfoTimeFiledVo setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public VaInfoTimeFiledVo setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** Computed: true when both ends of the range hold a time. */
    public boolean visible() {
        return timeStart != -1 && timeEnd != -1;
    }
}
