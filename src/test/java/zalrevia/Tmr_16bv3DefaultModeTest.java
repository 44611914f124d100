/*
 * Exercises Tmr_16bv3DefaultMode through its panel. Each test starts a mode with Tmr1Example in a
 * fresh temporary folder, then finds the viewer's Swing fields by name through reflection. It
 * drives them as a user would and asserts the resulting initializer options, alerts, pin
 * ownership, interrupt use and generated files. The helpers form one path: viewer finds a
 * component, enter, click and choose fire its listeners, and initializer, pinHeld, shown and
 * getAlerts read the outcome back. The PCGManager is one static instance for the whole run, and
 * nothing in this class sets its clocks or pins back between tests.
 */
package zalrevia;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import example.Tmr1Example;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Drives the mode through its viewer's own fields, as a user on the example's panel would. */
public class Tmr_16bv3DefaultModeTest {

    /**
     * Expected text of the alert stored under id 0 when T1CK is a remappable pin that the pin
     * manager has not yet given to this module.
     */
    private static final String PIN_ALERT = "The CK pin is not allocated to this module";
    /**
     * getManager returns a static field, so every test talks to the same host, with the clock
     * frequencies and pin table that earlier tests left.
     */
    private final PCGManager manager = PCGManager.getManager();
    private Tmr_16bv3DefaultMode mode;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The rule makes a new folder for each test, so what one test saves or generates is gone
     * before the next starts.
     */
    @Before
    public void enableMode() throws Exception {
        mode = Tmr1Example.start(folder.getRoot());
    }

    /**
     * Runs after every test, including the one that already called cleanUp itself, so the mode's
     * cleanUp must stand a second call.
     */
    @After
    public void cleanUp() {
        mode.cleanUp();
    }

    /**
     * Walks from the viewer's runtime class up towards Object, so a field declared in a superclass
     * is found too, and the first class declaring the name wins. NoSuchFieldException escapes only
     * once Object itself lacks the field. The cast to T is unchecked, so a wrong type surfaces as
     * a ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private <T> T viewer(String name) throws Exception {
        for (Class<?> type = mode.getViewer().getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Lets get read the field whatever its access modifier; without it a non-public
                // field would throw IllegalAccessException.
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
        // Any component that is not a JLabel is cast to JTextField, so naming some other kind of
        // component fails with ClassCastException.
        return component instanceof JLabel ? ((JLabel) component).getText() : ((JTextField) component).getText();
    }

    /**
     * setText alone reaches only document listeners; postActionEvent then sends the ActionEvent
     * that pressing Enter would, and the tests expect the mode to react to that event.
     */
    private void enter(String name, String text) throws Exception {
        JTextField field = viewer(name);
        field.setText(text);
        field.postActionEvent();
    }

    private void click(String name) throws Exception {
        // doClick toggles a check box before its action listeners run, so two clicks in a row set
        // and then clear an option, as the gate and interrupt tests rely on.
        this.<AbstractButton>viewer(name).doClick();
    }

    private void choose(String name, String item) throws Exception {
        this.<JComboBox<?>>viewer(name).setSelectedItem(item);
    }

    private Object selected(String name) throws Exception {
        return this.<JComboBox<?>>viewer(name).getSelectedItem();
    }

    private boolean shown(String label) throws Exception {
        return this.<JLabel>viewer(label).isVisible();
    }

    private Initializer initializer() {
        // The cast holds only while the mode's data model is a DefaultModuleModel. The tests show
        // the selected initializer follows initializerList, so its options change when another
        // entry is chosen.
        return ((DefaultModuleModel) mode.getDataModel()).getSelectedInitializer();
    }

    private boolean pinHeld() {
        // With a null module, any module holding T1CK counts as held. It also answers true when no
        // pin named T1CK is in the manager's table at all, so the assertFalse checks need the pin
        // registered.
        return !manager.isPinAvailable("T1CK", null);
    }

