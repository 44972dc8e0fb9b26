// Stand-in for the Flic button SDK's FlicScanWizard (io.flic.poiclib), which no registry serves.
// There is no radio here: a scan finds the button that a caller put in range with
// simulateButtonInRange, or nothing.
package io.flic.poiclib;

import android.os.Handler;
import android.os.Looper;

public final class FlicScanWizard {

    // Result code the app reads as NO_BUTTONS_FOUND_DURING_SCAN.
    private static final int RESULT_NO_BUTTONS_FOUND = 2;

    private final FlicManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FlicButton buttonInRange;

    public interface Callback {

        void onDiscovered(FlicScanWizard wizard, String bdAddr, int rssi, boolean isPrivateMode, int revision);

        void onBLEConnected(FlicScanWizard wizard, String bdAddr);

        void onCompleted(FlicScanWizard wizard, FlicButton button);

        void onFailed(FlicScanWizard wizard, int result);
    }

    FlicScanWizard(FlicManager manager) {
        this.manager = manager;
    }

    /**
     * Puts a button in range; the next scan finds and pairs it.
     */
    public void simulateButtonInRange(String bdAddr, String buttonUuid, String name) {
        buttonInRange = new FlicButton(bdAddr, buttonUuid, name);
    }

    /**
     * Scans on the main thread's queue and reports to the callback there.
     */
    public void start(final Callback callback) {
        final FlicButton found = buttonInRange;
        buttonInRange = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (found == null) {
                    callback.onFailed(FlicScanWizard.this, RESULT_NO_BUTTONS_FOUND);
                    return;
                }
                callback.onDiscovered(FlicScanWizard.this, found.getBdAddr(), 0, false, 0);
                callback.onBLEConnected(FlicScanWizard.this, found.getBdAddr());
                manager.addButton(found);
                callback.onCompleted(FlicScanWizard.this, found);
            }
        });
    }
}
