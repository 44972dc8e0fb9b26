package com.renvatro.android.smartpanicsNG.testsupport;

import androidx.core.content.FileProvider;

import com.google.firebase.provider.FirebaseInitProvider;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import standin.ShadowGeofencingClient;

/**
 * The app's Application for tests (robolectric.properties). Robolectric keeps one class loader for
 * all tests, so the app's singletons would keep the previous test's context, database and clients;
 * they are emptied here before RenvaTroApplication.onCreate runs, as on a fresh process. Android
 * also creates the manifest's content providers before that; Robolectric doesn't, so Firebase's
 * init provider is created here.
 */
public class TestRenvaTroApplication extends RenvaTroApplication {

    private static final String APP = "com.renvatro.android.smartpanicsNG.";
    private static final String[] SINGLETONS = {
            "database.SQLiteHelper", "database.Database",
            "sharedpreferences.apppref.AppSharedPreferenceManager",
            "sharedpreferences.btbuttonpref.BtButtonSharedPreferenceManager",
            "sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceManager",
            "sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceManager",
            "sharedpreferences.loginpref.LoginSharedPreferenceManager",
            "sharedpreferences.modulespref.ModulesSharedPreferenceManager",
            "sharedpreferences.parameterspref.ParametersSharedPreferenceManager",
            "sharedpreferences.trackingpref.TrackingSharedPreferenceManager",
            "sharedpreferences.videogrouppref.VideogroupSharedPreferenceManager",
            "networking.retrofit.RetrofitClient", "networking.retrofit.ServiceGenerator",
            "application.RenvaTroApplication", "location.CustomLocationManager",
            "receiver.LocationProviderIntentReceiver", "service.connectivity.impl.SendPacketService",
            "service.impl.AlarmBackgroundService", "features.btbutton.utils.BluetoothLeHelper",
            "features.btbutton.ValrtServiceOld", "features.btbutton.service.FlicButtonService",
    };

    // Retrofit and OkHttp tell Android by this property, which is "Dalvik" on a phone: callbacks
    // then come on the main thread, as the app's screens expect.
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) {
            try {
                for (Field f : Class.forName(APP + name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Only static, non-final reference fields are emptied: finals are not set this
                    // way, while primitives and Strings keep their values from test to test.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                            && f.getType() != String.class) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A renamed class or field fails at once with its name, rather than leaving old
                // state behind.
                throw new IllegalStateException(name, e);
            }
        }
        // All this goes before super.onCreate, so the app starts on fresh state and can reach
        // Firebase.
        clearFileProviderRoots();
        ShadowGeofencingClient.reset();
        Robolectric.buildContentProvider(FirebaseInitProvider.class)
                .create("com.renvatro.android.smartpanicsNG.firebaseinitprovider");
        super.onCreate();
    }

    /** FileProvider keeps each authority's roots, made from the first test's files dir. */
    private static void clearFileProviderRoots() {
        try {
            // A private field of androidx's FileProvider; if a new release renames it, every test
            // fails here.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
