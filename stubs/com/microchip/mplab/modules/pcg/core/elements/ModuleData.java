// Stand-in for MCC (MPLAB Code Configurator): what the device holds of one module: registers and interrupts.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ModuleData {

    private final List<Register> registers;
    private final List<String> interrupts;

    public ModuleData(List<Register> registers, String... interrupts) {
        this.registers = registers;
        this.interrupts = Arrays.asList(interrupts);
    }

    public Iterator<Register> getRegistersIterator() {
        return registers.iterator();
    }

    public Setting getSetting(String name) {
        return Register.find(registers, name, false);
    }

    /** The interrupt of that name, or null when the module has none. */
    public String getInterrupt(String name) {
        return interrupts.contains(name) ? name : null;
    }
}
