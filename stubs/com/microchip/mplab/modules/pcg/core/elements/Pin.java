// Stand-in for MCC (MPLAB Code Configurator): a device pin as the pin manager hands it to a module.
package com.microchip.mplab.modules.pcg.core.elements;

public class Pin {

    public static final int INPUT = 1;

    private final String nameInUsingModule;
    int direction;
    boolean digital;

    public Pin(String nameInUsingModule) {
        this.nameInUsingModule = nameInUsingModule;
    }

    public String getNameInUsingModule() {
        return nameInUsingModule;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }
}
