// Stand-in for the time base services' RuleConditionCommonService: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.rulecondition.bill;

public class RuleConditionCommonService {

    /** Key of one bill entry row: "billId_entryKey_rowIndex" (the operator fills person-info results under it). */
    public static String getBillEntrySeqKey(long billId, String entryKey, int rowIndex) {
        return billId + "_" + entryKey + "_" + rowIndex;
    }
}
