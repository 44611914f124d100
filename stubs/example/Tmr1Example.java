// The example: plays MCC's part for the TMR1 mode on the stand-in device and shows its panel in a window.
package example;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import zalrevia.Tmr_16bv3DefaultMode;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Tmr1Example {

    /** The stand-in device's timer 1 (PIC24F), with the host's clocks and its T1CK pin. */
    public static Module buildTmr1() {
        PCGManager manager = PCGManager.getManager();
        manager.setPeripheralClockFrequency(4000000);
        manager.setSOSCClockFrequency(32768);
        manager.setLPRCClockFrequency(31000);
        manager.addPin("T1CK", false);
        Register t1con = new Register("T1CON",
                new Setting("TON", 15, "disabled", "enabled"),
                new Setting("TSIDL", 13, "disabled", "enabled"),
                new Setting("TECS", 8, "SOSC", "T1CK", "LPRC"),
                new Setting("TGATE", 6, "disabled", "enabled"),
                new Setting("TCKPS", 4, "1:1", "1:8", "1:64", "1:256"),
                new Setting("TSYNC", 2, "disabled", "enabled"),
                new Setting("TCS", 1, "FOSC/2", "External"));
        return new Module("TMR1", new ModuleData(Arrays.asList(
                new Register("TMR1", new Setting("TMR1", 0)),
                new Register("PR1", new Setting("PR1", 0)),
                t1con), "TI"));
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            Tmr_16bv3DefaultMode mode = new Tmr_16bv3DefaultMode(buildTmr1());
            mode.enableMode();
            mode.additionalActions();
            JFrame frame = new JFrame("MCC stand-in: " + mode.getModuleName());
            frame.add(mode.getViewer());
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent evt) {
                    mode.cleanUp();
                }
            });
            frame.pack();
            frame.setVisible(true);
        });
    }
}
