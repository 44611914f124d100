// Stand-in for MCC (MPLAB Code Configurator): a change in another module; the stand-in host sends none.
package com.microchip.mplab.modules.pcg.core.events;

public class ModuleEvent {
}
