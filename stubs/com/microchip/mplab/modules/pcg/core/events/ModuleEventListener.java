// Stand-in for MCC (MPLAB Code Configurator): what a module's listener is told.
package com.microchip.mplab.modules.pcg.core.events;

public interface ModuleEventListener {

    void moduleChanged(ModuleEvent me);
}
