// Stand-in for MCC (MPLAB Code Configurator): the base of a module's mode, and what the host does for it.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Map;
import java.util.TreeMap;

public abstract class ModuleMode {

    protected Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new TreeMap<>();

    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public String getModuleName() {
        return moduleBase.getModuleName();
    }

    public String getModeName() {
        return modeName;
    }

    /** The open alerts by id; the stand-in host shows each on standard output. */
    public Map<Integer, String> getAlerts() {
        return alerts;
    }

    public void reportAlert(int id, String message) {
        alerts.put(id, message);
        System.out.println(getModuleName() + " alert: " + message);
    }

    public void removeAlert(int id) {
        String message = alerts.remove(id);
        if (message != null) {
            System.out.println(getModuleName() + " alert removed: " + message);
        }
    }

    public void addToIntSrcList(String name, String display, String function) {
        getDataModel().addUsedInterrupt(getModuleData().getInterrupt(name));
    }

    public void removeAllInterrupts() {
        getDataModel().removeUsedInterrupts();
    }

    public void addToGenerateList() {
        PCGManager.getManager().generateList.add(this);
    }

    public void removeFromGenerateList() {
        PCGManager.getManager().generateList.remove(this);
    }

    /** The stand-in host shows one mode, which always has the focus. */
    public void needsFocus() {
    }

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract void pcgSettingChanged(PCGEvent evt);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();
}
