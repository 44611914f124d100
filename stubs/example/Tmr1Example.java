// The example: plays MCC's part for the TMR1 mode on the stand-in device and shows its panel in a window.
package example;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import zalrevia.Tmr_16bv3DefaultMode;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Tmr1Example {

    /** The file in the example's folder that holds the saved configuration. */
    public static final String CONFIGURATION = "TMR1.properties";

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

    /** Creates the mode on the stand-in TMR1, reloads the configuration saved in the folder, if any, and enables it. */
    public static Tmr_16bv3DefaultMode start(File folder) throws IOException {
        Tmr_16bv3DefaultMode mode = new Tmr_16bv3DefaultMode(buildTmr1());
        File saved = new File(folder, CONFIGURATION);
        if (saved.exists()) {
            mode.reloadConfiguration(new ReloadModuleData(saved));
        }
        mode.enableMode();
        mode.additionalActions();
        return mode;
    }

    /** Saves the mode's configuration in the folder, then cleans the mode up. */
    public static void close(Tmr_16bv3DefaultMode mode, File folder) throws IOException {
        try {
            mode.getSaveConfiguration().save(new File(folder, CONFIGURATION));
        } finally {
            mode.cleanUp();
        }
    }

    /** One argument: the folder of the saved configuration and the generated files, created when missing; tmr1-project by default. */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "tmr1-project");
        folder.mkdirs();
        Tmr_16bv3DefaultMode mode = start(folder);
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("MCC stand-in: " + mode.getModuleName());
            frame.add(mode.getViewer());
            JButton generate = new JButton("Generate");
            generate.addActionListener(evt -> PCGManager.getManager().generate(folder));
            frame.add(generate, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent evt) {
                    try {
                        close(mode, folder);
                    } catch (IOException e) {
                        System.out.println("Not saved: " + e);
                    }
                }
            });
            frame.pack();
            frame.setVisible(true);
        });
    }
}
