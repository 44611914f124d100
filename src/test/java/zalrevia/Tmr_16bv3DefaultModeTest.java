package zalrevia;

import example.Tmr1Example;

import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Drives the mode through its viewer's own fields, as a user on the example's panel would. */
public class Tmr_16bv3DefaultModeTest {

    private Tmr_16bv3DefaultMode mode;

    @Before
    public void enableMode() {
        mode = new Tmr_16bv3DefaultMode(Tmr1Example.buildTmr1());
        mode.enableMode();
    }

    @After
    public void cleanUp() {
        mode.cleanUp();
    }

    @SuppressWarnings("unchecked")
    private <T> T viewer(String name) throws Exception {
        for (Class<?> type = mode.getViewer().getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(mode.getViewer());
            } catch (NoSuchFieldException e) {
                if (type == Object.class) {
                    throw e;
                }
            }
        }
    }

    private String text(String name) throws Exception {
        Object component = viewer(name);
        return component instanceof JLabel ? ((JLabel) component).getText() : ((JTextField) component).getText();
    }

    @Test
    public void enablingTheModeShowsTheDefaults() throws Exception {
        assertFalse(this.<JCheckBox>viewer("enableTimerOperation").isSelected());
        assertEquals("FOSC/2", this.<JComboBox<?>>viewer("selectClock").getSelectedItem());
        assertEquals("1:1", this.<JComboBox<?>>viewer("selectPrescalar").getSelectedItem());
        assertEquals("4,000,000 Hz", text("externalClockInput"));
        assertEquals("0x0", text("periodValueInput"));
        assertEquals("0.00000 ns", text("periodInput"));
        assertEquals("\u2264 16.3838 ms", text("maxTimerPeriod"));
        assertEquals("InitializerDefault", this.<JComboBox<?>>viewer("initializerList").getSelectedItem());
    }
}
