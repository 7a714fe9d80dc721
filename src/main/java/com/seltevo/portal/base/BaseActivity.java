/*
 * Common base for screens. It creates the preferences and the API interface for subclasses, gives
 * every context the locale from LanguageManager, and adds a slide animation to each activity
 * launch. It offers one progress dialog and one alert dialog at a time, held in static fields
 * shared by all activities; each show first closes the current one. It maps server error bodies
 * and failures to alert dialogs. A token error shows a confirmation that clears the login state
 * and restarts at LoginActivity.
 */
package com.seltevo.portal.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.user.LoginActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.data.APIInterface;
import com.seltevo.portal.entity.LanguageManager;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.AppPreferences;
import com.seltevo.portal.utils.Utils;

import java.net.ConnectException;

import okhttp3.ResponseBody;

public class BaseActivity extends AppCompatActivity {
    protected APIInterface apiInterface;
    protected AppPreferences pref;
    /**
     * Static, so showing the dialog from any activity replaces the one from another activity.
     */
    private static ProgressDialog waitProgress;
    private static AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new AppPreferences(this);
        // Rebuilt on each onCreate so subclasses can call the API from then on.
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
    }

    @Override
    protected void onDestroy() {
        // A progress dialog this screen still shows goes with it, so the static field keeps no
        // destroyed screen and no later hide cancels a stale dialog.
        if (waitProgress != null && waitProgress.getOwnerActivity() == this) {
            hideWaitProgress();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Runs after every launch made through this method, including the one in
        // moveToLoginScreen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Display progress dialog wake user wait
     *
     * @param context
     */
    public void showWaitProgress(Context context) {
        showWaitProgress(context, getString(R.string.wait));
    }

    /**
     * Display progress dialog wake user wait
     *
     * @param context
     * @param message
     */
    public void showWaitProgress(Context context, String message) {
        // Closes any earlier progress dialog first, so the static field never loses track of one
        // still on screen.
        hideWaitProgress();
        waitProgress = new ProgressDialog(context);
        waitProgress.setMessage(message);
        // Not cancelable, so only hideWaitProgress removes it.
        waitProgress.setCancelable(false);
        // Recorded so onDestroy can tell whether this activity shows the dialog.
        waitProgress.setOwnerActivity(this);
        waitProgress.show();
    }

    /**
     * End progress dialog display
     */
    public void hideWaitProgress() {
        if (waitProgress != null) {
            waitProgress.cancel();
            waitProgress = null;
        }
    }

    /**
     * Display dialog notification simple
     *
     * @param message
     */
    public void showAlertDialog(String message) {
        hideAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Display dialog notification simple
     * @param message
     */
    public void showAlertDialog(int message) {
        showAlertDialog(getResources().getString(message));
    }

    /**
     * Display dialog notification simple
     *
     * @param title
     * @param message
     */
    protected void showAlertDialog(String title, String message) {
        hideAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Title is uppercased and wrapped in a font tag to colour it; a null title would throw
        // here.
        builder.setTitle(Html.fromHtml("<font color='#C72F2F'>" + title.toUpperCase() + "</font>"));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Calls the given listener when OK is pressed. The dialog stays cancelable, unlike the String
     * overload below.
     */
    public void showAlertDialog(int message, DialogInterface.OnClickListener onClickListener) {
        hideAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, onClickListener);
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void showAlertDialog(String message, DialogInterface.OnClickListener onClickListener) {
        hideAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Labelled with R.string.update and not cancelable, so the user can leave only through
        // this button.
        builder.setPositiveButton(R.string.update,onClickListener);
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Display dialog notification simple
     *
     * @param title
     * @param message
     */
    protected void showAlertDialog(int title, int message) {
        showAlertDialog(getString(title), getString(message));
    }

    public void showAlertDialog(String message, String textCancel, String textOk, DialogInterface.OnClickListener onClickListenerNegative, DialogInterface.OnClickListener onClickListenerPositive) {
        hideAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // The negative button is added only for a non-null, non-empty label; for example, "" gives
        // a single-button dialog.
        if (textCancel!=null && !textCancel.isEmpty())
            builder.setNegativeButton(textCancel, onClickListenerNegative);
        builder.setPositiveButton(textOk, onClickListenerPositive);
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * End alert dialog display
     */
    protected void hideAlertDialog() {

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Display a message on the screen
     *
     * @param resId message resource id
     */
    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Display a message on the screen
     *
     * @param message
     */
    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Display keyboard
     *
     * @param editText
     */
    protected void showKeyboard(final EditText editText) {
        editText.requestFocus();
        // Asks for the keyboard 200 ms after requesting focus instead of at once.
        editText.postDelayed(() -> {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(editText, 0);
        }, 200);
    }

    /**
     * Hide Keyboard
     */
    protected void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view, a fresh View is used so getWindowToken has an object to call.
        if (view == null) {
            view = new View(this);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Display error message returned from the server
     *
     * @param body
     */
    protected void showResponseBodyErrorDialog(ResponseBody body) {
        try {
            // Reading the body can fail. Any exception, including a null body, falls back to the
            // generic error dialog.
            showResponseBodyErrorDialog(body.string());
        } catch (Exception e) {
            showAlertDialog(R.string.msg_error_title, R.string.msg_error_exception);
        }
    }

    /**
     * Display message error to user
     *
     * @param message
     */
    protected void showResponseBodyErrorDialog(String message) {
        // An empty message per Utils.isEmpty gets the generic error text.
        if (Utils.isEmpty(message)) {
            showAlertDialog(R.string.msg_error_title, R.string.msg_error_exception);
        } else if ("TOKEN_INVALID".equals(message) || "CAN_NOT_FIND_TOKEN".equals(message)) {
            invalidTokenConfirm();
        } else {
            showAlertDialog(getString(R.string.msg_error_title), message);
        }
    }

    /**
     * Display message server does not respond
     */
    protected void showNoResponseServerDialog() {
        showAlertDialog(R.string.msg_error_title, R.string.did_not_response_server);
    }

    /**
     * Display error message
     */
    private void showErrorOccurredDialog() {
        showAlertDialog(R.string.msg_error_title, R.string.msg_error_exception);
    }

    /**
     * Display error message cannot connect network
     */
    private void showConnectExceptionDialog() {
        showAlertDialog(R.string.msg_error_title, R.string.msg_error_network);
    }

    /**
     * Display error message
     * @param t
     */
    protected void showExceptionDialog(Throwable t) {
        // Only ConnectException gets the network message; any other throwable gets the generic
        // one.
        if (t instanceof ConnectException) {
            showConnectExceptionDialog();
        } else {
            showErrorOccurredDialog();
        }
    }

    /**
     * Display message redirect login
     */
    protected void invalidTokenConfirm() {
        // Built with the androidx builder and not stored in alertDialog. So hideAlertDialog does
        // not close it, and a later alert does not replace it.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            moveToLoginScreen();
        });
        builder.setTitle(R.string.msg_error_title);
        builder.setMessage(R.string.token_invalid_confirm);
        builder.create().show();
    }

    protected void moveToLoginScreen() {
        // Login state is cleared before the login screen starts.
        resetData();
        Intent intent = LoginActivity.newIntent(this);
        // These flags clear the task so LoginActivity becomes its only screen, and back cannot
        // return to the old one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LanguageManager so every resource lookup uses the chosen
        // locale.
        super.attachBaseContext(LanguageManager.setLocale(newBase));
    }

    /**
     * Keeps only the saved user's dni and user type. Every other field goes back to a new User's
     * defaults.
     */
    private void resetData() {
        pref.saveHasLogin(false);
        User savedUser = pref.getUser();
        String dni = savedUser.getDni();
        int userType = savedUser.getUserType();
        User user = new User();
        user.setDni(dni);
        user.setUserType(userType);
        pref.saveUser(user);
    }
}
