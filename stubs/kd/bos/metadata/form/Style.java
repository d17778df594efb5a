// Stand-in for the host platform's control style metadata (kd.bos.metadata.form): the module sets no style
// property, so a style describes itself as an empty map.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {

    Map<String, Object> createStyle() {
        return new LinkedHashMap<>();
    }
}
