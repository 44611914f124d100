// Stand-in for MCC (MPLAB Code Configurator): what a viewer's listener is told.
package com.microchip.mplab.modules.pcg.core.events;

public interface ViewerEventListener {

    void viewerChanged(ViewerEvent ve);
}
