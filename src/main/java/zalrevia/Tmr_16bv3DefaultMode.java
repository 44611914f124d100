/*
 * Configures one 16-bit timer instance for code generation. It keeps a model of initializers,
 * which are sets of register options plus extra text settings for period in seconds, period count
 * and clock frequency. enableMode builds a default initializer and the viewer, registers this
 * object as a listener, claims the clock pin if needed and syncs the interrupt choice. After that,
 * viewerChanged and PCG clock events each update the selected initializer, recompute the period
 * strings and push the full state back to the viewer. The fields timerFrequency, maxPeriodValue,
 * clockPin and the alert flags are shared between handlers, and viewer must exist before any
 * handler runs.
 */
package zalrevia;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;
import java.util.Locale;

/**
 * The same instance is registered with its own viewer and with the PCG manager in enableMode, and
 * it is removed from both in cleanUp.
 */
public class Tmr_16bv3DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener
{	
	public static final boolean ON 		    = true;
	public static final boolean OFF 		= false;
	public static final boolean SET 		= true;
	public static final boolean RESET 		= false;
	
	// Timer control register
	public static final String TMR_ON                                 = "TON";
	public static final String TMR_GATE_OPERATION                     = "TGATE";
	public static final String TMR_SYNC_OPERATION                     = "TSYNC";
	public static final String TMR_PRESCALAR                          = "TCKPS";
	public static final String TMR_SLEEP_OPERATION                    = "TSIDL";
	public static final String TMR_CLOCK                              = "TCS";
	/**
	 * These are the two values of the TCS option that the handlers compare against: FOSC/2 selects
	 * the peripheral clock, and External defers to the TECS option for the actual source.
	 */
	public static final String TMR_CLOCK_OPERATION_ENABLE             = "External";
	public static final String TMR_CLOCK_OPERATION_DISABLE            = "FOSC/2";
	
	/**
	 * This alias is used both for the period comment and, with the instance number appended, as
	 * the register option name, e.g. "PR2" for instance "2".
	 */
	public static final String TMR_PERIOD                             = "PR";
	
	public static final String TMR_CLOCK_EXTENDED                     = "TECS";
	public static final String TMR_CLOCK_EXTENDED_OPERATION_SOSC      = "SOSC";
	/**
	 * This field is per instance and built in the constructor, e.g. "T2CK" for instance "2". It is
	 * compared case-insensitively with the TECS option to detect the external pin clock.
	 */
	public              String TMR_CLOCK_EXTENDED_OPERATION_TCK;
	public static final String TMR_CLOCK_EXTENDED_OPERATION_INTOSC    = "INTOSC";
	public static final String TMR_CLOCK_EXTENDED_OPERATION_LPRC      = "LPRC";
	
	// Timer interrupt enable
	public static final String TMR_INTERRUPT_ENABLE 					= "TI";
	public static final String TMR_INTERRUPT_ENABLE_FUNCTION 			= "Enabled";
	public static final String TMR_INTERRUPT_ENABLE_DISPLAY 			= "Timer Enabled";
	
	// Timer external input frequency
	private final float TMR_EXTERNAL_FREQUENCY_DEFAULT                  = 0;
	public static final String TMR_FREQUENCY_CHANGED                   = "frequencyChanged";
	public static final String TMR_FREQUENCY 							= "timerFrequency";
	/**
	 * Working frequency of the selected clock source. It is copied as text into the TMR_FREQUENCY
	 * setting, and all period math reads that setting, not this field.
	 */
	public float timerFrequency;

	// Timer period
	public static final String TMR_PERIOD_S                            = "tmrPeriod";
	public static final String TMR_PERIOD_CHANGED                      = "tmrPeriodChanged";
	/**
	 * Default values are kept as text because initializer additional settings store strings and
	 * are parsed again on each computation.
	 */
	public static final String TMR_PERIOD_S_DEFAULT                    = "0";
	public static final String TMR_PERIOD_VALUE                        = "tmrPeriodValue";
	public static final String TMR_PERIOD_VALUE_DEFAULT                = "0";
	public static final String TMR_PERIOD_VALUE_CHANGED                = "tmrPeriodValueChanged";

	// Timer period value limit for 16 bit and 32 bit modes
	public static final long MAX_PERIOD_VALUE_16B                        = 65535;
	public static final long MAX_PERIOD_VALUE_32B                        = 4294967295L;
	/**
	 * Because this field is static, every instance shares one limit. Typed period counts above it
	 * are rejected, and counts derived from seconds are clamped to it.
	 */
	public static long   maxPeriodValueLimit   =  MAX_PERIOD_VALUE_16B;

	/**
	* maxPeriodValue: the maximum timer period as display text
	* minPeriodValue: the minimum timer period as display text
	* displayPeriodValueMessage: true, if the entered period value exceeds maxPeriodValueLimit or is negative
	*/


	private String maxPeriodValue = "-";
	/**
	 * These strings are passed unchanged to the viewer. maxPeriodValue is rewritten each time
	 * computeTimerPeriodInSecs(Initializer) runs.
	 */
	private String minPeriodValue = "0 ns";

