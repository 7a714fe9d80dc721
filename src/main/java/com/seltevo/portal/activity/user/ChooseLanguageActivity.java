/*
 * Shows a settings screen with one row that opens a language selection dialog. The activity is
 * itself the dialog's listener. When the user confirms a language, it reopens the staff home
 * screen with a change-language extra and closes itself.
 */
package com.seltevo.portal.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.view.SelectLanguageDialog;

public class ChooseLanguageActivity extends ActionbarActivity implements SelectLanguageDialog.SelectLanguageDialogListener {

    RelativeLayout lnSelect;

    public static Intent newIntent(Context context) {
        return new Intent(context, ChooseLanguageActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        // Binding has to follow setContentView so that lnSelect can be found before the click
        // listener below uses it.
        ButterKnife.bind(this);

        initActionBar(R.string.setting);

        lnSelect.setOnClickListener((v) -> {
            showDialogChooseLanguage();
        });
    }

    private void showDialogChooseLanguage(){
        SelectLanguageDialog selectLanguageDialog = new SelectLanguageDialog(ChooseLanguageActivity.this, ChooseLanguageActivity.this);
        selectLanguageDialog.show();
    }


    //----------- SelectLanguageDialogListener//-------------
    @Override
    public void onConfirm() {
        Intent intent = new Intent(ChooseLanguageActivity.this, HomeStaffActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The home screen receives this flag as the string "1", not as a boolean.
        intent.putExtra("ACTION_CHANGE_LANGUAGE", "1");
        startActivity(intent);
        // finish removes this screen, so pressing back from the home screen does not return here.
        finish();
    }
}
