/*
 * Project and system parameters of the leave module, read from wtabm-params.properties on the
 * class path. A system property of the same key overrides the file.
 */
package kd.wtc.wtabm.common.params;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VaProjectParamsUtils {

    private static final String PARAMS_FILE = "wtabm-params.properties";

    private static final Properties PARAMS = load();

    private VaProjectParamsUtils() {
    }

    /** Whether batch leave bills are limited to the admin org (off by default). */
    public static boolean batchVaAdminOrgLimit() {
        return getBoolean("wtabm.batchVaAdminOrgLimit", false);
    }

    private static String getParam(String key, String defaultValue) {
        return System.getProperty(key, PARAMS.getProperty(key, defaultValue));
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getParam(key, String.valueOf(defaultValue)).trim());
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = VaProjectParamsUtils.class.getClassLoader().getResourceAsStream(PARAMS_FILE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + PARAMS_FILE, e);
        }
        return properties;
    }
}