	private boolean displayPeriodMessage 		 = false;
	/**
	 * Set when a typed period count is out of range and cleared by the next in-range value. It is
	 * left as is when the input fails to parse.
	 */
	private boolean displayPeriodValueMessage 	 = false;

	// Reload value option
	public static final String TMR_RELOAD_VALUE                          = "tmrReloadValue";
	public static final String TMR_RELOAD_VALUE_DEFAULT                  = "0";
	public static final String TMR_RELOAD_VALUE_CHANGED                  = "tmrReloadValueChanged";
	
	// Pins & error messages
	private final String TIMER_CLOCK_PIN                = "CK";
	/**
	 * Holds the pin this mode requested or was given. It is released when the clock no longer
	 * comes from the pin and in cleanUp.
	 */
	private Pin clockPin                                = null;
	private final int ALERT_ID_NO_CLOCK_PIN             = 0;
	private final String ALERT_MESSAGE_NO_CLOCK_PIN     = "The CK pin is not allocated to this module";
	
//	Mode view and model
	private Tmr_16bv3DefaultModeViewer viewer;
	private DefaultModuleModel model;
	/**
	 * Set after a successful generation. The next setting change clears it and puts the mode back
	 * on the generate list.
	 */
	private boolean codeGenerated;

    /**
     * Digits left after stripping letters from the module name, e.g. "TMR2" becomes "2". It feeds
     * pin names, the PR option name and the model.
     */
    String instanceNumber;

    /**
     * True when the chosen source reports no usable frequency. The viewer receives it with every
     * refresh.
     */
    private boolean alertFrequencyMessage = false;

	/**
	 * Alert raised when SOSC is selected as the clock source but is not configured in the system.
	*/

	public static final int ALERT_ID_NO_SOSC_CLK        = 1;
	public static final String ALERT_MESSAGE_NO_SOSC_CLK    = "SOSC is not configured in the system";

	public Tmr_16bv3DefaultMode(Module moduleBase)
	{
		super(moduleBase,"");
		// The regex removes letters so only the instance suffix remains, e.g. "TMR1" gives "1".
		instanceNumber = moduleBase.getModuleName().replaceAll("[aA-zZ]", "");
		model = new DefaultModuleModel("TMR",instanceNumber,"drv_");
		// Must follow the instanceNumber assignment, since the name is built from it.
		TMR_CLOCK_EXTENDED_OPERATION_TCK = "T"+ instanceNumber +"CK";
	}

	/**
	 * Any pin whose name in this module contains "CK" (such as "T2CK") is taken as the clock pin,
	 * configured as a digital input, and its alert is cleared. The method always returns null.
	 */
	public String pinAllocated(Pin pin)
	{
		if(pin.getNameInUsingModule().contains(TIMER_CLOCK_PIN)){
            setClockPin(pin);
            removeAlert(ALERT_ID_NO_CLOCK_PIN);
        }
		return null;
	}
	
	public void pinDeallocated(Pin pin)
	{
		// Both options are read before the pin check, so this needs a selected initializer even
		// for unrelated pins.
		String clockSourceExternalValue = model.getSelectedInitializer().getOptionByAlias(TMR_CLOCK_EXTENDED);
		String gateValue = model.getSelectedInitializer().getOptionByAlias(TMR_GATE_OPERATION);

		// Losing the clock pin re-raises the alert when either the TECS source is the pin clock or
		// gating is enabled. Both cases use the same alert ID, so only one alert shows.
		if(pin.getNameInUsingModule().contains(TIMER_CLOCK_PIN)){
            clockPin = null;
            removeAlert(ALERT_ID_NO_CLOCK_PIN);
            if (clockSourceExternalValue.equalsIgnoreCase(TMR_CLOCK_EXTENDED_OPERATION_TCK))
			{
				reportAlert(ALERT_ID_NO_CLOCK_PIN,ALERT_MESSAGE_NO_CLOCK_PIN);
			}
            if (gateValue.equalsIgnoreCase("enabled")) {
                reportAlert(ALERT_ID_NO_CLOCK_PIN,ALERT_MESSAGE_NO_CLOCK_PIN);
            }
        }
	}
	
	/**
	 * Creates an initializer holding one option per module register interface. It seeds the
	 * frequency from the peripheral clock and the period count and seconds with "0", then appends
	 * it and makes it the selected one.
	 */
	private void addNewInitializer(String name)
	{
		Initializer init = new Initializer(name);
		ModuleData moduleData = super.getModuleData();
		Iterator<Register> registersIterator = moduleData.getRegistersIterator();
		while(registersIterator.hasNext())
		{
			init.add(registersIterator.next().getRegisterInterface());
		}
		// New initializers always start from the peripheral clock frequency, whatever source other
		// initializers use.
		timerFrequency = PCGManager.getManager().getPeripheralClockFrequency();
		init.setAdditionalSetting(TMR_PERIOD_S,                     TMR_PERIOD_S_DEFAULT);
		init.setAdditionalSetting(TMR_FREQUENCY,                    String.valueOf(timerFrequency));
        init.setAdditionalSetting(TMR_PERIOD_VALUE,                 TMR_PERIOD_VALUE_DEFAULT);
		// Writes the "PR<instance>" option from the default count "0" so the register option
		// matches the setting.
		updatePeriodRegisterValues(init, init.getAdditionalSettingOption(TMR_PERIOD_VALUE));
		model.addInitializer(init);
		// The new initializer is last in the list, so size minus one selects it.
		model.setSelectedInitializer(model.getInitializers().size()-1);
	}
	