    /**
     * The defaults follow from 4 MHz and prescaler 1:1: the largest count 65535 gives 65535 ÷
     * 4,000,000 Hz = 16.38375 ms, shown to six significant digits as 16.3838 ms.
     */
    @Test
    public void enablingTheModeShowsTheDefaults() throws Exception {
        assertFalse(this.<JCheckBox>viewer("enableTimerOperation").isSelected());
        assertEquals("FOSC/2", selected("selectClock"));
        assertEquals("1:1", selected("selectPrescalar"));
        assertEquals("4,000,000 Hz", text("externalClockInput"));
        assertEquals("0x0", text("periodValueInput"));
        assertEquals("0.00000 ns", text("periodInput"));
        assertEquals("\u2264 16.3838 ms", text("maxTimerPeriod"));
        assertEquals("InitializerDefault", selected("initializerList"));
    }

    @Test
    public void periodValueInHexOrDecimalSetsPr1() throws Exception {
        // PR1 is stored in decimal while the field shows hex: 0x3E7 = 999, and 999 × 1 ÷ 4,000,000
        // Hz = 249.750 us.
        enter("periodValueInput", "0x3E7");
        assertEquals("999", initializer().getOption("PR1"));
        assertEquals("249.750 us", text("periodInput"));
        enter("periodValueInput", "1000");
        assertEquals("0x3E8", text("periodValueInput"));
        // The three refusals are one count over 16 bits (0x10000 = 65536), a fraction and a
        // negative. Each must leave PR1 at 1000 and put 0x3E8 back in the field.
        for (String refused : new String[] {"0x10000", "1.5", "-5"}) {
            enter("periodValueInput", refused);
            assertEquals("1000", initializer().getOption("PR1"));
            assertEquals("0x3E8", text("periodValueInput"));
        }
        // The prescaler rescales the same count: 1000 × 8 ÷ 4,000,000 Hz = 2.00000 ms.
        choose("selectPrescalar", "1:8");
        assertEquals("2.00000 ms", text("periodInput"));
    }

    @Test
    public void timerPeriodWithAUnitSetsTheCount() throws Exception {
        // At 1:8 the maximum becomes 65535 × 8 ÷ 4,000,000 Hz = 131.070 ms, and 10 ms turns into
        // the count 10 ms × 4,000,000 Hz ÷ 8 = 5000, which is 0x1388.
        choose("selectPrescalar", "1:8");
        assertEquals("\u2264 131.070 ms", text("maxTimerPeriod"));
        enter("periodInput", "10 ms");
        assertEquals("5000", initializer().getOption("PR1"));
        assertEquals("0x1388", text("periodValueInput"));
        assertFalse(shown("periodAlertLabel"));
    }

    @Test
    public void timerPeriodWithoutAUnitOrOverTheMaximumIsRefused() throws Exception {
        choose("selectPrescalar", "1:8");
        enter("periodInput", "10 ms");
        // "20" has no unit and 132 ms is above the 131.070 ms maximum. Either must restore the
        // last good period, keep PR1 at 5000 and show the alert. The good entry after each must
        // hide the alert again before the next refused value is tried.
        for (String refused : new String[] {"20", "132 ms"}) {
            enter("periodInput", refused);
            assertEquals("10.0000 ms", text("periodInput"));
            assertEquals("5000", initializer().getOption("PR1"));
            assertTrue(shown("periodAlertLabel"));
            enter("periodInput", "10 ms");
            assertFalse(shown("periodAlertLabel"));
        }
    }

    @Test
    public void prescalerRecomputesThePeriodFromTheSameCount() throws Exception {
        // The count stays 999 and only the period follows: 999 × 64 ÷ 4,000,000 Hz = 15.9840 ms,
        // with maximum 65535 × 64 ÷ 4,000,000 Hz = 1.04856 s.
        enter("periodValueInput", "999");
        choose("selectPrescalar", "1:64");
        assertEquals("1:64", initializer().getOption("TCKPS"));
        assertEquals("999", initializer().getOption("PR1"));
        assertEquals("15.9840 ms", text("periodInput"));
        assertEquals("\u2264 1.04856 s", text("maxTimerPeriod"));
    }

