// Stand-in for the time base services' WtcTimeRangeModel: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.wtctimerange;

/** Data pushed to the time-range custom control: event code, its arguments, a timestamp making each push distinct. */
public class WtcTimeRangeModel {

    private String event;
    private WtcTimeRangeArgsModel args;
    private long timestamp;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public WtcTimeRangeArgsModel getArgs() {
        return args;
    }

    public void setArgs(WtcTimeRangeArgsModel args) {
        this.args = args;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