	/**
	 * Pushes every displayed value of the selected initializer to the viewer in one call. The
	 * argument order must match the viewer's method, and viewer must be non-null.
	 */
	private void displayCurrentInitializerSettings()
	{
		int selectedInitializerIndex = model.getSelectedInitializerIndex();
		Initializer initializer = model.getInitializers().get(selectedInitializerIndex);

		// Must run before the call below, because it refreshes both the maxPeriodValue field and
		// the TMR_PERIOD_S setting that are passed on.
		computeTimerPeriodInSecs(initializer);

		viewer.displayCurrentInitializerSettings(
				selectedInitializerIndex,
				initializer.getOptionByAlias(TMR_ON),
				initializer.getOptionByAlias(TMR_GATE_OPERATION),
				initializer.getOptionByAlias(TMR_PRESCALAR),
				initializer.getOptionByAlias(TMR_CLOCK),
				initializer.getOptionByAlias(TMR_CLOCK_EXTENDED),
				initializer.getOptionByAlias(TMR_SYNC_OPERATION),
				initializer.getAdditionalSettingOption(TMR_PERIOD_S),
                initializer.getAdditionalSettingOption(TMR_PERIOD_VALUE),
				maxPeriodValue,
				minPeriodValue,
				displayPeriodMessage,
				displayPeriodValueMessage,
				alertFrequencyMessage,
				initializer.getAdditionalSettingOption(TMR_FREQUENCY)
		);
	}

/**
 * Mode interface methods
 */
	public ModeContainer getViewer() {
		// Returns null until enableMode has built the viewer.
		return viewer;
	}

	public void enableMode()
	{
	    ModuleData data = super.getModuleData();
        if(model == null){
            // Fallback when no model exists yet, using the single-argument constructor instead of
            // the prefixed one in the constructor.
            model = new DefaultModuleModel(instanceNumber);
        }
        // A fresh module gets one default initializer. If initializers already exist, for example
        // from reloadConfiguration, the first one is selected.
        if(model.getInitializers().isEmpty())
        {
            addNewInitializer("InitializerDefault");
        }
        else
        {
            model.setSelectedInitializer(0);
        }
        // The viewer receives the initializer list, the prescaler setting data and the pin-clock
        // name so it can show that TECS choice.
        viewer = new Tmr_16bv3DefaultModeViewer(model.getInitializers(),data.getSetting(TMR_PRESCALAR),TMR_CLOCK_EXTENDED_OPERATION_TCK);
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
		// Must come after the viewer exists, because updateTimerFrequency ends by refreshing the
		// display.
		updateTimerFrequency();
        PCGManager.getManager().addPCGListener(this);

        String clockSourceValue = model.getSelectedInitializer().getOptionByAlias(TMR_CLOCK_EXTENDED);
        String gateValue = model.getSelectedInitializer().getOptionByAlias(TMR_GATE_OPERATION);

        // An enabled gate needs the "T<instance>CK" pin. It is requested only when available and
        // not a PPS function; a PPS function raises the alert instead, and an unavailable pin
        // changes nothing.
        if (gateValue.equalsIgnoreCase("enabled")) {
            if(clockPin == null){
                String clkPinName = "T" + model.getInstanceNumber() + TIMER_CLOCK_PIN;
                if(PCGManager.getManager().isPinAvailable(clkPinName,moduleBase)){
                    if(!PCGManager.getManager().isPPSFunction(clkPinName,moduleBase))
                    {
                        Pin pin = PCGManager.getManager().requestPin(clkPinName, moduleBase);
                        setClockPin(pin);
                        removeAlert(ALERT_ID_NO_CLOCK_PIN);
                    }
                    else
                    {
                        reportAlert(ALERT_ID_NO_CLOCK_PIN,ALERT_MESSAGE_NO_CLOCK_PIN);
                    }
                }
            }
        } else {
            // The source check below runs afterwards, so its else branch clears any alert that
            // this gate check raised.
            removeAlert(ALERT_ID_NO_CLOCK_PIN);
        }

        // Same pin handling as the gate case, triggered when TECS selects the pin clock.
        if (clockSourceValue.equalsIgnoreCase(TMR_CLOCK_EXTENDED_OPERATION_TCK))
		{
			if(clockPin == null){
				String clkPinName = "T" + model.getInstanceNumber() + TIMER_CLOCK_PIN;
				if(PCGManager.getManager().isPinAvailable(clkPinName,moduleBase)){
					if(!PCGManager.getManager().isPPSFunction(clkPinName,moduleBase))
					{
						Pin pin = PCGManager.getManager().requestPin(clkPinName, moduleBase);
						setClockPin(pin);
                        removeAlert(ALERT_ID_NO_CLOCK_PIN);
					}
					else
					{
						reportAlert(ALERT_ID_NO_CLOCK_PIN,ALERT_MESSAGE_NO_CLOCK_PIN);
					}
				}	
			}
		}else{
            removeAlert(ALERT_ID_NO_CLOCK_PIN);
        }
		
		// The viewer's interrupt flag is reset first and set only when the model both uses
		// interrupts and has TI among its used interrupts. In that case TI is also added to the
		// interrupt source list.
		boolean state = model.getUseInterrupt();
		viewer.setTMRIE(false);
		if(state && model.usesInterrupt(TMR_INTERRUPT_ENABLE))
			{
				addToIntSrcList(TMR_INTERRUPT_ENABLE,TMR_INTERRUPT_ENABLE_DISPLAY,TMR_INTERRUPT_ENABLE_FUNCTION);
				viewer.setTMRIE(true);
			}

			// Recomputes the period strings before the first display so the viewer opens with
			// current values.
			computeTimerPeriodInSecs(model.getSelectedInitializer());
			displayCurrentInitializerSettings();
	}
	
