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
        String name = firstNotEmpty(billDy, "personid.name", "attfile.name", "attfilebasef7.name");
        String number = firstNotEmpty(billDy, "attfile.number", "attfilebasef7.number", "personid.number");
        return MessageFormat.format(pattern, name, number, msg);
    }

    /** Cancelled leave (isnotleave) needs no rule checks at any stage of the chain. */
    public boolean isNeedCheck(DynamicObject billDy, UnifyCallChainEnum stage) {
        return billDy != null && !billDy.getBoolean("isnotleave");
    }

    private static String firstNotEmpty(DynamicObject dy, String... keys) {
        for (String key : keys) {
            String value = dy.getString(key);
            if (StringUtils.isNotEmpty(value)) {
                return value;
            }
        }
        return "";
    }
}
