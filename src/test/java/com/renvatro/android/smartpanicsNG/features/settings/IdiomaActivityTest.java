/*
 * Checks the language screen on both of its entry paths. On first run, picking the first language
 * returns to Splash marked as coming from this screen, and Splash then opens the first connection
 * step. From settings, picking the second language closes the screen without starting any other,
 * and a new settings screen shows its label in that language.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Language;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.renvatro.android.smartpanicsNG.features.connection.FirstRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdiomaActivityTest extends AppTest {

    /** Job 2, first run: the chosen language is kept and Splash goes on to the connection. */
    @Test
    public void firstRunLanguageGoesOnToConnection() {
        grantPermissions();
        IdiomaActivity idioma = next(start(launcher()), IdiomaActivity.class);
        // Position 0 is expected to be Spanish, code "es".
        shadowOf((ListView) idioma.findViewById(R.id.listLanguages)).performItemClick(0);
        Intent splash = nextIntent(idioma, SplashActivity.class);
        // The "from" extra tells Splash it was reached from the language screen, and the test
        // requires that exact constant.
        assertEquals(Constants.FROM_IDIOMA_ACTIVITY, splash.getStringExtra("from"));
        next(start(splash), ConnectionFirstStepActivity.class);
        assertEquals("es", RenvaTroApplication.getAppContext().getLanguage().getCode());
        // The choice must be applied in two places: the language the app stores and the locale of
        // the application's resources.
        assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** Job 2, from Settings: the language changes, the screen closes without restarting the flow, and the screens speak it. */
    @Test
    public void settingsChangesLanguage() {
        loggedIn();
        // Spanish is set first, so the label starts as the uppercase Spanish word.
        RenvaTroApplication.getAppContext().setLanguage(new Language("es"));
        SettingsActivity settings = start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertEquals("IDIOMA", ((TextView) settings.findViewById(R.id.textViewLanguage)).getText().toString());
        click(settings, R.id.viewLenguaje);
        IdiomaActivity idioma = next(settings, IdiomaActivity.class);
        // Position 1 is expected to be US English, code "en-us".
        shadowOf((ListView) idioma.findViewById(R.id.listLanguages)).performItemClick(1);
        assertTrue(idioma.isFinishing());
        // No intent may be started, so the launch flow is not run again from settings.
        assertNull(shadowOf(idioma).getNextStartedActivity());
        assertEquals("en-us", RenvaTroApplication.getAppContext().getLanguage().getCode());
        // A new settings screen is built because the old one already holds the Spanish text it was
        // inflated with.
        settings = start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertEquals("LANGUAGE", ((TextView) settings.findViewById(R.id.textViewLanguage)).getText().toString());
    }
}
