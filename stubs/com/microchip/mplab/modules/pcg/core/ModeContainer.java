// Stand-in for MCC (MPLAB Code Configurator): the panel that holds a mode's viewer under the host's initializer bar.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModeContainer extends JPanel {

    protected boolean stopFire;
    private boolean firing;
    private final List<ViewerEventListener> listeners = new ArrayList<>();
    private List<Initializer> initializers = new ArrayList<>();
    private final JPanel it = new JPanel();
    private final JPanel initializerBar = new JPanel();
    private final JComboBox<String> initializerList = new JComboBox<>();
    private final JButton addInitializer = new JButton("Add");
    private final JButton removeInitializer = new JButton("Remove");
    private final JTextField initializerName = new JTextField(12);
    private final JTextField initializerComment = new JTextField(16);

    public ModeContainer() {
        super(new BorderLayout());
        initializerBar.add(new JLabel("Initializer"));
        initializerBar.add(initializerList);
        initializerBar.add(addInitializer);
        initializerBar.add(removeInitializer);
        initializerBar.add(new JLabel("Name"));
        initializerBar.add(initializerName);
        initializerBar.add(new JLabel("Comment"));
        initializerBar.add(initializerComment);
        initializerList.addActionListener(evt -> fireViewerEvent("action", "initializerChanged", initializerList.getSelectedIndex()));
        addInitializer.addActionListener(evt -> fireViewerEvent("action", "addInitializer", null));
        removeInitializer.addActionListener(evt -> fireViewerEvent("action", "removeInit", null));
        initializerName.addActionListener(evt -> {
            fireViewerEvent("action", "initializerNameChanged", initializerName.getText());
            setSelectedInitializer(initializerList.getSelectedIndex());
        });
        initializerComment.addActionListener(evt -> fireViewerEvent("action", "initializerComment", initializerComment.getText()));
    }

    /** The panel that the viewer lays out. */
    public JPanel getIt() {
        return it;
    }

    /** Places the initializer bar above the viewer's panel. */
    public void relayout() {
        removeAll();
        add(initializerBar, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
    }

    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    /** Shows the initializers' names again and selects one, sending nothing. */
    public void setSelectedInitializer(int index) {
        boolean stop = stopFire;
        stopFire = true;
        initializerList.removeAllItems();
        for (Initializer initializer : initializers) {
            initializerList.addItem(initializer.getName());
        }
        initializerList.setSelectedIndex(index);
        initializerName.setText(initializers.get(index).getName());
        initializerComment.setText(initializers.get(index).getComment());
        stopFire = stop;
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells each listener at once, letting its exceptions through. Sends nothing while stopFire is set
     * or while another event is handled: the listener's display update would send again without end.
     */
    protected void fireViewerEvent(String type, Object property, Object value) {
        if (stopFire || firing) {
            return;
        }
        firing = true;
        try {
            ViewerEvent event = new ViewerEvent(type, property, value);
            for (ViewerEventListener listener : new ArrayList<>(listeners)) {
                listener.viewerChanged(event);
            }
        } finally {
            firing = false;
        }
    }

    protected void cleanUp() {
        listeners.clear();
    }
}
