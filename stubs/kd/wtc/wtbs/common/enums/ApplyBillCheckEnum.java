// Stand-in for the time base services' ApplyBillCheckEnum: field keys of the leave bill entry (VACATION) and of the vainfo form (VACATIONFORM).
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {

    // type, startdate, enddate, startmethod, endmethod, owndate, unit, specialvatype, specialvamethod, specialvajson, attfile
    VACATION("entryvacationtype", "entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "owndate",
            "entryunit", "specialvatype", "specialvamethod", "specialextjson", "attfile"),
    VACATIONFORM("vacationtype", "startdate", "enddate", "startmethod", "endmethod", "owndate",
            "unit", "spvacationtype", "valactattype", "lactationtimejson", "attfile");

    private final String type;
    private final String startDate;
    private final String endDate;
    private final String startMethod;
    private final String endMethod;
    private final String owndate;
    private final String unit;
    private final String specialVaType;
    private final String specialVaMethod;
    private final String specialVaJson;
    private final String attfile;

    ApplyBillCheckEnum(String type, String startDate, String endDate, String startMethod, String endMethod,
            String owndate, String unit, String specialVaType, String specialVaMethod, String specialVaJson, String attfile) {
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startMethod = startMethod;
        this.endMethod = endMethod;
        this.owndate = owndate;
        this.unit = unit;
        this.specialVaType = specialVaType;
        this.specialVaMethod = specialVaMethod;
        this.specialVaJson = specialVaJson;
        this.attfile = attfile;
    }

    public String getType() {
        return type;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public String getOwndate() {
        return owndate;
    }

    public String getUnit() {
        return unit;
    }

    public String getSpecialVaType() {
        return specialVaType;
    }

    public String getSpecialVaMethod() {
        return specialVaMethod;
    }

    public String getSpecialVaJson() {
        return specialVaJson;
    }

    public String getAttfile() {
        return attfile;
    }

    public ApplyBillBaseSetEnum getApplyBillBaseSetEnum() {
        return ApplyBillBaseSetEnum.VACATION;
    }

    public ApplyBillChangeSetEnum getApplyBillChangeSetEnum() {
        return ApplyBillChangeSetEnum.VACATION;
    }
}
