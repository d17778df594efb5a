/*
 * A (deduction rule boid, leave type id) pair of an unsaved non-quota application already warned
 * about; kept as a Base64 list in the page cache WTABM_CACHENONAPPLY.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

public class VaNonQtApplyCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long deductRuleId;
    private final long vaTypeId;

    public VaNonQtApplyCache(long deductRuleId, long vaTypeId) {
        this.deductRuleId = deductRuleId;
        this.vaTypeId = vaTypeId;
    }

    public long getDeductRuleId() {
        return deductRuleId;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }

    @Override
    public String toString() {
        return "VaNonQtApplyCache{deductRuleId=" + deductRuleId + ", vaTypeId=" + vaTypeId + "}";
    }
}
