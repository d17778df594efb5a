// Stand-in for the host platform's ResManager (kd.bos): resource texts come back as the default text, with arguments filled in.
package kd.bos.dataentity.resource;

import java.util.IllegalFormatException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResManager {

    private static final Pattern BRACE = Pattern.compile("\\{(\\d+)}");
    private static final Pattern PERCENT = Pattern.compile("%(\\d+\\$)?[sdf]");

    public static String loadKDString(String text, String key, String project, Object... args) {
        return format(text, args);
    }

    public static String loadResFormat(String text, String key, String project, Object... args) {
        return format(text, args);
    }

    static String format(String text, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        Matcher m = BRACE.matcher(result);
        if (m.find()) {
            StringBuffer sb = new StringBuffer();
            m.reset();
            while (m.find()) {
                int i = Integer.parseInt(m.group(1));
                String value = i < args.length ? String.valueOf(args[i]) : m.group();
                m.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
            m.appendTail(sb);
            result = sb.toString();
        }
        if (PERCENT.matcher(result).find()) {
            try {
                result = String.format(result, args);
            } catch (IllegalFormatException e) {
                // leave the text as it is
            }
        }
        return result;
    }
}
