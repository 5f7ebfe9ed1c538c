package com.zalrafen.environment;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from evs/configuration.properties on external storage. The file is read again at
 * every call; a missing file or key gives the default.
 */
public class EvsConfiguration {

    private static final String CONFIGURATION_FILE = "evs/configuration.properties";
    private static final EvsConfiguration DEFAULT = new EvsConfiguration();

    public static EvsConfiguration Default() {
        return DEFAULT;
    }

    public boolean reverseCarousel() {
        return Boolean.parseBoolean(readProperties().getProperty("reverseCarousel", "false"));
    }

    private Properties readProperties() {
        Properties properties = new Properties();
        File file = new File(Environment.getExternalStorageDirectory(), CONFIGURATION_FILE);
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            // No file: every key takes its default.
        }
        return properties;
    }
}
