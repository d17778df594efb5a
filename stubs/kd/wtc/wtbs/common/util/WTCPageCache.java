// Stand-in for the time base services' WTCPageCache: thin wrapper of a form's page cache.
package kd.wtc.wtbs.common.util;

import kd.bos.form.IPageCache;

public class WTCPageCache {

    private final IPageCache pageCache;

    public WTCPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public String get(String key) {
        return pageCache == null ? null : pageCache.get(key);
    }
}