    @Test
    public void clockSourcesSetTcsTecsAndTheInputFrequency() throws Exception {
        // Each external source sets TCS to External and TECS to the source, and the frequency
        // shown is the one the host has for it in this run. T1CK also enables the frequency field
        // for typing and takes the pin; going back to FOSC/2 must free the pin and leave no alert.
        choose("selectClock", "SOSC");
        assertEquals("External", initializer().getOption("TCS"));
        assertEquals("SOSC", initializer().getOption("TECS"));
        assertEquals("32,768 Hz", text("externalClockInput"));
        choose("selectClock", "LPRC");
        assertEquals("LPRC", initializer().getOption("TECS"));
        assertEquals("31,000 Hz", text("externalClockInput"));
        choose("selectClock", "T1CK");
        assertEquals("T1CK", initializer().getOption("TECS"));
        assertTrue(this.<JTextField>viewer("externalClockInput").isEnabled());
        assertTrue(pinHeld());
        choose("selectClock", "FOSC/2");
        assertEquals("FOSC/2", initializer().getOption("TCS"));
        assertEquals("4,000,000 Hz", text("externalClockInput"));
        assertFalse(pinHeld());
        assertTrue(mode.getAlerts().isEmpty());
    }

    @Test
    public void secondTimerLeavesT1ckToThisOne() throws Exception {
        // A second mode named TMR2 over the same module data; this mode must still get T1CK and
        // keep its frequency field enabled.
        new Tmr_16bv3DefaultMode(new Module("TMR2", Tmr1Example.buildTmr1().getModuleData()));
        choose("selectClock", "T1CK");
        assertTrue(pinHeld());
        assertTrue(this.<JTextField>viewer("externalClockInput").isEnabled());
    }

    @Test
    public void gateDisabledKeepsT1ckWhileItClocksTheTimer() throws Exception {
        choose("selectClock", "T1CK");
        // Sent straight to the mode rather than through the check box, after T1CK became the
        // clock. The pin must stay held because the clock still uses it even though the gate does
        // not.
        mode.viewerChanged(new ViewerEvent("setting", "TGATE", "disabled"));
        assertTrue(pinHeld());
    }

    @Test
    public void sourceWithoutSoscReportsItsAlertUntilAnotherIsChosen() throws Exception {
        // A SOSC frequency of 0 means not configured. The alert is looked up by the mode's own id
        // constant and must go as soon as FOSC/2 is chosen.
        manager.setSOSCClockFrequency(0);
        choose("selectClock", "SOSC");
        assertEquals("SOSC is not configured in the system", mode.getAlerts().get(Tmr_16bv3DefaultMode.ALERT_ID_NO_SOSC_CLK));
        choose("selectClock", "FOSC/2");
        assertTrue(mode.getAlerts().isEmpty());
    }

    @Test
    public void inputFrequencyOfT1ckSetsTheTimerFrequency() throws Exception {
        choose("selectClock", "T1CK");
        // The text with separators and unit must be stored as 125000.0 in timerFrequency and shown
        // back in the same form. A count of 125 then gives 125 ÷ 125,000 Hz = 1.00000 ms.
        enter("externalClockInput", "125,000 Hz");
        assertEquals("125000.0", initializer().getAdditionalSettingOption("timerFrequency"));
        assertEquals("125,000 Hz", text("externalClockInput"));
        enter("periodValueInput", "125");
        assertEquals("1.00000 ms", text("periodInput"));
    }

    @Test
    public void invalidInputFrequencyShowsTheAlertAndKeepsTheLastOne() throws Exception {
        choose("selectClock", "T1CK");
        // A bare number is accepted here, unlike the period field. "abc" and "0" are both refused
        // with the alert while 125000.0 stays stored and shown.
        enter("externalClockInput", "125000");
        enter("externalClockInput", "abc");
        assertEquals("125,000 Hz", text("externalClockInput"));
        assertTrue(shown("frequencyAlertLabel"));
        enter("externalClockInput", "0");
        assertTrue(shown("frequencyAlertLabel"));
        assertEquals("125000.0", initializer().getAdditionalSettingOption("timerFrequency"));
    }

