// Stand-in for the Flic button SDK's FlicButton (io.flic.poiclib), which no registry serves. The
// button is a device that no machine here has: this one is always in range, connects at once, has
// no LED, and is pressed by calling simulateClickOrHold.
package io.flic.poiclib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlicButton {

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private final String bdAddr;
    private final String buttonUuid;
    private final String name;
    private final List<FlicButtonListener> listeners = new CopyOnWriteArrayList<>();
    private int connectionState = STATE_DISCONNECTED;

    FlicButton(String bdAddr, String buttonUuid, String name) {
        this.bdAddr = bdAddr;
        this.buttonUuid = buttonUuid;
        this.name = name;
    }

    public String getBdAddr() {
        return bdAddr;
    }

    public String getButtonUuid() {
        return buttonUuid;
    }

    public String getName() {
        return name;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void addEventListener(FlicButtonListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(FlicButtonListener listener) {
        listeners.remove(listener);
    }

    public void connect() {
        connectionState = STATE_CONNECTED;
        for (FlicButtonListener listener : listeners) {
            listener.onConnect(this);
        }
    }

    /**
     * The stand-in has no LED to light.
     */
    public void setLED(int onTime, int offTime, int repeat, int mode) {
    }

    /**
     * The button was clicked or held: a connected button tells its listeners.
     */
    public void simulateClickOrHold() {
        if (connectionState == STATE_CONNECTED) {
            for (FlicButtonListener listener : listeners) {
                listener.onButtonClickOrHold(this, false, 0, false, true);
            }
        }
    }

    /**
     * Disconnect asked by the app (error code 0); removed when the button is forgotten.
     */
    void disconnect(boolean removed) {
        if (connectionState != STATE_DISCONNECTED) {
            connectionState = STATE_DISCONNECTED;
            for (FlicButtonListener listener : listeners) {
                listener.onDisconnect(this, 0, removed);
            }
        }
    }
}
