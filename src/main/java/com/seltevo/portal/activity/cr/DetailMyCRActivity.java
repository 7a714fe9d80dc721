/*
 * Shows one change request with its details list, its certificate image and, while the request is
 * still new, edit and delete actions. onCreate reads the request from an extra and keeps it in
 * mCR, which the adapter, the image and the delete call all read. Edit opens CreateCRActivity in
 * edit mode, and the edited request comes back by broadcast and replaces mCR. Delete asks for
 * confirmation, sends the request back with the deleted status, broadcasts the server's copy and
 * closes the screen.
 */
package com.seltevo.portal.activity.cr;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.adpater.CRDetailAdapter;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.enums.CRStatus;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.Utils;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailMyCRActivity extends ActionbarActivity {

    RecyclerView recyclerView;
    LinearLayout actionLayout;
    ImageView myCRImage;

    private CRDetailAdapter myCRDetailAdapter;
    private CR mCR;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("EDIT_CR_ACTION".equals(action)) {
                // The broadcast carries the whole edited request. It replaces mCR, so later edit,
                // delete and image taps use the new values.
                mCR = intent.getParcelableExtra("CR_KEY");
                myCRDetailAdapter.updateCR(mCR);
                setDisplayImage();
                showToast(R.string.edit_cr_successful);
            }
        }
    };

    void onEditClick() {
        editRequest();
    }

    void onDeleteClick() {
        deleteRequest();
    }

    void onImageClick() {
        displayDialogImage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCR = bundle.getParcelable("CR_KEY");
        }
        setContentView(R.layout.activity_my_cr_detail);
        // Binding must follow setContentView, because it looks the views up in that layout. It
        // must also come before initView and the other setup that use those views.
        ButterKnife.bind(this);

        String title = getString(R.string.request_detail);
        // The title is the name of the first cached request type whose ID matches; otherwise it
        // stays the generic detail title.
        for (CRType crType : pref.getListCRType()) {
            if (mCR.getCrTypeID() == crType.getCrTypeID()) {
                title = crType.getName();
                break;
            }
        }
        initActionBar(title);

        initView();
        initRecyclerView();
        setDisplayImage();
        IntentFilter filter = new IntentFilter();
        filter.addAction("EDIT_CR_ACTION");
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void initView() {
        // Edit and delete are offered only for a request still in the new status; any other status
        // hides them.
        if (mCR.getStatus() == CRStatus.NEW.toInt()) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        myCRDetailAdapter = new CRDetailAdapter(this, mCR);
        recyclerView.setAdapter(myCRDetailAdapter);
    }

    private void editRequest() {
        Intent intent = new Intent(this, CreateCRActivity.class);
        intent.putExtra("CR_KEY", mCR);
        // This screen learns of the edit only through the EDIT_CR_ACTION broadcast it registered
        // for in onCreate.
        intent.putExtra("IS_EDIT_KEY", true);
        startActivity(intent);
    }

    private void deleteRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // The dialog is dismissed before the request starts; the neutral button only closes
            // it.
            deleteCR();
        });
        builder.setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setMessage(R.string.delete_request_confirm);
        builder.create().show();
    }

    private void deleteCR() {
        showWaitProgress(this);
        // The delete goes through the edit endpoint: all current fields are sent again with the
        // status set to deleted.
        Map<String, Object> jsonParams = new ArrayMap<>();
        jsonParams.put("crID", mCR.getCrID());
        jsonParams.put("crTypeID", mCR.getCrTypeID());
        // Times are sent in seconds
        jsonParams.put("fromDateTime", mCR.getFromDateTime() / 1000L);
        // Integer division truncates, so 90,999 ms becomes 90 s.
        jsonParams.put("toDateTime", mCR.getToDateTime() / 1000L);
        jsonParams.put("reason", mCR.getReason());
        jsonParams.put("status", CRStatus.DELETED.toInt());

        // The map is turned into JSON object text and sent with the client's declared content
        // type.
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, (new JSONObject(jsonParams)).toString());

        apiInterface.editCR(body).enqueue(new Callback<CR>() {
            @Override
            public void onResponse(Call<CR> call, Response<CR> response) {
                hideWaitProgress();
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    // A success code with no body shows a dialog and leaves the screen open.
                    if (response.body() == null) {
                        showNoResponseServerDialog();
                        return;
                    }
                    CR crDeleted = response.body();
                    // The server's copy of the request is broadcast as DELETE_CR_ACTION before the
                    // screen closes.
                    Intent intent = new Intent("DELETE_CR_ACTION");
                    intent.putExtra("CR_KEY", crDeleted);
                    sendBroadcast(intent);
                    finish();
                } else {
                    Logger.e(DetailMyCRActivity.this, "Delete CR error");
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CR> call, Throwable t) {
                Logger.e(DetailMyCRActivity.this, "Error Delete CR: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    private void setDisplayImage() {
        // With no certificate the image stays hidden, so it cannot be tapped to open the full
        // view.
        if (Utils.isEmpty(mCR.getCertificate())) {
            myCRImage.setVisibility(View.GONE);
        } else {
            myCRImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(mCR.getCertificate()).into(myCRImage);
        }
    }

    private void displayDialogImage() {
        // Opens a full-screen dialog that shows the certificate in a zoomable PhotoView, and
        // fitCenter scales the image to fit without cropping.
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        dialog.setContentView(R.layout.dialog_view_full_image);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Stretches the dialog window to the full screen width and height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        PhotoView imageView = dialog.findViewById(R.id.image_view);
        ImageView closeImage = dialog.findViewById(R.id.close_image);
        Glide.with(this)
                .load(mCR.getCertificate())
                .fitCenter()
                .into(imageView);
        closeImage.setOnClickListener(v -> dialog.dismiss());
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
}
