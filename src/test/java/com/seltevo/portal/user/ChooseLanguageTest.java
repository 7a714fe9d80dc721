/*
 * Robolectric test that switches the staff app to Spanish and back to English through the settings
 * screen's language dialog. It checks the stored language code and the strings on the reopened
 * Home and settings screens. The private choose helper opens the dialog and asserts that the
 * current language's radio button is preselected. It then checks the wanted one, continues, and
 * passes the Home intent that the finishing settings screen started to startHome. settingsFrom
 * builds the settings screen that Home started, and spanish resolves a string resource under an es
 * locale for comparison.
 */
package com.seltevo.portal.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.Configuration;
import android.widget.RadioButton;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.activity.user.ChooseLanguageActivity;
import com.seltevo.portal.home.HomeScreenSupport;
import com.seltevo.portal.view.SelectLanguageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

public class ChooseLanguageTest extends HomeScreenSupport {

    @Test
    public void spanishThenEnglishMakesTheScreensSpeakIt() {
        HomeStaffActivity home = openHome("20000002B", "staff123");
        click(home, R.id.imgSetting);
        ChooseLanguageActivity settings = settingsFrom(home);
        // English baseline, read before any switch; the flow starts in English, so choose expects
        // rdEng to be checked first.
        assertEquals(app.getString(R.string.setting), text(settings, R.id.title_text));

        HomeStaffActivity spanishHome = choose(settings, R.id.rdEng, R.id.rdSpan);
        assertEquals("es", pref.getLanguage());
        // Polled rather than asserted once: the time panel label is compared with the Spanish
        // resource until it matches.
        waitUntil("Spanish time panel", () -> text(spanishHome, R.id.txtTime).equals(spanish(R.string.time_choose_new_cr)));
        ChooseLanguageActivity spanishSettings = settingsFrom(spanishHome);
        assertEquals(spanish(R.string.setting), text(spanishSettings, R.id.title_text));
        // Without this, the equality above would pass even if both locales held the same text, so
        // nothing would prove the screen changed language.
        assertNotEquals(app.getString(R.string.setting), spanish(R.string.setting));

        // Reverse switch: after the first change, rdSpan must now be the preselected button.
        HomeStaffActivity englishHome = choose(spanishSettings, R.id.rdSpan, R.id.rdEng);
        assertEquals("en", pref.getLanguage());
        assertEquals(app.getString(R.string.setting), text(settingsFrom(englishHome), R.id.title_text));
    }

    /** In the language dialog: checks the preselected language, picks another, continues; returns the Home it opens. */
    private HomeStaffActivity choose(ChooseLanguageActivity settings, int current, int wanted) {
        click(settings, R.id.lnSelect);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectLanguageDialog);
        assertTrue(((RadioButton) dialog.findViewById(current)).isChecked());
        ((RadioButton) dialog.findViewById(wanted)).setChecked(true);
        dialog.findViewById(R.id.continue_button).performClick();
        // Continuing must finish the settings screen; the new Home is then taken from the intent
        // that screen started.
        assertTrue(settings.isFinishing());
        return startHome(waitForNext(settings, HomeStaffActivity.class));
    }

    /** The settings screen Home opened (from its menu, or by itself after a change). */
    private static ChooseLanguageActivity settingsFrom(HomeStaffActivity home) {
        // Built from the intent Home actually started, so the screen gets whatever extras Home put
        // in it; setup() runs it through create, start and resume.
        return Robolectric.buildActivity(ChooseLanguageActivity.class, waitForNext(home, ChooseLanguageActivity.class)).setup().get();
    }

    private String spanish(int id) {
        // The configuration is copied before the locale changes, so the app's own resources keep
        // their language and only the derived context below resolves ids in Spanish.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(new Locale("es"));
        return app.createConfigurationContext(config).getString(id);
    }
}
