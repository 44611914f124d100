// Stand-in for MCC (MPLAB Code Configurator): one named set of register options and additional settings.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Initializer {

    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<>();

    public Initializer(String name) {
        this.name = name;
    }

    public void add(Register register) {
        registers.add(register);
    }

    public String getOption(String name) {
        return Register.find(registers, name, false).getOption();
    }

    public String getOptionByAlias(String alias) {
        return Register.find(registers, alias, true).getOption();
    }

    public void setOption(String name, String value) {
        Register.find(registers, name, false).setOption(value);
    }

    public void setAdditionalSetting(String key, String value) {
        additionalSettings.put(key, value);
    }

    public String getAdditionalSettingOption(String key) {
        return additionalSettings.get(key);
    }

    public void setAdditionalCommentForSettingByAlias(String alias, String comment) {
        Register.find(registers, alias, true).setComment(comment);
    }

    /** The base, or the base with the first number that no initializer in the list has as its name. */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        Set<String> names = new HashSet<>();
        for (Initializer initializer : initializers) {
            names.add(initializer.name);
        }
        String unique = base;
        for (int number = 1; names.contains(unique); number++) {
            unique = base + number;
        }
        return unique;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<Register> getRegisters() {
        return registers;
    }

    public Map<String, String> getAdditionalSettings() {
        return additionalSettings;
    }
}
