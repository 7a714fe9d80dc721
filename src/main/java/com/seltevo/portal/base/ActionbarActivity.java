/*
 * Base for screens with a CustomActionBar. A subclass must call initActionBar after its layout is
 * set, because initActionBar looks up R.id.actionbar and registers this activity as its listener.
 * Every other helper here uses that reference, so none may run before initActionBar. The back
 * button finishes the activity, and the right button does nothing unless a subclass overrides it.
 */
package com.seltevo.portal.base;

import android.os.Bundle;

import com.seltevo.portal.R;
import com.seltevo.portal.view.CustomActionBar;

public class ActionbarActivity extends BaseActivity implements CustomActionBar.CustomActionBarListener {
    protected CustomActionBar customActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    private void setTitleActionBar(String title) {
        customActionBar.setTitleText(title);
    }

    private void setTitleActionBar(int id) {
        customActionBar.setTitleText(id);
    }
    protected void initActionBar(String title) {
        customActionBar = findViewById(R.id.actionbar);
        customActionBar.setCustomActionBarListener(this);
        setTitleActionBar(title);
    }
    /**
     * Resolves the string resource and goes through the String version.
     */
    protected void initActionBar(int title) {
        initActionBar(getString(title));
    }

    protected void setBackgroundResource(int resId) {
        customActionBar.setBackgroundDrawable(resId);
    }
    protected void showRightButton() {
        customActionBar.showRightButton();
    }

    protected void hideLeftButton() {
        customActionBar.hideLeftButton();
    }

}
