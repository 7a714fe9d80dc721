/*
 * Shows the signed-in user's profile and lets them change the phone number and avatar. onCreate
 * fills the views from the stored user and the stored office list. Tapping the avatar offers
 * camera or gallery, and either result sets imageUri and shows a preview. Save validates the phone
 * and sends it alone, or together with the image as multipart when imageUri is set. On success it
 * updates and saves the stored user and sends an EDIT_PROFILE_ACTION broadcast. Camera use checks
 * permission first; if it has to ask, the camera opens from onRequestPermissionsResult.
 */
package com.seltevo.portal.activity.user;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.data.APIInterface;
import com.seltevo.portal.entity.Department;
import com.seltevo.portal.entity.Office;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.ImageUtils;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.Utils;
import com.seltevo.portal.view.CircleImageView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends ActionbarActivity {

    /**
     * These request codes tell the two image sources apart in onActivityResult; the permission
     * request is answered in a separate callback.
     */
    private static final int TAKE_PICTURE = 10;
    private static final int GALLERY = 11;
    private static final int CAMERA_REQUEST_CODE = 100;

    CircleImageView avatarImage;

    TextView nameText;

    TextView dniText;

    EditText phoneText;

    TextView departmentText;

    TextView positionText;
    TextView txtAddress;
    private User user;
    /**
     * Set only by a picked or captured image and cleared after a successful upload, so a non-null
     * value means a new avatar is waiting to be sent.
     */
    private Uri imageUri;

    public static Intent newIntent(Context context) {
        return new Intent(context, EditProfileActivity.class);
    }

    void onAvatarClick() {
        chooseImage();
    }

    void onSaveClick() {
        uploadToServer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = pref.getUser();

        setContentView(R.layout.activity_edit_profile);

        ButterKnife.bind(this);

        initActionBar(R.string.edit_profile);

        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TAKE_PICTURE:
                // The camera may return a thumbnail bitmap under the "data" extra or a URI
                // directly. A bitmap is turned into a URI so both paths end in imageUri. If
                // neither gives a URI, the current image stays.
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = null;
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        uri = data.getData();
                    } else {
                        Object object = bundle.get("data");
                        if (object instanceof Bitmap) {
                            Bitmap bitmap = (Bitmap) object;
                            uri = ImageUtils.getImageUri(this, bitmap);
                        }
                    }

                    if (uri != null) {
                        imageUri = uri;
                        setAvatarImage(uri);
                    }
                }
                break;
            case GALLERY:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        imageUri = data.getData();
                        setAvatarImage(imageUri);
                    }
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // An empty result array means the request was interrupted. Only an explicit grant
                // opens the camera, and a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    moveCamera();
                }
                break;
        }
    }

    private void initData() {
        nameText.setText(user.getEmployeeName());
        dniText.setText(getString(R.string.dni_number, user.getDni()));
        phoneText.setText(user.getPhone());
        txtAddress.setText(user.getAddress());

        // Looks through every office's departments for the user's department id. When none
        // matches, the id itself is shown, so id 7 is displayed as "7".
        List<Office> listOffice = pref.getListOffice();
        String deptName = "";
        for (Office office : listOffice) {
            List<Department> listDepartment = office.getListDepartment();
            for (Department department : listDepartment) {
                if (department.getDeptID() == user.getDeptID()) {
                    deptName = department.getDeptName();
                    break;
                }
            }
        }

        if (Utils.isEmpty(deptName)) {
            departmentText.setText(String.valueOf(user.getDeptID()));
        } else {
            departmentText.setText(deptName);
        }

        if (user.isChief()) {
            positionText.setText(R.string.manager);
        } else {
            positionText.setText(R.string.staff);
        }

        // Glide shows the default avatar drawable while the stored avatar loads.
        setAvatarImage(Uri.parse(user.getAvatar()));
    }

    private void setAvatarImage(Uri uri) {
        Glide.with(this).load(uri).placeholder(R.drawable.img_avatar_default).into(avatarImage);
    }

    private void chooseImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.choose_image_confirm)
                .setCancelable(true)
                .setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // If permission is missing, this call only requests it and returns false;
                        // once it is granted, the camera opens from onRequestPermissionsResult.
                        if (requestCameraPermission()) {
                            moveCamera();
                        }
                    }
                })
                .setNegativeButton(R.string.gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent photoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(photoPicker, GALLERY);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void moveCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(captureIntent, TAKE_PICTURE);
    }

    private boolean requestCameraPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        boolean granted = cameraPermission == PackageManager.PERMISSION_GRANTED;

        if (granted) {
            return true;
        }

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        return false;
    }

    private void uploadToServer() {
        if (!checkData()) {
            return;
        }

        showWaitProgress(this);

        final String phone = phoneText.getText().toString().trim();
        // The phone is trimmed here as in checkData, so the value sent is the value that passed
        // validation.
        RequestBody phoneBody = RequestBody.create(APIClient.CONTENT_TYPE, phone);

        MultipartBody.Part part = null;

        if (imageUri != null) {
            // The picked URI is turned into a file path so the image can be sent as a file part
            // named "avatar" under its own file name.
            File file = new File(Utils.getRealPathFromURI(this, imageUri));
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            part = MultipartBody.Part.createFormData("avatar", file.getName(), fileBody);
        }

        Call<User> call;
        // A request with an image uses the client from getClientNonJson and one without uses the
        // regular client. apiInterface is replaced either way, so later calls from this activity
        // use the client chosen last.
        if (part != null) {
            //non-json
            apiInterface = APIClient.getClientNonJson(this).create(APIInterface.class);
            call = apiInterface.updateProfile(part, phoneBody);
        } else {
            apiInterface = APIClient.getClient(this).create(APIInterface.class);
            call = apiInterface.updateProfile(phoneBody);
        }

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hideWaitProgress();

                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        showNoResponseServerDialog();
                        return;
                    }

                    // The phone is always copied from the response. The avatar is copied only when
                    // an image was sent, and clearing imageUri makes the next save send only the
                    // phone.
                    User tmpUser = response.body();
                    user.setPhone(tmpUser.getPhone());
                    if (imageUri != null) {
                        user.setAvatar(tmpUser.getAvatar());
                        imageUri = null;
                    }

                    pref.saveUser(user);
                    hideKeyboard();
                    showToast(R.string.update_profile_successful);
                    // Receivers registered for EDIT_PROFILE_ACTION learn that the profile changed,
                    // while this screen stays open.
                    Intent broadcastIntent=new Intent("EDIT_PROFILE_ACTION");
                    sendBroadcast(broadcastIntent);
                } else {
                    Logger.e(EditProfileActivity.this, "Update profile error");
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Logger.e(EditProfileActivity.this, "Error Update profile: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    /**
     * An empty phone and a badly formatted phone get separate messages, and both checks use the
     * trimmed text.
     */
    private boolean checkData() {
        String phone = phoneText.getText().toString().trim();

        if (Utils.isEmpty(phone)) {
            showAlertDialog(R.string.msg_error_phone_empty);
            return false;
        }

        if (!Utils.isPhone(phone)) {
            showAlertDialog(R.string.msg_error_phone_format);
            return false;
        }

        return true;
    }
}
