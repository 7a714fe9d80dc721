/*
 * A profile panel that inflates view_profile into itself and fills it from the user stored in
 * AppPreferences: name, dni, avatar and the installed version name. The auth button is shown only
 * to chiefs, and request management to chiefs or authorized users. Taps either start an activity
 * directly or, for logout and symptom declaration, go to the ProfileViewListener, which must be
 * set through setProfileViewListener before those buttons are tapped. updateProfile reloads the
 * stored user and redraws everything.
 */
package com.seltevo.portal.activity.home.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.auth.ListAuthStaffActivity;
import com.seltevo.portal.activity.cr.ListMyCRActivity;
import com.seltevo.portal.activity.cr.ListStaffCRActivity;
import com.seltevo.portal.activity.user.ChooseLanguageActivity;
import com.seltevo.portal.activity.user.EditProfileActivity;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.AppPreferences;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.view.CircleImageView;
import com.bumptech.glide.Glide;

public class ProfileView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;

    private AppPreferences pref;
    private User user;
    private CircleImageView avatarImage;
    private TextView nameText, dniText, versionText;
    private ImageView imgSetting;

    private Button myRequestButton, authButton, logoutButton;
    private Button requestManagementButton, symptomDeclarationButton;
    private ProfileViewListener profileViewListener;
    private LinearLayout infoLayout;

    /**
     * Both constructors run initView, so the panel works the same whether it is created in code or
     * from XML.
     */
    public ProfileView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * The layout is inflated with this as its parent, so its views become children of the panel.
     * initData runs last because it needs the views found here.
     */
    private void initView() {
        LayoutInflater service = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = service.inflate(R.layout.view_profile, this);
        avatarImage = view.findViewById(R.id.avatar_image);
        nameText = view.findViewById(R.id.name_text);
        dniText = view.findViewById(R.id.dni_text);
        versionText = view.findViewById(R.id.version_text);
        imgSetting = view.findViewById(R.id.imgSetting);
        imgSetting.setOnClickListener(this);
        myRequestButton = view.findViewById(R.id.my_request_button);
        myRequestButton.setOnClickListener(this);
        requestManagementButton = view.findViewById(R.id.request_management_button);
        requestManagementButton.setOnClickListener(this);
        logoutButton = view.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(this);
        infoLayout = view.findViewById(R.id.info_layout);
        infoLayout.setOnClickListener(this);
        authButton = view.findViewById(R.id.auth_button);
        authButton.setOnClickListener(this);
        symptomDeclarationButton = view.findViewById(R.id.symptom_declaration_button);
        symptomDeclarationButton.setOnClickListener(this);

        // This lambda replaces the listener set on imgSetting above, so taps on settings open the
        // language chooser and never reach onClick.
        imgSetting.setOnClickListener(view1 -> {
            Intent intent = ChooseLanguageActivity.newIntent(mContext);
            mContext.startActivity(intent);

        });

        initData();
    }

    @Override
    public void onClick(View view) {
        // intent is declared in the info_layout case and reused by the later cases, since all
        // switch cases share one scope.
        switch (view.getId()) {
            case R.id.info_layout:
                Intent intent = EditProfileActivity.newIntent(mContext);
                mContext.startActivity(intent);
                break;
            case R.id.my_request_button: {
                intent = new Intent(mContext, ListMyCRActivity.class);
                mContext.startActivity(intent);
            }
            break;
            case R.id.request_management_button: {
                intent = new Intent(mContext, ListStaffCRActivity.class);
                mContext.startActivity(intent);
            }
            break;
            // Logout and symptom declaration are passed to the listener; nothing is set there
            // until setProfileViewListener is called.
            case R.id.logout_button:
                profileViewListener.onLogout();
                break;
            case R.id.symptom_declaration_button:
                profileViewListener.onCheckSymptomDeclaration();
                break;
            case R.id.auth_button: {
                intent = new Intent(mContext, ListAuthStaffActivity.class);
                mContext.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Creates a fresh AppPreferences each call and reads the user from it. Glide shows the default
     * avatar image until the avatar URI has loaded.
     */
    private void initData() {
        pref = new AppPreferences(mContext);
        user = pref.getUser();

        nameText.setText(user.getEmployeeName());
        dniText.setText(mContext.getString(R.string.dni_number, user.getDni()));

        Glide.with(mContext).load(Uri.parse(user.getAvatar()))
                .placeholder(R.drawable.img_avatar_default).into(avatarImage);
        setVersionApp();

        // Visibility is set in both branches, so calling this again after a role change updates
        // both buttons correctly.
        if (user.isChief()) {
            authButton.setVisibility(VISIBLE);
        } else {
            authButton.setVisibility(GONE);
        }

        if (user.isChief() || user.isAuthorized()) {
            requestManagementButton.setVisibility(VISIBLE);
        } else {
            requestManagementButton.setVisibility(GONE);
        }
    }

    /**
     * Any failure to read the package info shows "1.0.0" instead.
     */
    private void setVersionApp() {
        String version;
        try {
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.e("Get version error: " + e.getMessage());
            version = "1.0.0";
        }
        versionText.setText(getResources().getString(R.string.version, version));
    }

    /**
     * Call this after the stored user changes, for example after an edit, to refresh the text, the
     * avatar and which buttons are visible.
     */
    public void updateProfile() {
        user = pref.getUser();
        initData();
    }

    public void setProfileViewListener(ProfileViewListener profileViewListener) {
        this.profileViewListener = profileViewListener;
    }

    public interface ProfileViewListener {
        void onLogout();

        void onCheckSymptomDeclaration();
    }
}
