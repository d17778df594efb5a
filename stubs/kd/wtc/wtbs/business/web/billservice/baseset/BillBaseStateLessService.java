// Stand-in for the time base services' BillBaseStateLessService: advance, late-submission and maximum-advance limits of base settings.
package kd.wtc.wtbs.business.web.billservice.baseset;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;

/**
 * Limits are counted from today. ADVANCE covers leave starting today or later (start must be at least N units ahead),
 * AFTER covers leave that started before today (start at most N units back), MAX_ADVANCE caps the last day at N units
 * ahead. A switched-off limit passes inside its own range. Units: natural days, months, working days (Mon-Fri) and
 * attendance periods (calendar months here).
 */
public class BillBaseStateLessService {

    private static final DateTimeFormatter PERIOD_FMT = DateTimeFormatter.ofPattern("yyyy-MM");

    public Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> checkAdvanceAfter(List<BillServiceBaseNewSetInfo> infos,
            Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> kinds) {
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> result = new EnumMap<>(BillAdvanceAfterEnum.class);
        if (kinds == null) {
            return result;
        }
        LocalDate today = LocalDate.now();
        for (Map.Entry<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> kind : kinds.entrySet()) {
            List<BillServiceAdvAfterResp> resps = new ArrayList<>();
            for (BillServiceBaseNewSetInfo info : infos == null ? Collections.<BillServiceBaseNewSetInfo>emptyList() : infos) {
                resps.add(check(kind.getKey(), kind.getValue(), info.getBaseSetDy(), info.getCheckDates(), today));
            }
            result.put(kind.getKey(), resps);
        }
        return result;
    }

    /** One limit of one base setting against the days of one entry. */
    public BillServiceAdvAfterResp check(BillAdvanceAfterEnum kind, Map<BillAdvanceAfterFieldEnum, String> fields,
            DynamicObject baseSet, List<LocalDate> days, LocalDate today) {
        BillServiceAdvAfterResp resp = new BillServiceAdvAfterResp();
        if (baseSet == null || fields == null || days == null || days.isEmpty()) {
            return resp;
        }
        String unit = baseSet.getString(fields.get(BillAdvanceAfterFieldEnum.UNIT));
        BigDecimal offset = baseSet.getBigDecimal(fields.get(BillAdvanceAfterFieldEnum.OFFSET));
        int num = offset == null ? 0 : offset.intValue();
        boolean ctrl = baseSet.getBoolean(fields.get(BillAdvanceAfterFieldEnum.CTRL));
        resp.setLimitUnit(unit);
        resp.setLimitNum(num);
        LocalDate first = Collections.min(days);
        LocalDate last = Collections.max(days);
        boolean period = BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit);
        String tip = null;
        boolean pass;
        if (kind == BillAdvanceAfterEnum.MAX_ADVANCE) {
            LocalDate bound = move(today, num, unit);
            bound = period ? bound.withDayOfMonth(bound.lengthOfMonth()) : bound;
            pass = !ctrl || !last.isAfter(bound);
            tip = BillCommonKDString.periodLimit(today.format(PERIOD_FMT), bound.format(PERIOD_FMT));
        } else if (kind == BillAdvanceAfterEnum.ADVANCE) {
            LocalDate bound = period ? move(today, num, unit).withDayOfMonth(1) : move(today, num, unit);
            pass = !first.isBefore(today) && (!ctrl || !first.isBefore(bound));
            tip = BillCommonKDString.periodFrom(bound.format(PERIOD_FMT));
        } else {
            LocalDate bound = period ? move(today, -num, unit).withDayOfMonth(1) : move(today, -num, unit);
            pass = first.isBefore(today) && (!ctrl || !first.isBefore(bound));
            tip = BillCommonKDString.periodLimit(bound.format(PERIOD_FMT), today.format(PERIOD_FMT));
        }
        resp.setPassCheck(pass);
        // a period tip only accompanies a real breach of a switched-on limit
        boolean breach = !pass && ctrl && (kind != BillAdvanceAfterEnum.ADVANCE || !first.isBefore(today))
                && (kind != BillAdvanceAfterEnum.AFTER || first.isBefore(today));
        if (breach && period) {
            BillPeriodInfoResp periodInfo = new BillPeriodInfoResp();
            periodInfo.setTipInfo(tip);
            resp.setBillPeriodInfoResp(periodInfo);
        }
        return resp;
    }

    /** today moved by num units (negative: back); working days skip Saturday and Sunday. */
    static LocalDate move(LocalDate from, int num, String unit) {
        if (BaseSetUnitTypeEnum.MONTH.getCode().equals(unit) || BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
            return from.plusMonths(num);
        }
        if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(unit)) {
            LocalDate day = from;
            int step = num < 0 ? -1 : 1;
            for (int left = Math.abs(num); left > 0; ) {
                day = day.plusDays(step);
                if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                    left--;
                }
            }
            return day;
        }
        return from.plusDays(num);
    }
}