	/*
	contains actions that have to be performed by the Mode only after construction and configuration
	*/

	public void additionalActions() {
		// Registering on the generate list here makes the first generation include this module
		// without waiting for a change.
		addToGenerateList(); // Adding itself to generation list so that file writer will generate the files.
		needsFocus();
	}

    /**
     * The viewer and model are cleaned only if present, and the held pin is released and cleared,
     * before the mode leaves the listener, generate and interrupt lists.
     */
    public void cleanUp() {

		if(viewer != null) {
			viewer.removeViewerListener(this);
			viewer.cleanUp();
		}
		if(model != null) {
			model.cleanUp();
		}
		PCGManager manager = PCGManager.getManager();
		if(clockPin != null) {
			manager.releasePin(clockPin);
			clockPin=null;
		}
		manager.removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();
    }
	
	/*
	saving the MCC configuration values using model object, saved  per initializer, initializer is an array of options 
	*/
	
	public SaveConfigurationData getSaveConfiguration() {
		// Saves all initializers plus the interrupt flag as "true" or "false" under TI, which
		// reloadConfiguration reads back.
		SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.addSetting(TMR_INTERRUPT_ENABLE,Boolean.toString(model.usesInterrupt(TMR_INTERRUPT_ENABLE)));
		retVal.setSaveProperty("mcc.save.pin","auto");
		return retVal;
	}

	public String getConfigurationDescription() {
		return getModeName();
	}
	
	public void codeGenerationSuccessful() {
		// Leaving the generate list here means a later setting change must re-add it;
		// viewerChanged does that through codeGenerated.
		removeFromGenerateList();
		codeGenerated = true;
	}

	public void codeGenerationFailed() {
	}

	@Override
	public ModuleConfigurationModel getDataModel() {
		return model;
	}
	
	@Override
	public String reloadConfiguration(ReloadModuleData data)
    {
        if(model == null){
            model = new DefaultModuleModel(instanceNumber);
        }
		Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
		ModuleData moduleData = super.getModuleData();
		while(initializers.hasNext())
		{

			ReloadModuleData.ReloadedInitializer next = initializers.next();

			//reload init and model the reloaded init
			model.addReloadedInitializer(moduleData,next);

		}
		String interruptSetting = data.getOtherSettingOption(TMR_INTERRUPT_ENABLE);
		// retrieve saved INTERRUPT settings from data
		boolean state = false;

		// A missing TI setting means no interrupt. Only the exact text "true" (ignoring case)
		// enables it, following Boolean.parseBoolean.
		if (interruptSetting != null)
			state = Boolean.parseBoolean(interruptSetting);
		if (state)
		{
			// Restores TI into the model's used interrupts, which enableMode then checks to re-add
			// the interrupt source.
			model.addUsedInterrupt(getModuleData().getInterrupt(TMR_INTERRUPT_ENABLE));
		}

		return null;
	}

    /**
     * Classpath locations of the C source and header templates used for generation.
     */
    public String getCTemplate(){ return "/zalrevia/templates/template_c.c";}
    public String getHTemplate(){ return "/zalrevia/templates/template_h.h";}

	@Override
	public void pcgSettingChanged(PCGEvent evt) {
		Object source = evt.getSource();
		if(source instanceof PCGManager)
		{
			pcgManagerActionPerformed(evt);
		}
	}
	
