/*
 * Shows and edits the settings of a 16-bit timer as a Swing panel. User edits to the checkboxes,
 * combo boxes and text fields become named setting events through fireViewerEvent.
 * displayCurrentInitializerSettings pushes the model's current values back into the widgets and
 * caches the last good period, period value and frequency text. Typed text is checked either by
 * input verifiers or by checkNewTimerPeriod; rejected input is replaced by those cached values and
 * an alert label is shown. setTMRIE sets the interrupt checkbox between raising and clearing the
 * inherited stopFire flag.
 */
package zalrevia;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Builds on ModeContainer for fireViewerEvent, initializer selection, relayout, getIt() and
 * cleanUp; every user action below is reported through fireViewerEvent with the category
 * "setting".
 */
public class Tmr_16bv3DefaultModeViewer extends ModeContainer {

    /**
     * Sentinel returned by checkNewTimerPeriod. Minus signs are stripped before the final parse,
     * so a successful result is never negative and -1 cannot be mistaken for a real period.
     */
    private static final int TIMER_ERROR = -1;
    /**
     * Timer period text last pushed by displayCurrentInitializerSettings;
     * periodInputActionPerformed puts it back into periodInput when a typed period is rejected.
     */
    String lastPeriod;
    /**
     * Each parsed frequency is compared with this value. Entering exactly this value shows the
     * frequency alert instead of firing an event; with the starting value of 0, entering 0 does
     * that.
     */
    double externalFrequency = 0;
    /**
     * Decimal period value string from the last display call; the period value verifier fires only
     * when the field text differs from it.
     */
    private String lastPeriodValue;
    /**
     * Comma-grouped frequency from the last display call, e.g. "8,000,000". The frequency verifier
     * restores it with " Hz" appended.
     */
    private String lastFrequencyValue;
    /**
     * Name of the external pin clock source. It is the third clock list entry, and it is the only
     * external source that makes the frequency field editable.
     */
    private final String txck;
    private ButtonGroup GatedOperation;
    private ButtonGroup SleepOperation;
    private ButtonGroup SyncOperation;
    private ButtonGroup TimerOn;
    private ButtonGroup buttonGroup1;
    private JCheckBox enableGateOperation;
    private JLabel enableGateOperationLabel;
    private JCheckBox enableSyncOperation;
    private JLabel enableSyncOperationLabel;
    private JCheckBox enableTimerOperation;
    private JLabel enableTimerOperationLabel;
    private JTextField externalClockInput;
    private JCheckBox interruptEnable;
    private JLabel periodValueLabel;
    private JLabel periodAlertLabel;
    private JLabel frequencyAlertLabel;
    private JLabel periodValueAlertLabel;
    private JLabel clockSourceLabel;
    private JLabel prescalerLabel;
    private JLabel timerPeriodLabel;
    private JLabel inputFrequencyLabel;
    private JPanel timerPeriodPanel;
    private JPanel timerClockPanel;
    private JLabel maxPeriodValue;
    private JLabel maxTimerPeriod;
    private JLabel minPeriodValue;
    private JLabel minTimerPeriod;
    private JTextField periodInput;
    private JTextField periodValueInput;
    private JComboBox selectClock;
    private JComboBox selectPrescalar;
    private JPanel settings;

