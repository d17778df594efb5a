// Stand-in for the time base services' UsableQuotaQueryResp: answer to one usable quota query, written from this module's callers.
package kd.wtc.wtbs.common.deduction.usable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class UsableQuotaQueryResp implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<UsableQuotaQueryResult> result = new ArrayList<>();

    public List<UsableQuotaQueryResult> getResult() {
        return result;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
