// Stand-in for MCC (MPLAB Code Configurator): a module's initializers, the selected one and its interrupts.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultModuleModel extends ModuleConfigurationModel {

    private final String name;
    private final String instanceNumber;
    private final String prefix;
    private final List<Initializer> initializers = new ArrayList<>();
    private int selectedInitializer;

    public DefaultModuleModel(String name, String instanceNumber, String prefix) {
        this.name = name;
        this.instanceNumber = instanceNumber;
        this.prefix = prefix;
    }

    public DefaultModuleModel(String instanceNumber) {
        this("", instanceNumber, "");
    }

    @Override
    public String getFileName() {
        return prefix + name.toLowerCase() + instanceNumber;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    /** An initializer of the module's registers with the options and settings that were saved. */
    public void addReloadedInitializer(ModuleData data, ReloadModuleData.ReloadedInitializer reloaded) {
        Initializer initializer = new Initializer(reloaded.getName());
        for (Iterator<Register> registers = data.getRegistersIterator(); registers.hasNext(); ) {
            initializer.add(registers.next().getRegisterInterface());
        }
        initializer.setComment(reloaded.getComment());
        reloaded.getOptions().forEach(initializer::setOption);
        reloaded.getAdditionalSettings().forEach(initializer::setAdditionalSetting);
        addInitializer(initializer);
    }

    public void setSelectedInitializer(int index) {
        selectedInitializer = index;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selectedInitializer);
    }

    public int getSelectedInitializerIndex() {
        return selectedInitializer;
    }

    /** Removes the selected initializer and selects the one before it; the last one stays. */
    public void removeSelectedInitializer() {
        if (initializers.size() > 1) {
            initializers.remove(selectedInitializer);
            selectedInitializer = Math.max(0, selectedInitializer - 1);
        }
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializer(String setting, String option) {
        getSelectedInitializer().setOption(setting, option);
    }

    public void cleanUp() {
        initializers.clear();
    }
}
