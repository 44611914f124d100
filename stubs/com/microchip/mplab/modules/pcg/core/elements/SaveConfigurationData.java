// Stand-in for MCC (MPLAB Code Configurator): what a mode saves of its configuration, written to a file.
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class SaveConfigurationData {

    private final Properties properties = new Properties();

    /** Every initializer as initializer.N.name, .comment, .option.SETTING and .setting.KEY. */
    public SaveConfigurationData(List<Initializer> initializers) {
        for (int index = 0; index < initializers.size(); index++) {
            Initializer initializer = initializers.get(index);
            String prefix = "initializer." + index + ".";
            properties.setProperty(prefix + "name", initializer.getName());
            properties.setProperty(prefix + "comment", initializer.getComment());
            for (Register register : initializer.getRegisters()) {
                for (Setting setting : register.getSettings()) {
                    properties.setProperty(prefix + "option." + setting.getName(), setting.getOption());
                }
            }
            initializer.getAdditionalSettings().forEach((key, value) -> properties.setProperty(prefix + "setting." + key, value));
        }
    }

    public void addSetting(String key, String value) {
        properties.setProperty("setting." + key, value);
    }

    public void setSaveProperty(String key, String value) {
        properties.setProperty("property." + key, value);
    }

    public void save(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "MCC configuration");
        }
    }
}
