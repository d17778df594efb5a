// Stand-in for the time base services' ShiftDetail: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.evaluation;

/**
 * One period of a shift: kind (OutWorkType code: work, BREAK, OT) and its start and end as seconds of day
 * on the day named by the RefDateType code (roster day, previous or next day).
 */
public class ShiftDetail {

    private String outWorkType;
    private int startTime;
    private String startRefDay;
    private int endTime;
    private String endRefDay;

    public String getOutWorkType() {
        return outWorkType;
    }

    public void setOutWorkType(String outWorkType) {
        this.outWorkType = outWorkType;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public String getStartRefDay() {
        return startRefDay;
    }

    public void setStartRefDay(String startRefDay) {
        this.startRefDay = startRefDay;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getEndRefDay() {
        return endRefDay;
    }

    public void setEndRefDay(String endRefDay) {
        this.endRefDay = endRefDay;
    }
}
