// Stand-in for the time base services' WtcTimeRangeArgsModel: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.wtctimerange;

import java.util.List;

/** Arguments of a time-range control event: EDIT/VIEW type, mode codes, [start, end] as text. */
public class WtcTimeRangeArgsModel {

    private String type;
    private String btnType;
    private String startMethod;
    private String endMethod;
    private List<String> date;
    private String applyTimeType;
    private int jumpStep;
    private String disableTip;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBtnType() {
        return btnType;
    }

    public void setBtnType(String btnType) {
        this.btnType = btnType;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(String startMethod) {
        this.startMethod = startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(String endMethod) {
        this.endMethod = endMethod;
    }

    public List<String> getDate() {
        return date;
    }

    public void setDate(List<String> date) {
        this.date = date;
    }

    public String getApplyTimeType() {
        return applyTimeType;
    }

    public void setApplyTimeType(String applyTimeType) {
        this.applyTimeType = applyTimeType;
    }

    public void setJumpStep(int jumpStep) {
        this.jumpStep = jumpStep;
    }

    public void setDisableTip(String disableTip) {
        this.disableTip = disableTip;
    }
}
