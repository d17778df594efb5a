// Stand-in for the time base services' VaLactationTimeStorage: small working replacement written from this module's callers.
package kd.wtc.wtbs.wtabm.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Lactation-leave settings stored as JSON (fastjson bean) in specialextjson / lactationtimejson: birth data,
 * daily allowance in hours, and up to five daily time slots in seconds of day (start -1 = slot unused).
 */
public class VaLactationTimeStorage implements Serializable {

    private static final long serialVersionUID = 1L;

    private int fetuses;
    private String bornDate;
    private String lactationEndDate;
    private BigDecimal offTimePerDay = BigDecimal.ZERO;
    private int timeStartOne = -1;
    private int timeEndOne = -1;
    private int timeStartTwo = -1;
    private int timeEndTwo = -1;
    private int timeStartThree = -1;
    private int timeEndThree = -1;
    private int timeStartFour = -1;
    private int timeEndFour = -1;
    private int timeStartFive = -1;
    private int timeEndFive = -1;

    /** Number of children of the birth; 0 = no fertility record. */
    public int getFetuses() {
        return fetuses;
    }

    public void setFetuses(int fetuses) {
        this.fetuses = fetuses;
    }

    /** Birth date, yyyy-MM-dd. */
    public String getBornDate() {
        return bornDate;
    }

    public void setBornDate(String bornDate) {
        this.bornDate = bornDate;
    }

    /** End of the lactation period, yyyy-MM-dd. */
    public String getLactationEndDate() {
        return lactationEndDate;
    }

    public void setLactationEndDate(String lactationEndDate) {
        this.lactationEndDate = lactationEndDate;
    }

    /** Allowed lactation hours per day. */
    public BigDecimal getOffTimePerDay() {
        return offTimePerDay;
    }

    public void setOffTimePerDay(BigDecimal offTimePerDay) {
        this.offTimePerDay = offTimePerDay == null ? BigDecimal.ZERO : offTimePerDay;
    }

    public int getTimeStartOne() {
        return timeStartOne;
    }

    public VaLactationTimeStorage setTimeStartOne(int timeStartOne) {
        this.timeStartOne = timeStartOne;
        return this;
    }

    public int getTimeEndOne() {
        return timeEndOne;
    }

    public VaLactationTimeStorage setTimeEndOne(int timeEndOne) {
        this.timeEndOne = timeEndOne;
        return this;
    }

    public int getTimeStartTwo() {
        return timeStartTwo;
    }

    public VaLactationTimeStorage setTimeStartTwo(int timeStartTwo) {
        this.timeStartTwo = timeStartTwo;
        return this;
    }

    public int getTimeEndTwo() {
        return timeEndTwo;
    }

    public VaLactationTimeStorage setTimeEndTwo(int timeEndTwo) {
        this.timeEndTwo = timeEndTwo;
        return this;
    }

    public int getTimeStartThree() {
        return timeStartThree;
    }

    public VaLactationTimeStorage setTimeStartThree(int timeStartThree) {
        this.timeStartThree = timeStartThree;
        return this;
    }

    public int getTimeEndThree() {
        return timeEndThree;
    }

    public VaLactationTimeStorage setTimeEndThree(int timeEndThree) {
        this.timeEndThree = timeEndThree;
        return this;
    }

    public int getTimeStartFour() {
        return timeStartFour;
    }

    public VaLactationTimeStorage setTimeStartFour(int timeStartFour) {
        this.timeStartFour = timeStartFour;
        return this;
    }

    public int getTimeEndFour() {
        return timeEndFour;
    }

    public VaLactationTimeStorage setTimeEndFour(int timeEndFour) {
        this.timeEndFour = timeEndFour;
        return this;
    }

    public int getTimeStartFive() {
        return timeStartFive;
    }

    public VaLactationTimeStorage setTimeStartFive(int timeStartFive) {
        this.timeStartFive = timeStartFive;
        return this;
    }

    public int getTimeEndFive() {
        return timeEndFive;
    }

    public VaLactationTimeStorage setTimeEndFive(int timeEndFive) {
        this.timeEndFive = timeEndFive;
        return this;
    }
}