    /**
     * The steps run in a fixed order: initComponents must create the widgets before relayout and
     * setInitializers, and the combo boxes are filled only after the initializers are attached.
     * The prescaler choices come from the given Setting, while the clock choices are fixed apart
     * from txck.
     */
    public Tmr_16bv3DefaultModeViewer(List<Initializer> initializers, Setting prescaler, String txck) {

        this.txck = txck;
        initComponents();
        super.relayout();
        super.setInitializers(initializers);

        // now that we are a container and have setting groups, we can build our 
        // combo boxes and text fields.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground(color);
        settings.setBackground(color);
        // The prescaler list is driven by a model over the Setting; the clock list instead holds
        // plain strings added below.
        selectPrescalar.setModel(new SettingComboBoxModel(prescaler));
        // The order of these four items matters: selectClockItemStateChanged switches on the
        // index. Index 0 is treated as the internal clock and indexes 1 to 3 as external sources.
        selectClock.addItem("FOSC/2");
        selectClock.addItem("SOSC");
        selectClock.addItem(txck);
        selectClock.addItem("LPRC");

        // The verifier returns true on every path, so focus is never held in the field. Bad text
        // is dealt with by restoring the last value, not by blocking. It also runs on Enter
        // through externalClockInputActionPerformed.
        externalClockInput.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent jc) {
                String input = externalClockInput.getText();
                // strip whitespace, the unit and grouping separators before parsing;
                // invalid text restores the last frequency in the catch block
                input = input.replaceAll("\\s+", "");
                input = input.replaceAll("\\s+$", "");
                input = input.replaceAll("Hz", "");
                // Example: " 1,000,000 Hz" becomes "1000000" after these replacements and parses
                // to 1000000.0.
                input = input.replaceAll(",", "");
                try {
                    // This uses Java's double syntax, so forms such as "1e6" are also accepted
                    // here.
                    double newFreq = Double.parseDouble(input);
                    if (newFreq != externalFrequency) {
                        // A zero or negative frequency is replaced by the last shown value and no
                        // event is sent. Unlike the parse-failure path, this path does not touch
                        // the alert.
                        if (newFreq > 0) {
                            externalClockInput.setText(input);
                            // The cleaned text is written back first and then parsed again, so the
                            // event carries the same number the field now shows.
                            fireViewerEvent("setting", "frequencyChanged", Double.parseDouble(externalClockInput.getText()));
                            setFrequencyMessage(false, txck);                            // generally if frequency is entered then no need for alert message
                        } else {
                            // Restores the cached grouped value, e.g. "8,000,000 Hz". That text is
                            // itself accepted on the next pass, because spaces, "Hz" and commas
                            // are stripped.
                            externalClockInput.setText(lastFrequencyValue + " Hz");
                        }
                    } else {
                        setFrequencyMessage(true, txck);                    
                    }

                } catch (NumberFormatException e) {
                    // Text that is not a number, for example "abc", shows the alert and puts back
                    // the last frequency.
                    setFrequencyMessage(true, txck);
                    externalClockInput.setText(lastFrequencyValue + " Hz");
                }
                return true;
            }
        });

        // Like the frequency verifier, this always returns true; it also runs on Enter through
        // periodValueInputActionPerformed. The raw text, hex or decimal, is passed on unparsed.
        periodValueInput.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent jc) {

                // lastPeriodValue is the decimal string (e.g. "255"), while the field is filled as
                // hex (e.g. "0xFF"), so the two texts differ even when the shown value is left
                // untouched.
                if (!periodValueInput.getText().equals(lastPeriodValue)) {
                    try {
                        fireViewerEvent("setting", "tmrPeriodValueChanged", periodValueInput.getText());
                    } catch (NumberFormatException e) {
                        periodValueInput.setText(lastPeriodValue);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Reads periodInput as a number plus one of ns, us, ms or s, and checks it against the upper
     * bound shown in maxTimerPeriod. It returns the period in seconds, or TIMER_ERROR. Example
     * with the max label "≤ 1.2 ms" and the input "500us": max 1.2 × 0.001 = 0.0012, wanted 500 ×
     * 0.000001 = 0.0005, and 0.0005 is not above 0.0012, so 0.0005 is returned.
     */
    public double checkNewTimerPeriod() {
        String wantedPeriod = periodInput.getText();
        // substring(1) drops the leading "≤" written by setMaxTimerPeriod; the space after it is
        // removed further down.
        String maxPeriodS = maxTimerPeriod.getText().substring(1);
        double returnValue = 0;
        double multiplier = 1;
        double maxMultiplier = 1;
        // "ns", "us" and "ms" all contain "s", so the plain "s" test has to come last. Otherwise
        // "10ms" would match "s" and leave "10m", which cannot be parsed.
        if (wantedPeriod.contains("ns")) {
            wantedPeriod = wantedPeriod.replace("ns", "");
            multiplier = .000000001;
        } else if (wantedPeriod.contains("us")) {
            wantedPeriod = wantedPeriod.replace("us", "");
            multiplier = .000001;
        } else if (wantedPeriod.contains("ms")) {
            wantedPeriod = wantedPeriod.replace("ms", "");
            multiplier = .001;
        } else if (wantedPeriod.contains("s")) {
            wantedPeriod = wantedPeriod.replace("s", "");
            multiplier = 1;
        } else {
            // Text with no unit, such as "5", is rejected. The steps below still run, but the
            // final parse is skipped because the sentinel is already set.
            returnValue = TIMER_ERROR;
        }

        //get multiplier for the maximum period
        if (maxPeriodS.contains("ns")) {
            maxPeriodS = maxPeriodS.replace("ns", "");
            maxMultiplier = .000000001;
        } else if (maxPeriodS.contains("us")) {
            maxPeriodS = maxPeriodS.replace("us", "");
            maxMultiplier = .000001;
        } else if (maxPeriodS.contains("ms")) {
            maxPeriodS = maxPeriodS.replace("ms", "");
            maxMultiplier = .001;
        } else if (maxPeriodS.contains("s")) {
            maxPeriodS = maxPeriodS.replace("s", "");
            maxMultiplier = 1;
        }
        // Leaves a bare number, e.g. " 1.2 " becomes "1.2".
        maxPeriodS = maxPeriodS.replaceAll("\\s", "");
        maxPeriodS = maxPeriodS.replaceAll("-", "");
        maxPeriodS = maxPeriodS.replaceAll(" ", "");
        try {
            // The comparison is made in seconds, and only a period strictly above the bound is
            // rejected, so a period equal to the bound passes. parseDouble ignores leading and
            // trailing spaces, so "500 us" works, but an inner space as in "1 000us" fails and is
            // rejected here.
            if (Double.parseDouble(wantedPeriod) * multiplier > Double.parseDouble(maxPeriodS) * maxMultiplier) {
                returnValue = TIMER_ERROR;
            }
        } catch (NumberFormatException e) {
            returnValue = TIMER_ERROR;
        }
        // Minus signs are removed only after the bound check, so "-5ms" compares as -0.005 and is
        // then returned as 0.005.
        if (returnValue != TIMER_ERROR) {
            wantedPeriod = wantedPeriod.replaceAll("\\s", "");
            wantedPeriod = wantedPeriod.replaceAll("-", "");
            try {
                returnValue = Double.parseDouble(wantedPeriod);
                returnValue *= multiplier;
            } catch (NumberFormatException e) {
                returnValue = TIMER_ERROR;
            }
        }
        return returnValue;
    }

    /**
     * Writes the text as given, with no unit check.
     */
    public void setPeriod(String toDisplay) {
        periodInput.setText(toDisplay);
    }

    /**
     * The "≤ " prefix must stay one character before the value, because checkNewTimerPeriod strips
     * exactly one leading character before parsing.
     */
    public void setMaxTimerPeriod(String toDisplay) {
        maxTimerPeriod.setText("\u2264 " + toDisplay);
    }

    /**
     * Only displayed; checkNewTimerPeriod does not read the lower bound.
     */
    public void setMinTimerPeriod(String toDisplay) {
        minTimerPeriod.setText(toDisplay + " \u2264");
    }

    /**
     * Shows or hides the period alert without changing its text.
     */
    public void setPeriodMessage(boolean value) {
        periodAlertLabel.setVisible(value);                    

    }
    
    public void setPeriodValueMessage(boolean value) {
        periodValueAlertLabel.setVisible(value);              
    }

    /**
     * Visibility is set first, then the text is chosen by clock source. SOSC and LPRC are matched
     * ignoring case; txck is also matched ignoring case. For any other source, e.g. "FOSC/2", the
     * label keeps whatever text it had before.
     */
    public void setFrequencyMessage(boolean value, String clockSource) {

        frequencyAlertLabel.setVisible(value);                                                             

        // setting alert message on the timer frequency based on the clock source selection
        if (clockSource.equalsIgnoreCase("SOSC")) {
            frequencyAlertLabel.setText("Alert: Please configure SOSC in the system");

        } else if (clockSource.equalsIgnoreCase("LPRC")) {
            frequencyAlertLabel.setText("Alert: Please configure LPRC in the system");

        } else if (clockSource.equalsIgnoreCase(txck)) {
            frequencyAlertLabel.setText("Alert: Please enter valid frequency value");
        }
    }

    /**
     * Pushes model state into the widgets. The strings are compared with the literals "enabled",
     * "disabled" and "External", and timerFrequency and timerPeriodValue must be numeric strings
     * or the parse calls throw. The selected initializer is set first, before the cached values
     * are refreshed.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String timerEnableSelect,
            String timerGateSelect, String timerPrescalerSelect, String timerClockSourceSelect,
            String timerExClockSourceSelect, String timerSync, String timerPeriod, String timerPeriodValue,
            String maxPeriodValue, String minPeriodValue, boolean periodMessage, boolean periodValueMessage,
            boolean alertfrequencyMessage, String timerFrequency) {
        super.setSelectedInitializer(selectedInitializer);
        // English symbols make the grouping character a comma, which the frequency verifier strips
        // again. Example: "8000000" becomes "8,000,000". The "#,###" pattern also rounds away any
        // fraction, e.g. 32768.2 becomes "32,768".
        DecimalFormat formatter = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        timerFrequency = formatter.format(Double.parseDouble(timerFrequency));
        // These three caches are what the verifiers and periodInputActionPerformed restore from
        // after rejected input.
        lastFrequencyValue = timerFrequency;
        lastPeriodValue = timerPeriodValue;
        lastPeriod = timerPeriod;
        if (timerEnableSelect.equals("enabled")) {
            enableTimerOperation.setSelected(true);
        } else {
            enableTimerOperation.setSelected(false);
        }
        if (timerGateSelect.equals("enabled")) {
            enableGateOperation.setSelected(true);
        } else {
            enableGateOperation.setSelected(false);
        }
        // The sync test is inverted compared with the two above: any value other than "disabled"
        // ticks the box.
        if (timerSync.equals("disabled")) {
            enableSyncOperation.setSelected(false);
        } else {
            enableSyncOperation.setSelected(true);
        }

        // With an external clock the gate option is disabled and sync is enabled; with the
        // internal clock it is the other way round, and the frequency field is locked.
        if (timerClockSourceSelect.equals("External")) {
            enableGateOperation.setEnabled(false);
            enableGateOperationLabel.setEnabled(false);
            enableSyncOperation.setEnabled(true);
            enableSyncOperationLabel.setEnabled(true);
            externalClockInput.setText(timerFrequency + " Hz");
            // Only the txck source unlocks the frequency field. LPRC and SOSC show their frequency
            // locked. An unmatched name leaves the field's enabled state as it was.
            if (timerExClockSourceSelect.equals("LPRC")) {
                inputFrequencyLabel.setEnabled(false);
                externalClockInput.setEnabled(false);
                externalClockInput.setText(timerFrequency + " Hz");
            } else if (timerExClockSourceSelect.equals("SOSC")) {
                inputFrequencyLabel.setEnabled(false);
                externalClockInput.setEnabled(false);
                externalClockInput.setText(timerFrequency + " Hz");
            } else if (timerExClockSourceSelect.equals(txck)) {
                inputFrequencyLabel.setEnabled(true);
                externalClockInput.setEnabled(true);
                externalClockInput.setText(timerFrequency + " Hz");
            }
        } else {
            enableGateOperation.setEnabled(true);
            enableGateOperationLabel.setEnabled(true);
            enableSyncOperation.setEnabled(false);
            enableSyncOperationLabel.setEnabled(false);
            inputFrequencyLabel.setEnabled(false);
            externalClockInput.setEnabled(false);
            externalClockInput.setText(timerFrequency + " Hz");
        }
        setMaxTimerPeriod(maxPeriodValue);
        setFrequencyMessage(alertfrequencyMessage, timerExClockSourceSelect);
        setMinTimerPeriod(minPeriodValue);
        setPeriodMessage(periodMessage);
        setPeriodValueMessage(periodValueMessage);

        // Converts the decimal period value to uppercase hex for display, e.g. "65535" becomes
        // "0xFFFF". Long.parseLong throws on non-decimal text.
        periodValueInput.setText("0x" + Long.toString(Long.parseLong(timerPeriodValue), 16).toUpperCase(Locale.ENGLISH));
        periodInput.setText(timerPeriod);

        // An external clock is shown by its source name, since the clock list holds source names
        // rather than "External". setSelectedItem on this default-model combo box raises item
        // events when the selection changes, and these reach selectClockItemStateChanged.
        if (timerClockSourceSelect.equals("External")) {
            selectClock.setSelectedItem(timerExClockSourceSelect);
        } else {
            selectClock.setSelectedItem(timerClockSourceSelect);
        }
        selectPrescalar.setSelectedItem(timerPrescalerSelect);
        // Whatever alert flags were passed in, the method ends with all three alerts hidden. The
        // last call still sets the frequency text for the current external source.
        periodMessage = false;
        periodValueMessage = false;
        alertfrequencyMessage = false;
        setPeriodMessage(periodMessage);
        setPeriodValueMessage(periodValueMessage);
        setFrequencyMessage(alertfrequencyMessage, timerExClockSourceSelect);
    }

    /**
     * After the inherited cleanup, all child components are removed from this container.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        removeAll();
    }

    /**
     * Creates every widget, wires each listener to its handler method, lays out the "Timer Clock"
     * and "Timer Period" panels inside settings, and places settings above the interrupt checkbox
     * in the layout of getIt(). It must run before any other method touches a widget field.
     */
    private void initComponents() {
        TimerOn = new ButtonGroup();
        GatedOperation = new ButtonGroup();
        SyncOperation = new ButtonGroup();
        buttonGroup1 = new ButtonGroup();
        SleepOperation = new ButtonGroup();
        settings = new JPanel();
        timerPeriodPanel = new JPanel();
        minPeriodValue = new JLabel();
        periodValueLabel = new JLabel();
        periodValueInput = new JTextField();
        maxPeriodValue = new JLabel();
        timerPeriodLabel = new JLabel();
        minTimerPeriod = new JLabel();
        periodInput = new JTextField();
        maxTimerPeriod = new JLabel();
        timerClockPanel = new JPanel();
        clockSourceLabel = new JLabel();
        selectClock = new JComboBox<>();
        prescalerLabel = new JLabel();
        selectPrescalar = new JComboBox<>();
        inputFrequencyLabel = new JLabel();
        externalClockInput = new JTextField();
        enableSyncOperationLabel = new JLabel();
        enableSyncOperation = new JCheckBox();
        enableTimerOperation = new JCheckBox();
        enableGateOperation = new JCheckBox();
        enableTimerOperationLabel = new JLabel();
        enableGateOperationLabel = new JLabel();
        frequencyAlertLabel = new JLabel();
        periodAlertLabel = new JLabel();
        periodValueAlertLabel = new JLabel();
        interruptEnable = new JCheckBox();

        // The matte border has no top edge, only left, bottom and right.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        timerPeriodPanel.setBorder(BorderFactory.createTitledBorder("Timer Period"));

        // The bounds labels start with placeholder text; display calls replace them through
        // setMinTimerPeriod and setMaxTimerPeriod.
        minPeriodValue.setText("0x0 \u2264");

        periodValueLabel.setText("Period Value");

        periodValueInput.setToolTipText("Please enter Period value in Hex or Decimal.");
        // Pressing Enter runs the verifier at once, instead of waiting for focus to leave the
        // field.
        periodValueInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                periodValueInputActionPerformed(evt);
            }
        });

        maxPeriodValue.setText("\u2264 0xFFFF");

        timerPeriodLabel.setText("Timer Period");

        minTimerPeriod.setText("0ms \u2264");

        periodInput.setToolTipText("Please enter Timer Period in ns,us,ms,s with units.");
        periodInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                periodInputActionPerformed(evt);
            }
        });

        // Until setMaxTimerPeriod is called, the bound reads as 0 s, so checkNewTimerPeriod
        // rejects every positive period.
        maxTimerPeriod.setText("\u2264 0s");

        // Two rows, each with a label, a minimum label, a 77-pixel field and a maximum label: the
        // period value on top and the timer period below.
        GroupLayout timerPeriodPanelLayout = new GroupLayout(timerPeriodPanel);
        timerPeriodPanel.setLayout(timerPeriodPanelLayout);
        timerPeriodPanelLayout.setHorizontalGroup(
                timerPeriodPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(timerPeriodPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(timerPeriodPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(periodValueLabel, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                .addComponent(timerPeriodLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(timerPeriodPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(minPeriodValue)
                .addComponent(minTimerPeriod))
                .addGap(12, 12, 12)
                .addGroup(timerPeriodPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(periodValueInput, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
                .addComponent(periodInput, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(timerPeriodPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(maxPeriodValue)
                .addComponent(maxTimerPeriod))
                .addGap(44, 44, 44))
        );
        timerPeriodPanelLayout.setVerticalGroup(
                timerPeriodPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(timerPeriodPanelLayout.createSequentialGroup()
                .addGroup(timerPeriodPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(periodValueLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addComponent(minPeriodValue)
                .addComponent(periodValueInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(maxPeriodValue))
                .addGap(10, 10, 10)
                .addGroup(timerPeriodPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(maxTimerPeriod)
                .addComponent(periodInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(minTimerPeriod)
                .addComponent(timerPeriodLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );

        timerClockPanel.setBorder(BorderFactory.createTitledBorder("Timer Clock"));

        clockSourceLabel.setText("Clock Source");

        // Settings are sent from the item listener; the action handler registered next has an
        // empty body.
        selectClock.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                selectClockItemStateChanged(evt);
            }
        });
        selectClock.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectClockActionPerformed(evt);
            }
        });

        prescalerLabel.setText("Prescaler");

        // As with the clock list, only the item listener sends a setting; the action handler is
        // empty.
        selectPrescalar.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                selectPrescalarItemStateChanged(evt);
            }
        });
        selectPrescalar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectPrescalarActionPerformed(evt);
            }
        });

        inputFrequencyLabel.setText("Input Frequency");

        externalClockInput.setToolTipText("Please enter Frequency in Hz without units.");
        externalClockInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                externalClockInputActionPerformed(evt);
            }
        });

        enableSyncOperationLabel.setText("Synchronize Clock");

        enableSyncOperation.setBorder(null);
        enableSyncOperation.setHorizontalTextPosition(SwingConstants.LEADING);
        enableSyncOperation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableSyncOperationActionPerformed(evt);
            }
        });

        GroupLayout timerClockPanelLayout = new GroupLayout(timerClockPanel);
        timerClockPanel.setLayout(timerClockPanelLayout);
        timerClockPanelLayout.setHorizontalGroup(
                timerClockPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(timerClockPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(timerClockPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(timerClockPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(inputFrequencyLabel)
                .addGroup(GroupLayout.Alignment.TRAILING, timerClockPanelLayout.createSequentialGroup()
                .addGroup(timerClockPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(prescalerLabel)
                .addComponent(enableSyncOperationLabel))
                .addGap(2, 2, 2)))
                .addComponent(clockSourceLabel))
                .addGap(15, 15, 15)
                .addGroup(timerClockPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(enableSyncOperation)
                .addComponent(selectPrescalar, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addComponent(externalClockInput)
                .addComponent(selectClock, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );

        // Keeps the frequency field and the two combo boxes the same width, even though only the
        // combos have a fixed 85-pixel preferred size.
        timerClockPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{externalClockInput, selectClock, selectPrescalar});

        timerClockPanelLayout.setVerticalGroup(
                timerClockPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(timerClockPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(timerClockPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(clockSourceLabel)
                .addComponent(selectClock, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(timerClockPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(inputFrequencyLabel)
                .addComponent(externalClockInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(timerClockPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(prescalerLabel)
                .addComponent(selectPrescalar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(timerClockPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(enableSyncOperationLabel)
                .addComponent(enableSyncOperation, GroupLayout.Alignment.LEADING))
                .addGap(10, 10, 10))
        );

        enableTimerOperation.setBorder(null);
        enableTimerOperation.setHorizontalTextPosition(SwingConstants.LEADING);
        enableTimerOperation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableTimerOperationActionPerformed(evt);
            }
        });

        enableGateOperation.setBorder(null);
        enableGateOperation.setHorizontalTextPosition(SwingConstants.LEADING);
        enableGateOperation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableGateOperationActionPerformed(evt);
            }
        });

        enableTimerOperationLabel.setLabelFor(enableTimerOperation);
        enableTimerOperationLabel.setText("Enable Timer");

        enableGateOperationLabel.setText("Enable Gate");

        // The frequency alert uses a slightly different red from the two period alerts below.
        frequencyAlertLabel.setForeground(new Color(255, 55, 1));
        frequencyAlertLabel.setText("Alert: Enter Valid Frequency value");

        periodAlertLabel.setForeground(new Color(255, 51, 51));
        periodAlertLabel.setText("Alert: Enter valid Timer Period value");

        periodValueAlertLabel.setForeground(new Color(255, 51, 51));
        periodValueAlertLabel.setText("Alert: Enter valid  Period value");

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(enableTimerOperationLabel)
                .addGap(49, 49, 49)
                .addComponent(enableTimerOperation))
                .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(timerClockPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(20, 20, 20)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(timerPeriodPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(settingsLayout.createSequentialGroup()
                .addGap(9, 9, 9)
                .addComponent(enableGateOperationLabel)
                .addGap(27, 27, 27)
                .addComponent(enableGateOperation)))
                .addGap(0, 187, Short.MAX_VALUE))
                .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(frequencyAlertLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(periodValueAlertLabel)
                .addComponent(periodAlertLabel))
                .addGap(0, 0, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        settingsLayout.setVerticalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(enableTimerOperationLabel)
                .addComponent(enableTimerOperation)
                .addComponent(enableGateOperation)
                .addComponent(enableGateOperationLabel))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(timerClockPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(settingsLayout.createSequentialGroup()
                .addComponent(timerPeriodPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(frequencyAlertLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(periodAlertLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(periodValueAlertLabel)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        interruptEnable.setText("Enable Timer Interrupt");
        interruptEnable.setBorder(null);
        interruptEnable.setHorizontalTextPosition(SwingConstants.LEADING);
        interruptEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                interruptEnableActionPerformed(evt);
            }
        });

        // The layout is applied to the component returned by getIt(), with settings stretched full
        // width and the interrupt checkbox indented 19 pixels below it.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(interruptEnable)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(interruptEnable)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void selectClockActionPerformed(ActionEvent evt) {

    }

    private void selectPrescalarActionPerformed(ActionEvent evt) {

    }

    /**
     * The handler does not look at evt. A selection change delivers both a DESELECTED and a
     * SELECTED event, and both see the new index, so the same settings are sent for each. For
     * indexes 1 to 3 the gate is turned off first, then the source name is sent as TECS, then TCS
     * is set to "External". Index -1, meaning no selection, sends nothing.
     */
    private void selectClockItemStateChanged(ItemEvent evt) {

        switch (selectClock.getSelectedIndex()) {
            case 0:
                // The internal choice sends its display string, "FOSC/2", as the TCS value.
                fireViewerEvent("setting", "TCS", selectClock.getSelectedItem());
                break;
            case 1:
                fireViewerEvent("setting", "TGATE", "disabled");
                fireViewerEvent("setting", "TECS", selectClock.getSelectedItem());
                fireViewerEvent("setting", "TCS", "External");
                break;
            case 2:
                fireViewerEvent("setting", "TGATE", "disabled");
                fireViewerEvent("setting", "TECS", selectClock.getSelectedItem());
                fireViewerEvent("setting", "TCS", "External");
                break;
            case 3:
                fireViewerEvent("setting", "TGATE", "disabled");
                fireViewerEvent("setting", "TECS", selectClock.getSelectedItem());
                fireViewerEvent("setting", "TCS", "External");
                break;
        }
    }

    /**
     * On success, the period in seconds is sent, e.g. "500us" sends 5.0E-4, and the alert is
     * hidden. On failure, the last displayed period text is restored and the alert is shown.
     */
    private void periodInputActionPerformed(ActionEvent evt) {
        double desiredPeriod;
        if ((desiredPeriod = checkNewTimerPeriod()) != TIMER_ERROR) {
            fireViewerEvent("setting", "tmrPeriodChanged", desiredPeriod);
            setPeriodMessage(false);
        } else {
            periodInput.setText(lastPeriod);
            setPeriodMessage(true);
        }
    }

    /**
     * The interrupt, timer, gate and sync checkboxes all send "enabled" or "disabled", the same
     * words that displayCurrentInitializerSettings reads back.
     */
    private void interruptEnableActionPerformed(ActionEvent evt) {
        if (interruptEnable.isSelected() == true) {
            fireViewerEvent("setting", "TI", "enabled");
        } else {
            fireViewerEvent("setting", "TI", "disabled");
        }

    }

    /**
     * Enter reuses the input verifier, so Enter and focus loss go through one parsing path.
     */
    private void externalClockInputActionPerformed(ActionEvent evt) {
        externalClockInput.getInputVerifier().verify(externalClockInput);
    }

    /**
     * Sends whatever object the SettingComboBoxModel reports as selected.
     */
    private void selectPrescalarItemStateChanged(ItemEvent evt) {
        fireViewerEvent("setting", "TCKPS", selectPrescalar.getSelectedItem());
    }

    private void periodValueInputActionPerformed(ActionEvent evt) {
        periodValueInput.getInputVerifier().verify(periodValueInput);
    }

    private void enableTimerOperationActionPerformed(ActionEvent evt) {
        if (enableTimerOperation.isSelected() == true) {
            fireViewerEvent("setting", "TON", "enabled");
        } else {
            fireViewerEvent("setting", "TON", "disabled");
        }
        
    }

    /**
     * Sends TGATE directly; choosing any external clock also sends TGATE "disabled" from
     * selectClockItemStateChanged.
     */
    private void enableGateOperationActionPerformed(ActionEvent evt) {
        if (enableGateOperation.isSelected() == true) {
            fireViewerEvent("setting", "TGATE", "enabled");
        } else {
            fireViewerEvent("setting", "TGATE", "disabled");
        }
    }

    /**
     * This box is enabled only while the clock source is "External", as set in
     * displayCurrentInitializerSettings.
     */
    private void enableSyncOperationActionPerformed(ActionEvent evt) {
        if (enableSyncOperation.isSelected() == true) {
            fireViewerEvent("setting", "TSYNC", "enabled");
        } else {
            fireViewerEvent("setting", "TSYNC", "disabled");
        }
    }

    /**
     * Sets the interrupt checkbox from outside while the inherited stopFire flag is raised, and
     * clears the flag again afterwards.
     */
    void setTMRIE(boolean b) {
        stopFire = true;
        interruptEnable.setSelected(b);
        stopFire = false;
    }

    String oldPeriod;
}
