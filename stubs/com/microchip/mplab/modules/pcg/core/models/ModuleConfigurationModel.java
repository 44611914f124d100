// Stand-in for MCC (MPLAB Code Configurator): the data a mode hands the host, which generates its files from it.
package com.microchip.mplab.modules.pcg.core.models;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ModuleConfigurationModel {

    private final Set<String> usedInterrupts = new LinkedHashSet<>();

    public void addUsedInterrupt(String interrupt) {
        usedInterrupts.add(interrupt);
    }

    public void removeUsedInterrupts() {
        usedInterrupts.clear();
    }

    public boolean usesInterrupt(String name) {
        return usedInterrupts.contains(name);
    }

    public boolean getUseInterrupt() {
        return !usedInterrupts.isEmpty();
    }

    /** The generated files' name without its extension, as drv_tmr1. */
    public abstract String getFileName();
}
