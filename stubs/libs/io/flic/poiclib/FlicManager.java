// Stand-in for the Flic button SDK's FlicManager (io.flic.poiclib), which no registry serves: the
// known (paired) buttons, kept in memory and in SharedPreferences so that they survive a restart,
// and the scan wizard that pairs new ones. No app credentials are checked.
package io.flic.poiclib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlicManager {

    private static final String PREFERENCES = "io.flic.poiclib.buttons";
    private static FlicManager manager;

    private final Context context;
    private final SharedPreferences preferences;
    private final List<FlicButton> knownButtons = new ArrayList<>();
    private final FlicScanWizard scanWizard = new FlicScanWizard(this);

    private FlicManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Each button is stored under its address as "uuid\nname".
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String[] uuidAndName = ((String) entry.getValue()).split("\n", 2);
            knownButtons.add(new FlicButton(entry.getKey(), uuidAndName[0], uuidAndName[1]));
        }
    }

    public static synchronized void init(Context context, String appId, String appSecret) {
        Context applicationContext = context.getApplicationContext();
        if (manager == null || manager.context != applicationContext) {
            manager = new FlicManager(applicationContext);
        }
    }

    public static synchronized FlicManager getManager() {
        if (manager == null) {
            throw new IllegalStateException("FlicManager.init was not called");
        }
        return manager;
    }

    /**
     * A copy, so that callers may forget buttons while they walk it.
     */
    public List<FlicButton> getKnownButtons() {
        return new ArrayList<>(knownButtons);
    }

    public FlicScanWizard getScanWizard() {
        return scanWizard;
    }

    public void forgetButton(FlicButton button) {
        button.disconnect(true);
        knownButtons.remove(button);
        preferences.edit().remove(button.getBdAddr()).apply();
    }

    public void disconnectAll() {
        for (FlicButton button : knownButtons) {
            button.disconnect(false);
        }
    }

    void addButton(FlicButton button) {
        knownButtons.add(button);
        preferences.edit().putString(button.getBdAddr(), button.getButtonUuid() + "\n" + button.getName()).apply();
    }
}
