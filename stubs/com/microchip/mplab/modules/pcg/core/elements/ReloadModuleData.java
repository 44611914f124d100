// Stand-in for MCC (MPLAB Code Configurator): a configuration read back from the file that SaveConfigurationData wrote.
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReloadModuleData {

    private final Properties properties = new Properties();

    public ReloadModuleData(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        List<ReloadedInitializer> initializers = new ArrayList<>();
        for (int index = 0; properties.containsKey("initializer." + index + ".name"); index++) {
            initializers.add(new ReloadedInitializer("initializer." + index + "."));
        }
        return initializers.iterator();
    }

    /** A setting saved beside the initializers, or null when absent. */
    public String getOtherSettingOption(String key) {
        return properties.getProperty("setting." + key);
    }

    public class ReloadedInitializer {

        private final String prefix;

        ReloadedInitializer(String prefix) {
            this.prefix = prefix;
        }

        public String getName() {
            return properties.getProperty(prefix + "name");
        }

        public String getComment() {
            return properties.getProperty(prefix + "comment");
        }

        /** The saved register options by setting name. */
        public Map<String, String> getOptions() {
            return entries(prefix + "option.");
        }

        /** The saved additional settings by key. */
        public Map<String, String> getAdditionalSettings() {
            return entries(prefix + "setting.");
        }

        private Map<String, String> entries(String start) {
            Map<String, String> entries = new LinkedHashMap<>();
            for (String key : properties.stringPropertyNames()) {
                if (key.startsWith(start)) {
                    entries.put(key.substring(start.length()), properties.getProperty(key));
                }
            }
            return entries;
        }
    }
}