	@Override
	public void viewerChanged(ViewerEvent ve)
	{
		Initializer initializer = model.getSelectedInitializer();
		String property = ve.getProperty().toString();
		String type = ve.getType();
		if(type.equals("action"))
		{
			viewerAction(ve);
		}
		else if(type.equals("setting"))
		{
			if(property.equals(TMR_INTERRUPT_ENABLE))
			{
				boolean use = false;
				// Only the exact text "enabled" turns the interrupt on. Any other value removes
				// all interrupts of this mode.
				if(ve.getValue().equals("enabled"))
				{
					addToIntSrcList(TMR_INTERRUPT_ENABLE, TMR_INTERRUPT_ENABLE_DISPLAY, TMR_INTERRUPT_ENABLE_FUNCTION);
					use = true;
				}
				else
				{
					this.removeAllInterrupts();
				}
				viewer.setTMRIE(use);
			}
			else if(property.equals(TMR_PERIOD_VALUE_CHANGED)) {
				String periodValue;
				try {
					// Hex input is accepted with a "0x" prefix, e.g. "0x1F" becomes substring
					// "1F", parsed base 16 to 31, and stored as "31".
					if (ve.getValue().toString().contains("0x")) {
						periodValue = Long.toString(Long.parseLong(ve.getValue().toString().substring(2), 16));
					} else {
						periodValue = ve.getValue().toString();
					}
						long calculatedValue = Long.parseLong(periodValue);
						// With the 16-bit limit, 70000 or -1 sets the message flag and falls back
						// to the stored count, while 65535 is accepted.
						if (calculatedValue > maxPeriodValueLimit || calculatedValue < 0) {
							displayPeriodValueMessage = true;
							//The viewer is called with the previous valid value
							periodValue = initializer.getAdditionalSettingOption(TMR_PERIOD_VALUE);
						} else {
							displayPeriodValueMessage = false;
						}

				}catch(NumberFormatException nfe)
				{

					// Unparsable text also falls back to the stored count. The message flag keeps
					// its previous state here.
					periodValue = initializer.getAdditionalSettingOption(TMR_PERIOD_VALUE);
				}
						// The count is stored first, then copied to the PR option, and only then
						// converted to seconds, since each step reads the previous one's setting.
						initializer.setAdditionalSetting(TMR_PERIOD_VALUE,periodValue);
						updatePeriodRegisterValues(initializer, initializer.getAdditionalSettingOption(TMR_PERIOD_VALUE));
						computeTimerPeriodInSecs(initializer);
						displayCurrentInitializerSettings();

			}
			else if(property.equals(TMR_PERIOD_CHANGED))
			{
				// The value must be numeric text in seconds. It is stored as typed, then replaced
				// by the formatted desired period in the call below.
				String period = ve.getValue().toString();
				initializer.setAdditionalSetting(TMR_PERIOD_S,period);
				computeTimerPeriodCountFromPeriodInSecs(Double.parseDouble(period),initializer);
				displayCurrentInitializerSettings();
			}
			else if(property.equals(TMR_PRESCALAR))
			{
				// A new prescaler changes the seconds for the same count, so the count is kept and
				// the period recomputed.
				model.updateSelectedInitializer(property,ve.getValue().toString());
				computeTimerPeriodInSecs(initializer);
				displayCurrentInitializerSettings();
			}
			else if(property.equals(TMR_GATE_OPERATION))
			{
				model.updateSelectedInitializer(property,ve.getValue().toString());
                // Enabling the gate claims the clock pin as enableMode does. If a pin is already
                // held, only the alert is cleared.
                if(ve.getValue().equals("enabled")) {
                    if (clockPin == null) {
                        String clkPinName = "T" + model.getInstanceNumber() + TIMER_CLOCK_PIN;
                        if (PCGManager.getManager().isPinAvailable(clkPinName, moduleBase)) {
                            if (!PCGManager.getManager().isPPSFunction(clkPinName, moduleBase)) {
                                Pin pin = PCGManager.getManager().requestPin(clkPinName, moduleBase);
                                setClockPin(pin);
                                removeAlert(ALERT_ID_NO_CLOCK_PIN);
                            } else {
                                reportAlert(ALERT_ID_NO_CLOCK_PIN, ALERT_MESSAGE_NO_CLOCK_PIN);
                            }
                        }
                    }else{
                        removeAlert(ALERT_ID_NO_CLOCK_PIN);
                    }
                }else if(ve.getValue().equals("disabled") && !(initializer.getOption(TMR_CLOCK).equals(TMR_CLOCK_OPERATION_ENABLE)
                        && initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(TMR_CLOCK_EXTENDED_OPERATION_TCK))) {
                    if (clockPin != null) {
                        PCGManager.getManager().releasePin(clockPin);
                        clockPin = null;
                    }
                    removeAlert(ALERT_ID_NO_CLOCK_PIN);
                }
				computeTimerPeriodInSecs(initializer);
				displayCurrentInitializerSettings();
			}
			else if(property.equals(TMR_CLOCK))
			{
				model.updateSelectedInitializer(property,ve.getValue().toString());
				// On FOSC/2, the frequency returns to the peripheral clock, the pin is released
				// and both clock alerts are cleared.
				if(ve.getValue().equals(TMR_CLOCK_OPERATION_DISABLE))
					{
					timerFrequency = PCGManager.getManager().getPeripheralClockFrequency();
					alertFrequencyMessage = false;
					if (clockPin != null)
						{
							PCGManager.getManager().releasePin(clockPin);
							clockPin=null;
						}
					removeAlert(ALERT_ID_NO_SOSC_CLK);
				    removeAlert(ALERT_ID_NO_CLOCK_PIN);
					initializer.setAdditionalSetting(TMR_FREQUENCY, Float.toString(timerFrequency));
					computeTimerPeriodInSecs(initializer);
					}
				else
					{
					// External source: the TECS handler is re-entered with the current TECS
					// option, so frequency, pin and alerts follow that source. The nested call
					// also handles the generate-list reset.
					viewerChanged(new ViewerEvent(type, TMR_CLOCK_EXTENDED, initializer.getOption(TMR_CLOCK_EXTENDED)));
					}
				displayCurrentInitializerSettings();
			}
			else if(property.equals(TMR_FREQUENCY_CHANGED))
			{	
				// The event value must be a boxed Double. Only the stored setting changes here;
				// the timerFrequency field keeps its value.
				double timerFrequencyChanged = (double)ve.getValue();
				if(timerFrequencyChanged > 0)
				{
					alertFrequencyMessage = false;
				}
				else
				{
					// Zero or negative input is stored as 0 and sets the alert flag, which makes
					// the period display "-".
					timerFrequencyChanged = 0;
					alertFrequencyMessage = true;
				}
				initializer.setAdditionalSetting(TMR_FREQUENCY, Double.toString(timerFrequencyChanged));
				computeTimerPeriodInSecs(initializer);
				displayCurrentInitializerSettings();
			}
			else if(property.equals(TMR_CLOCK_EXTENDED))
			{	
				model.updateSelectedInitializer(property,ve.getValue().toString());
				{
					// While TCS is FOSC/2, a TECS change only stores the option, and the frequency
					// stays the peripheral clock.
					if (initializer.getOption(TMR_CLOCK).equalsIgnoreCase(TMR_CLOCK_OPERATION_DISABLE))
					{
						timerFrequency = PCGManager.getManager().getPeripheralClockFrequency();
						alertFrequencyMessage = false;
					}	
					else if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(TMR_CLOCK_EXTENDED_OPERATION_LPRC))
					{
						timerFrequency = PCGManager.getManager().getLPRCClockFrequency();
						// A -1 result is treated as no known frequency: 0 is stored and the alert
						// flag is set.
						if(timerFrequency == -1)
						{
							timerFrequency = 0;
							alertFrequencyMessage = true;
						}	
						else
						{	
							alertFrequencyMessage = false;
						}
						if (clockPin != null)
						{
							PCGManager.getManager().releasePin(clockPin);
							clockPin=null;
						}
						removeAlert(ALERT_ID_NO_SOSC_CLK);
				        removeAlert(ALERT_ID_NO_CLOCK_PIN);
					}
					else if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(TMR_CLOCK_EXTENDED_OPERATION_SOSC))
					{
						timerFrequency = PCGManager.getManager().getSOSCClockFrequency();
						// Zero or negative means SOSC is not configured: the frequency becomes 0
						// and the SOSC alert is raised.
						if(timerFrequency <= 0)
						{
							timerFrequency = 0;
							alertFrequencyMessage = true;
							reportAlert(ALERT_ID_NO_SOSC_CLK, ALERT_MESSAGE_NO_SOSC_CLK);
						}	
						else
						{	
							alertFrequencyMessage = false;
							removeAlert(ALERT_ID_NO_SOSC_CLK);
						}
						if (clockPin != null)
						{
							PCGManager.getManager().releasePin(clockPin);
							clockPin=null;
						}
				        removeAlert(ALERT_ID_NO_CLOCK_PIN);
					}
					else if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(TMR_CLOCK_EXTENDED_OPERATION_TCK))
					{

						// The pin clock reuses the stored frequency unless it is "0.0". For
						// example, "32768.0" sets timerFrequency to 32768; otherwise the field
						// keeps its current value.
						String oldValue = initializer.getAdditionalSettingOption(TMR_FREQUENCY);
						if(!oldValue.equalsIgnoreCase(Float.toString(TMR_EXTERNAL_FREQUENCY_DEFAULT)))
						{
							timerFrequency = Float.valueOf(oldValue);
						}

						removeAlert(ALERT_ID_NO_SOSC_CLK);
						// Same pin claim as enableMode, with the SOSC alert cleared first since
						// SOSC is no longer the source.
						if(clockPin == null){
							String clkPinName = "T" + model.getInstanceNumber() + TIMER_CLOCK_PIN;
							if(PCGManager.getManager().isPinAvailable(clkPinName,moduleBase)){
								if(!PCGManager.getManager().isPPSFunction(clkPinName,moduleBase))
								{
									Pin pin = PCGManager.getManager().requestPin(clkPinName, moduleBase);
									setClockPin(pin);
									removeAlert(ALERT_ID_NO_CLOCK_PIN);
								}
								else
								{
									reportAlert(ALERT_ID_NO_CLOCK_PIN,ALERT_MESSAGE_NO_CLOCK_PIN);
								}
							}
						}else{
						    removeAlert(ALERT_ID_NO_CLOCK_PIN);
                        }
					}
					// Each TECS branch ends by storing timerFrequency as text so the period math
					// below sees the new clock.
					initializer.setAdditionalSetting(TMR_FREQUENCY, Float.toString(timerFrequency));
					computeTimerPeriodInSecs(initializer);
				}
				
