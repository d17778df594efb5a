// Stand-in for the host platform's page cache contract (kd.bos.form): string map living with a page.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void put(Map<String, String> values);
}
