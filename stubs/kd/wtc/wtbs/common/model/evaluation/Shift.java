// Stand-in for the time base services' Shift: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * Shift (version) of a roster day. Times are seconds of day; lastShiftEndDate lies on the day named by
 * lastRefEndDay (RefDateType code, NEXTDAY when the shift ends after midnight). Standard times are seconds.
 */
public class Shift {

    private Long id;
    private String number;
    private String name;
    private boolean off;
    private boolean offNonPlan;
    private int lastShiftStartDate;
    private int lastShiftEndDate;
    private String lastRefEndDay;
    private Integer standardTime = 0;
    private int standardTimeOfNoOt;
    private ShiftMiddleRule shiftMiddleRule;
    private List<ShiftDetail> shiftDetailList = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Rest day. */
    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    /** Rest day counted by the middle rule's allday values (and the whole calendar day) instead of shift periods. */
    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public int getLastShiftStartDate() {
        return lastShiftStartDate;
    }

    public void setLastShiftStartDate(int lastShiftStartDate) {
        this.lastShiftStartDate = lastShiftStartDate;
    }

    public int getLastShiftEndDate() {
        return lastShiftEndDate;
    }

    public void setLastShiftEndDate(int lastShiftEndDate) {
        this.lastShiftEndDate = lastShiftEndDate;
    }

    public String getLastRefEndDay() {
        return lastRefEndDay;
    }

    public void setLastRefEndDay(String lastRefEndDay) {
        this.lastRefEndDay = lastRefEndDay;
    }

    /** Standard working seconds including overtime. */
    public Integer getStandardTime() {
        return standardTime;
    }

    public void setStandardTime(Integer standardTime) {
        this.standardTime = standardTime;
    }

    /** Standard working seconds without overtime. */
    public int getStandardTimeOfNoOt() {
        return standardTimeOfNoOt;
    }

    public void setStandardTimeOfNoOt(int standardTimeOfNoOt) {
        this.standardTimeOfNoOt = standardTimeOfNoOt;
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }

    public void setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

    public void setShiftDetailList(List<ShiftDetail> shiftDetailList) {
        this.shiftDetailList = shiftDetailList == null ? new ArrayList<>() : shiftDetailList;
    }
}
