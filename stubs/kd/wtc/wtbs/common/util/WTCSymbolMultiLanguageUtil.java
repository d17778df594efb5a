// Stand-in for the time base services' WTCSymbolMultiLanguageUtil: language-dependent punctuation.
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.resource.ResManager;

public class WTCSymbolMultiLanguageUtil {

    /** One-character list separator of the current language. */
    public static String getCommonSymbol() {
        return ResManager.loadKDString(",", "WTCSymbolMultiLanguageUtil_0", "wtc-wtbs-common");
    }
}
