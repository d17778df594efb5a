// Stand-in for the host platform's control style metadata (kd.bos.metadata.form): optional margin/padding texts.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {

    private String margin;
    private String padding;

    Map<String, Object> createStyle() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (margin != null) {
            map.put("margin", margin);
        }
        if (padding != null) {
            map.put("padding", padding);
        }
        return map;
    }
}