    @Test
    public void anotherLocaleShowsTextThatThePanelReadsBack() throws Exception {
        // Saved and put back in finally, since Locale.setDefault changes the whole JVM and would
        // alter number formats in every later test.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            choose("selectClock", "T1CK");
            // Whatever the panel shows for 4,000,000 Hz under the German default is typed back and
            // must parse to the same value. 10 ms × 4,000,000 Hz at 1:1 must then give the count
            // 40000.
            enter("externalClockInput", text("externalClockInput"));
            assertEquals("4000000.0", initializer().getAdditionalSettingOption("timerFrequency"));
            assertFalse(shown("frequencyAlertLabel"));
            enter("periodInput", "10 ms");
            assertEquals("40000", initializer().getOption("PR1"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void checkBoxesSetTonTgateTsyncAndTheGateHoldsT1ck() throws Exception {
        // Each check box sets one option to enabled or disabled. Turning the gate on takes T1CK,
        // and turning it off frees it again, because the clock is still the default FOSC/2.
        click("enableTimerOperation");
        assertEquals("enabled", initializer().getOption("TON"));
        click("enableGateOperation");
        assertEquals("enabled", initializer().getOption("TGATE"));
        assertTrue(pinHeld());
        click("enableGateOperation");
        assertEquals("disabled", initializer().getOption("TGATE"));
        assertFalse(pinHeld());
        choose("selectClock", "SOSC");
        click("enableSyncOperation");
        assertEquals("enabled", initializer().getOption("TSYNC"));
    }

    @Test
    public void interruptCheckBoxUsesTheTimerInterrupt() throws Exception {
        // "TI" is the interrupt name the data model records; the second click must remove it
        // again.
        click("interruptEnable");
        assertTrue(mode.getDataModel().usesInterrupt("TI"));
        click("interruptEnable");
        assertFalse(mode.getDataModel().usesInterrupt("TI"));
    }

    @Test
    public void hostClockChangeRecomputesFrequencyAndPeriod() throws Exception {
        // setPeripheralClockFrequency sends clockChanged to each registered mode. With count 999
        // the period becomes 999 ÷ 8,000,000 Hz = 124.875 us.
        enter("periodValueInput", "999");
        manager.setPeripheralClockFrequency(8000000);
        assertEquals("8,000,000 Hz", text("externalClockInput"));
        assertEquals("124.875 us", text("periodInput"));
    }

    @Test
    public void ppsClockPinIsReportedUntilThePinManagerAllocatesIt() throws Exception {
        // addPin registers T1CK again as remappable and drops any holder, so choosing T1CK now
        // waits on the pin manager and reports the alert under id 0.
        manager.addPin("T1CK", true);
        choose("selectClock", "T1CK");
        assertEquals(PIN_ALERT, mode.getAlerts().get(0));
        Pin pin = new Pin("T1CK");
        mode.pinAllocated(pin);
        assertTrue(mode.getAlerts().isEmpty());
        mode.pinDeallocated(pin);
        assertEquals(PIN_ALERT, mode.getAlerts().get(0));
    }

    @Test
    public void cleanUpReleasesThePinListenersAndInterrupts() throws Exception {
        click("enableGateOperation");
        click("interruptEnable");
        // After cleanUp the gate's pin and the interrupt must be released. The clock change that
        // follows must run without an exception even though the mode is cleaned up.
        mode.cleanUp();
        assertFalse(pinHeld());
        assertFalse(mode.getDataModel().usesInterrupt("TI"));
        manager.setPeripheralClockFrequency(8000000);
    }

    /**
     * Names in list order, separated by single spaces, with * before the selected one, for example
     * "InitializerDefault *InitializeNew".
     */
    private String initializerNames() throws Exception {
        JComboBox<?> list = viewer("initializerList");
        StringBuilder names = new StringBuilder();
        for (int index = 0; index < list.getItemCount(); index++) {
            names.append(index == list.getSelectedIndex() ? "*" : "").append(list.getItemAt(index)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void initializersKeepTheirOwnSettingsThroughAddChooseAndRemove() throws Exception {
        choose("selectPrescalar", "1:8");
        enter("periodValueInput", "999");
        // Two adds give InitializeNew then InitializeNew1, the second taking the first free
        // number, and select the newest. New entries start from reset options (1:1, count 0)
        // rather than copying the selected one.
        click("addInitializer");
        click("addInitializer");
        assertEquals("InitializerDefault InitializeNew *InitializeNew1", initializerNames());
        assertEquals("1:1", initializer().getOption("TCKPS"));
        assertEquals("0x0", text("periodValueInput"));
        choose("selectClock", "LPRC");
        // Switching back must restore this entry's own prescaler, clock and count, so the LPRC
        // choice belongs only to InitializeNew1.
        choose("initializerList", "InitializerDefault");
        assertEquals("1:8", selected("selectPrescalar"));
        assertEquals("FOSC/2", selected("selectClock"));
        assertEquals("0x3E7", text("periodValueInput"));
        // Name and comment go through the initializer bar's fields; the new name must then appear
        // in the list, as the check after removal shows.
        enter("initializerName", "Slow");
        enter("initializerComment", "the default, renamed");
        assertEquals("the default, renamed", initializer().getComment());
        choose("initializerList", "InitializeNew1");
        assertEquals("LPRC", selected("selectClock"));
        // Removing the selected last entry selects the one before it, InitializeNew, whose clock
        // is still the default.
        click("removeInitializer");
        assertEquals("Slow *InitializeNew", initializerNames());
        assertEquals("FOSC/2", selected("selectClock"));
    }

    @Test
    public void savedConfigurationComesBackAfterReload() throws Exception {
        choose("selectPrescalar", "1:8");
        enter("periodInput", "10 ms");
        click("interruptEnable");
        click("addInitializer");
        enter("initializerName", "Second");
        choose("selectClock", "T1CK");
        enter("externalClockInput", "125000");
        // close and start on the same folder must round-trip everything. After reload the first
        // entry is selected, the period is shown again from the saved count 5000, and the
        // interrupt both ticks its box and is in use.
        Tmr1Example.close(mode, folder.getRoot());
        mode = Tmr1Example.start(folder.getRoot());
        assertEquals("*InitializerDefault Second", initializerNames());
        assertEquals("1:8", selected("selectPrescalar"));
        assertEquals("0x1388", text("periodValueInput"));
        assertEquals("10.0000 ms", text("periodInput"));
        assertTrue(this.<JCheckBox>viewer("interruptEnable").isSelected());
        assertTrue(mode.getDataModel().usesInterrupt("TI"));
        choose("initializerList", "Second");
        assertEquals("T1CK", selected("selectClock"));
        assertEquals("125,000 Hz", text("externalClockInput"));
    }

    private String generated(String name) throws Exception {
        // Reads the whole file as UTF-8; a file that was not written fails the test with an
        // IOException.
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), "UTF-8");
    }

    @Test
    public void generateWritesTheDriverAndAgainAfterAChange() throws Exception {
        click("enableTimerOperation");
        choose("selectPrescalar", "1:8");
        enter("periodInput", "10 ms");
        click("interruptEnable");
        // Renders every mode on the generate list into the folder. The interrupt lines are matched
        // with a newline and four spaces between them, so any change of template indentation fails
        // this check.
        manager.generate(folder.getRoot());
        String driver = generated("drv_tmr1.c");
        assertTrue(driver.contains("#include \"drv_tmr1.h\""));
        assertTrue(driver.contains("TMR1 = 0x0000;"));
        assertTrue(driver.contains("PR1 = 0x1388; // Period Value = 10.0000 ms"));
        assertTrue(driver.contains("T1CON = 0x8010;"));
        assertTrue(driver.contains("_T1IF = 0;\n    _T1IE = 1;"));
        assertTrue(driver.contains("_T1Interrupt(void)"));
        assertTrue(generated("drv_tmr1.h").contains("void TMR1_InitializerDefault(void);"));
        // A second generate after the prescaler change must overwrite drv_tmr1.c with the new
        // T1CON value.
        choose("selectPrescalar", "1:64");
        manager.generate(folder.getRoot());
        assertTrue(generated("drv_tmr1.c").contains("T1CON = 0x8020;"));
    }
}
