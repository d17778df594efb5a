// Stand-in for the time base services' UnifyBillInfoContext: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bills of one operator plus the apply attributes, and the person-info retrieval results per bill-entry key
 * (RuleConditionCommonService.getBillEntrySeqKey): all retrieved items and the items that failed (item key -> value).
 * The operator fills the two result maps; they are never null.
 */
public class UnifyBillInfoContext {

    private final List<UnifyBillApplyInitInfo> initInfos;
    private final UnifyBillApplyAttr applyAttr;
    private final Map<String, Map<String, Object>> personInfoRetrievalResult = new HashMap<>();
    private final Map<String, Map<String, Object>> illegalPersonInfoRetrievalResult = new HashMap<>();

    public UnifyBillInfoContext(List<UnifyBillApplyInitInfo> initInfos, UnifyBillApplyAttr applyAttr) {
        this.initInfos = initInfos == null ? new ArrayList<>() : initInfos;
        this.applyAttr = applyAttr;
    }

    public List<UnifyBillApplyInitInfo> getInitInfos() {
        return initInfos;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }

    public Map<String, Map<String, Object>> getPersonInfoRetrievalResult() {
        return personInfoRetrievalResult;
    }

    public Map<String, Map<String, Object>> getIllegalPersonInfoRetrievalResult() {
        return illegalPersonInfoRetrievalResult;
    }
}
