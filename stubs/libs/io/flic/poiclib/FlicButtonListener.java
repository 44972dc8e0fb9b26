// Stand-in for the Flic button SDK's listener (io.flic.poiclib), which no registry serves: the
// events a paired Flic button reports.
package io.flic.poiclib;

public interface FlicButtonListener {

    void onConnect(FlicButton button);

    void onDisconnect(FlicButton button, int errorCode, boolean removed);

    void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isQueued, boolean isClickOrHold);
}