				displayCurrentInitializerSettings();
			}
			else
			{
				// Any other register option is stored as given, with no recomputation beyond the
				// display's own.
				model.updateSelectedInitializer(property,ve.getValue().toString());
                displayCurrentInitializerSettings();
            }
		}

		// After a successful generation, any change except a plain initializer selection puts the
		// mode back on the generate list.
		if(codeGenerated && !property.equals("initializerChanged"))
		{
			codeGenerated = false;
			addToGenerateList(); // Adding itself to generation list so that file writer will generate the files again after a change.
		}
	}

/**
 * The timerPeriod is the display period value in seconds, value is passed on to line edit as string
 * has to be derived from original needed period value
 *
 * Return Value:
 * initializer option: tmrPeriod -> This timer Period value in seconds
 * initializer option: tmrPeriodValue -> This timer Period value (PR Register value)
 */

	private void computeTimerPeriodCountFromPeriodInSecs(double desiredPeriod, Initializer initializer)
	{
		// PR = (period * clock) / prescaler
		double prescaler = Long.parseLong(initializer.getOption(TMR_PRESCALAR).replace("1:",""));
		// Prescaler text such as "1:8" becomes 8 by removing the "1:" prefix. Clock is the stored
		// frequency setting.
		double clock = Double.parseDouble(initializer.getAdditionalSettingOption(TMR_FREQUENCY));

		// Example: 0.001 s at 4,000,000 Hz with prescaler 8 gives 500 counts. The cast below
		// truncates any fraction.
		double periodCount = ((desiredPeriod * clock) /  prescaler);

		long periodValue;

		// Counts above the limit are clamped, so the displayed seconds shown later correspond to
		// the clamped count.
		if (periodCount <= maxPeriodValueLimit)
		{
			periodValue = (long) periodCount;
		}
		else
		{
			// clamp to the maximum period value
			periodValue = maxPeriodValueLimit;
		}

		// Stores the desired period text. The next display call recomputes TMR_PERIOD_S from the
		// stored count, replacing it with the achieved period.
		initializer.setAdditionalSetting(TMR_PERIOD_S,periodInSecsToDisplay(desiredPeriod));
		initializer.setAdditionalSetting(TMR_PERIOD_VALUE, Long.toString(periodValue));
		updatePeriodRegisterValues(initializer, initializer.getAdditionalSettingOption(TMR_PERIOD_VALUE));
	}

	/** This method computes the actual Timer period from Prescaler, Timer period count and the clock frequency.
	 *  It also updates the maximum timer period for the current limit.
	 *
	 * Period = [(prescaler)/(Frequency)] * (tmrPeriodCount)
	*/
	
	private String computeTimerPeriodInSecs(Initializer initializer)
	{
		// Also refreshes the maximum period text. Example: prescaler 1 at 4,000,000 Hz gives 65535
		// × 0.25 µs = 0.01638375 s, shown as "16.3838 ms".
		maxPeriodValue = computeTimerPeriodInSecs(initializer, maxPeriodValueLimit);
		// The stored count must be decimal text. Hex input was already converted in viewerChanged.
		long periodValue = Long.parseLong(initializer.getAdditionalSettingOption(TMR_PERIOD_VALUE));
		String period =  computeTimerPeriodInSecs(initializer, periodValue);
		initializer.setAdditionalSetting(TMR_PERIOD_S,period);
		return period;
	}

	/**
	 * Returns "-" unless the clock is positive. Example: prescaler "1:256", 1,000,000 Hz, count
	 * 1000 gives 0.256 s, shown as "256.000 ms".
	 */
	private String computeTimerPeriodInSecs(Initializer initializer, long periodValue)
	{
        String returnValue = "-";

		double prescaler = Long.parseLong(initializer.getOption(TMR_PRESCALAR).replace("1:",""));
		double clock = Double.parseDouble(initializer.getAdditionalSettingOption(TMR_FREQUENCY));
		// without a known clock frequency the period stays "-"
		if(clock > 0){
			double timerPeriod = prescaler / clock;
			double period = timerPeriod * periodValue;
			returnValue = periodInSecsToDisplay(period);
		}
		return returnValue;
	}
	
	/**
	 * this method handles all events that specify an action
	 * if a new initializer is added the initializer is added to within the model object the current model is displayed
	 * if user selects remove initializer, a initializer is removed from within the model object and the current model is displayed
	 * if a initializer is selected, sets the currently selected initializer to the current initializer and model is displayed
	 * if initializer name or comment is changed then updates the current initializer name or comment
	 */
	
	private void viewerAction(ViewerEvent ve)
	{
		// Actions change which initializers exist or which is selected, so every branch except the
		// name and comment edits ends with a full display refresh.
		String property = ve.getProperty().toString();

		if(property.equals("addInitializer"))
		{
			// The name is made unique against the current list before the new initializer is
			// created and selected.
			addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew",model.getInitializers()));
			displayCurrentInitializerSettings();
		} 
		else if(property.equals("removeInit"))
		{
			model.removeSelectedInitializer();
			displayCurrentInitializerSettings();
		}
		else if(property.equals("initializerChanged"))
		{
			// The event value must be a boxed Integer index into the initializer list.
			int selectedInitializerIndex = (Integer)ve.getValue();
			model.setSelectedInitializer(selectedInitializerIndex);
			displayCurrentInitializerSettings();
		}
		else if(property.equals("initializerNameChanged"))
		{
			model.setSelectedInitializerName(ve.getValue().toString());
		}
		else if(property.equals("initializerComment"))
		{
			model.setSelectedInitializerComment(ve.getValue().toString());
		}
	}

	public void moduleChanged(ModuleEvent me) {
	}

	/**
	 * The pin must be non-null. It is configured as a digital input because it carries the
	 * external clock or gate signal.
	 */
	private void setClockPin(Pin pin)
	{
		clockPin = pin;
		clockPin.setDirection(Pin.INPUT);
		clockPin.setDigital(true);
	}

	/**
	 * This method converts periods to a string to display in seconds.
	 * This code converts values smaller than 1s into ms, us or ns.
	 */
	private String periodInSecsToDisplay(double period){

		String toDisplay;
		String units;
		int counter;
		// The period comment is written to the selected initializer, whichever initializer the
		// period belongs to.
		Initializer initializer = model.getSelectedInitializer();

		// determine represent units: s, ms, us, ns
		if(period > 0) {
			double scaledPeriod = period;
			counter = 0;
			// Counts how many times the value is multiplied by 10 to reach 1 or more. Example:
			// 0.000256 needs 4 steps, so it is shown in µs as "256.000 us".
			while (scaledPeriod < 1) {
				scaledPeriod = scaledPeriod * 10;
				counter = counter + 1;
			}
		}else{
			// Zero or negative periods take the ns branch and display as "0.00000 ns".
			counter = 7;
		}

		// round the timer period to 6 significant digits
		if(counter == 0){
			// %g gives six significant digits, and Locale.ENGLISH keeps a dot as the decimal
			// separator.
			toDisplay =  String.format(Locale.ENGLISH, "%g",period);
			units = " s";
		} else if (counter > 6){
			toDisplay = String.format(Locale.ENGLISH, "%g",period*1e9);
			units = " ns";
		} else if (counter > 3){
			toDisplay = String.format(Locale.ENGLISH, "%g",period*1e6);
			units = " us";
		} else {
			toDisplay = String.format(Locale.ENGLISH, "%g",period*1000);
			units = " ms";
		}

		// The same text is attached as the PR setting's comment, so it appears alongside the
		// register option.
		initializer.setAdditionalCommentForSettingByAlias(TMR_PERIOD,"Period Value = " + toDisplay + units);

		return toDisplay.concat(units);
	}

	/**
	 * Writes the period count into the PRx register option.
	 */
	private void updatePeriodRegisterValues(Initializer init,String timerPeriodCount){
		// The count must fit in an int. The option name is "PR" plus the instance, e.g. "PR2" with
		// value "500".
		int pValue = Integer.parseInt(timerPeriodCount);
		init.setOption(TMR_PERIOD+instanceNumber,Integer.toString(pValue));
	}
	
	private void pcgManagerActionPerformed(PCGEvent evt)
	{
		// Any of these three clock events triggers a recompute, since each can change the selected
		// source's frequency.
		if(evt.getEventType().equals("clockChanged") || evt.getEventType().equals("soscClockChanged")
				|| evt.getEventType().equals("systemClockChanged"))
		{
			updateTimerFrequency();
		}
	}
	
	/**
	 * Re-reads the frequency of the selected source and stores it. Manager values are stored as
	 * returned, so a negative LPRC result leaves the clock unusable and the period shows "-".
	 */
	private void updateTimerFrequency()
	{
		Initializer initializer = model.getSelectedInitializer();
		// TCS at FOSC/2 takes precedence over whatever TECS holds.
		if (initializer.getOption(TMR_CLOCK).equalsIgnoreCase(TMR_CLOCK_OPERATION_DISABLE))
		{
			timerFrequency = PCGManager.getManager().getPeripheralClockFrequency();
		}	
		else if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(TMR_CLOCK_EXTENDED_OPERATION_LPRC))
		{
			timerFrequency = PCGManager.getManager().getLPRCClockFrequency();
		}
		else if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(TMR_CLOCK_EXTENDED_OPERATION_SOSC))
		{
			timerFrequency = PCGManager.getManager().getSOSCClockFrequency();
		}
		else
		{
		   // The pin clock, or any other TECS value, keeps the stored frequency text, which must
		   // parse as a float.
		   timerFrequency = Float.parseFloat(initializer.getAdditionalSettingOption(TMR_FREQUENCY));
		}
		
		// Ends with a display refresh, so this needs the viewer built by enableMode.
		initializer.setAdditionalSetting(TMR_FREQUENCY, Float.toString(timerFrequency));
		computeTimerPeriodInSecs(initializer);
		displayCurrentInitializerSettings();	
	}
}
