/*
 * A fullscreen dialog that offers English or Spanish, preselecting whichever language is stored in
 * the preferences. Pressing continue applies the chosen locale, saves it, calls the listener and
 * closes the dialog. The listener is called without a null check, so it must not be null.
 */
package com.seltevo.portal.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;

import com.seltevo.portal.R;
import com.seltevo.portal.entity.LanguageManager;
import com.seltevo.portal.utils.AppPreferences;

public class SelectLanguageDialog extends Dialog {

    private final AppPreferences pref;
    private Button continueLanguage;
    private RadioButton rdEnglish;
    private RadioButton rdSpanish;
    private final SelectLanguageDialogListener listener;

    public SelectLanguageDialog(Context context, SelectLanguageDialogListener listener) {
        super(context, R.style.DialogFullscreen);
        this.listener = listener;
        pref = new AppPreferences(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_language);

        rdEnglish = findViewById(R.id.rdEng);
        rdSpanish = findViewById(R.id.rdSpan);
        continueLanguage = findViewById(R.id.continue_button);

        // Read once when the dialog is created; the click handler compares against this captured
        // value.
        String language = LanguageManager.getCurrentLanguage(pref);
        rdEnglish.setChecked("en".equals(language));
        rdSpanish.setChecked("es".equals(language));
        continueLanguage.setOnClickListener(v -> {
            if (rdEnglish.isChecked()) {
                // A new locale is set here only when the choice differs from the language read at
                // creation.
                if (!"en".equals(language))
                    LanguageManager.setNewLocale(getContext(), "en");
            } else if (rdSpanish.isChecked()) {
                if (!"es".equals(language))
                    LanguageManager.setNewLocale(getContext(), "es");
            }
            // Anything other than English being checked stores "es", so if neither button is
            // checked, Spanish is saved.
            pref.setLanguage(rdEnglish.isChecked() ? "en" : "es");
            //notify change language
            LanguageManager.setNewLocale(getContext(), pref.getLanguage());
            // The listener runs before dismiss, while the dialog is still showing.
            listener.onConfirm();
            dismiss();
        });
    }

    public interface SelectLanguageDialogListener {
        void onConfirm();
    }
}
