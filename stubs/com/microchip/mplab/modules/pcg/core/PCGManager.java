// Stand-in for MCC (MPLAB Code Configurator): the host's system clocks, pin table and code generation.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PCGManager {

    private static final PCGManager manager = new PCGManager();

    private float peripheralClockFrequency;
    private float soscClockFrequency;
    private float lprcClockFrequency = -1;
    private final List<ModuleMode> listeners = new ArrayList<>();
    private final Map<String, Boolean> pinFunctions = new HashMap<>();
    private final Map<String, Module> pinHolders = new HashMap<>();
    final Set<ModuleMode> generateList = new LinkedHashSet<>();

    public static PCGManager getManager() {
        return manager;
    }

    /** FOSC/2. */
    public float getPeripheralClockFrequency() {
        return peripheralClockFrequency;
    }

    /** 0 or less: SOSC is not configured. */
    public float getSOSCClockFrequency() {
        return soscClockFrequency;
    }

    /** -1: LPRC is not configured. */
    public float getLPRCClockFrequency() {
        return lprcClockFrequency;
    }

    public void setPeripheralClockFrequency(float frequency) {
        peripheralClockFrequency = frequency;
        fire("clockChanged");
    }

    public void setSOSCClockFrequency(float frequency) {
        soscClockFrequency = frequency;
        fire("soscClockChanged");
    }

    public void setLPRCClockFrequency(float frequency) {
        lprcClockFrequency = frequency;
        fire("systemClockChanged");
    }

    private void fire(String eventType) {
        for (ModuleMode listener : new ArrayList<>(listeners)) {
            listener.pcgSettingChanged(new PCGEvent(this, eventType));
        }
    }

    public void addPCGListener(ModuleMode listener) {
        listeners.add(listener);
    }

    public void removePCGListener(ModuleMode listener) {
        listeners.remove(listener);
    }

    /** A pin function of the device, free; pps: a remappable input that the user assigns in the pin manager. */
    public void addPin(String name, boolean pps) {
        pinFunctions.put(name, pps);
        pinHolders.remove(name);
    }

    public boolean isPinAvailable(String name, Module module) {
        Module holder = pinHolders.get(name);
        return pinFunctions.containsKey(name) && (holder == null || holder == module);
    }

    public boolean isPPSFunction(String name, Module module) {
        return Boolean.TRUE.equals(pinFunctions.get(name));
    }

    public Pin requestPin(String name, Module module) {
        pinHolders.put(name, module);
        return new Pin(name);
    }

    public void releasePin(Pin pin) {
        pinHolders.remove(pin.getNameInUsingModule());
    }

    /** Writes the files of each mode on the generate list into the folder, from its data model and templates. */
    public void generate(File folder) {
        for (ModuleMode mode : new ArrayList<>(generateList)) {
            String fileName = mode.getDataModel().getFileName();
            try {
                render(mode, mode.getCTemplate(), new File(folder, fileName + ".c"));
                render(mode, mode.getHTemplate(), new File(folder, fileName + ".h"));
                System.out.println("Generated " + new File(folder, fileName) + ".c and .h");
                mode.codeGenerationSuccessful();
            } catch (IOException | TemplateException e) {
                System.out.println("Generation of " + fileName + " failed: " + e);
                mode.codeGenerationFailed();
            }
        }
    }

    private void render(ModuleMode mode, String template, File file) throws IOException, TemplateException {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_35);
        configuration.setClassForTemplateLoading(mode.getClass(), "/");
        try (Writer out = new FileWriter(file)) {
            configuration.getTemplate(template).process(mode.getDataModel(), out);
        }
    }
}
