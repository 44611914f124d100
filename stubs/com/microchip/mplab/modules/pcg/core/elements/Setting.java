// Stand-in for MCC (MPLAB Code Configurator): a field of a device register.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;

public class Setting {

    private final String name;
    private final String alias;
    private final int position;
    private final String[] options;
    private String option;
    private String comment;

    /**
     * A field at its bit position whose options have the values 0, 1, 2... in order;
     * without options it holds a plain number. It starts at its reset option, the first (or 0).
     */
    public Setting(String name, int position, String... options) {
        this.name = name;
        this.alias = name.replaceAll("[0-9]", "");
        this.position = position;
        this.options = options;
        this.option = options.length > 0 ? options[0] : "0";
    }

    Setting copy() {
        return new Setting(name, position, options);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String[] getOptions() {
        return options;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    long getValue() {
        return options.length > 0 ? (long) Arrays.asList(options).indexOf(option) << position : Long.parseLong(option);
    }
}
