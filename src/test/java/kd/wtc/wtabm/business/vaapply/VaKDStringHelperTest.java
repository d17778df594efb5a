/*
 * Checks the lactation description text: the child count, the whole months between birth and
 * expiry, the daily hours, and the fallback when the birth date cannot be parsed.
 */
package kd.wtc.wtabm.business.vaapply;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class VaKDStringHelperTest {

    @Test
    void lactationDescCountsWholeMonths() {
        // The 15th to the 14th twelve months later counts 11 months, because the twelfth month is
        // one day short.
        String desc = VaKDStringHelper.lactationDesc(2, "2024-01-15", "2025-01-14", new BigDecimal("1.5"));
        assertTrue(desc.contains("胞胎数：2"), desc);
        assertTrue(desc.contains("有效期月数：11"), desc);
        assertTrue(desc.contains("每日可休假时数：1.5"), desc);
    }

    @Test
    void lactationDescKeepsRawDateOnParseError() {
        // An unparsable birth date is shown unchanged, and the month count falls back to 0.
        String desc = VaKDStringHelper.lactationDesc(1, "15.01.2024", "2025-01-14", BigDecimal.ONE);
        assertTrue(desc.contains("小孩出生日期：15.01.2024"), desc);
        assertTrue(desc.contains("有效期月数：0"), desc);
    }
}
