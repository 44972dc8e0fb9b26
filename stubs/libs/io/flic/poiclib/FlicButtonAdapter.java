// Stand-in for the Flic button SDK's FlicButtonAdapter (io.flic.poiclib), which no registry
// serves: a FlicButtonListener that ignores every event until one is overridden.
package io.flic.poiclib;

public abstract class FlicButtonAdapter implements FlicButtonListener {

    @Override
    public void onConnect(FlicButton button) {
    }

    @Override
    public void onDisconnect(FlicButton button, int errorCode, boolean removed) {
    }

    @Override
    public void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isQueued, boolean isClickOrHold) {
    }
}
