// Stand-in for the time base services' ApplyBillChangeSetEnum: field keys of the leave change set (wtp_vachangeset).
package kd.wtc.wtbs.common.enums;

public enum ApplyBillChangeSetEnum {

    VACATION("ischangetime", "istypechange", "bgtimetype", "entryentity", "votypenumber");

    private final String ischangetime;
    private final String istypechange;
    private final String bgtimetype;
    private final String entryentity;
    private final String type;

    ApplyBillChangeSetEnum(String ischangetime, String istypechange, String bgtimetype, String entryentity, String type) {
        this.ischangetime = ischangetime;
        this.istypechange = istypechange;
        this.bgtimetype = bgtimetype;
        this.entryentity = entryentity;
        this.type = type;
    }

    public String getIschangetime() {
        return ischangetime;
    }

    public String getIstypechange() {
        return istypechange;
    }

    /** "A": new times must stay within the original range. */
    public String getBgtimetype() {
        return bgtimetype;
    }

    public String getEntryentity() {
        return entryentity;
    }

    /** leave type reference on a change-set row */
    public String getType() {
        return type;
    }
}
