// Stand-in for MCC (MPLAB Code Configurator): a device register and its settings.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

public class Register {

    private final String name;
    private final List<Setting> settings = new ArrayList<>();

    public Register(String name, Setting... settings) {
        this.name = name;
        for (Setting setting : settings) {
            this.settings.add(setting.copy());
        }
    }

    /** A copy of this register at its reset options, for one initializer. */
    public Register getRegisterInterface() {
        return new Register(name, settings.toArray(new Setting[0]));
    }

    public String getName() {
        return name;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    /** The settings' option values at their bit positions, as 0x0000. */
    public String getValue() {
        long value = 0;
        for (Setting setting : settings) {
            value += setting.getValue();
        }
        return String.format("0x%04X", value);
    }

    /** The setting of that name, or alias, in the registers; null when none has it. */
    static Setting find(List<Register> registers, String key, boolean byAlias) {
        for (Register register : registers) {
            for (Setting setting : register.settings) {
                if (key.equals(byAlias ? setting.getAlias() : setting.getName())) {
                    return setting;
                }
            }
        }
        return null;
    }
}
