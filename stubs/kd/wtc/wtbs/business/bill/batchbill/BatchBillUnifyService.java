// Stand-in for the time base services' BatchBillUnifyService: batch message prefixing and the "still to check" test.
package kd.wtc.wtbs.business.bill.batchbill;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;

public class BatchBillUnifyService {

    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /** pattern (BatchBillKDString.errorPrefix) filled with person name, file number and the message */
    public String handleBatchBillFailMsg(DynamicObject billDy, String msg, String pattern) {
        if (billDy == null || StringUtils.isEmpty(pattern)) {
            return msg;
        }
        String name = StringUtils.defaultString(StringUtils.firstNonEmpty(billDy.getString("personid.name"),
                billDy.getString("attfile.name"), billDy.getString("attfilebasef7.name")));
        String number = StringUtils.defaultString(StringUtils.firstNonEmpty(billDy.getString("attfile.number"),
                billDy.getString("attfilebasef7.number"), billDy.getString("personid.number")));
        return MessageFormat.format(pattern, name, number, msg);
    }

    /** Cancelled leave (isnotleave) needs no rule checks at any stage of the chain. */
    public boolean isNeedCheck(DynamicObject billDy, UnifyCallChainEnum stage) {
        return billDy != null && !billDy.getBoolean("isnotleave");
    }
}
