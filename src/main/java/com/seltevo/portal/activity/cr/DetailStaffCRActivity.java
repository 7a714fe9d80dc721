/*
 * Shows one CR passed in under CR_KEY: its details in a list built by StaffCRDetailAdapter, its
 * certificate image, and approve and reject buttons that appear only while the status is NEW.
 * Approving posts the CR id with the approved status to the server and broadcasts the reply as
 * EDIT_CR_ACTION. Rejecting opens ReasonRejectCRActivity and waits for a REJECT_CR_ACTION
 * broadcast. Either path changes mCR, then reruns initData and passes mCR to the adapter so the
 * buttons and rows match the new status.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.adpater.StaffCRDetailAdapter;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.enums.CRStatus;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailStaffCRActivity extends ActionbarActivity {
    /**
     * Assigned by DetailStaffCRActivity$$ViewBinder during ButterKnife.bind in onCreate;
     * package-private so that binder can set them.
     */
    RecyclerView recyclerView;
    LinearLayout actionLayout;
    ImageView crImage;

    /**
     * The CR on screen; read once from the intent, then changed in place by the approve reply and
     * the reject broadcast.
     */
    private CR mCR;
    private StaffCRDetailAdapter staffCRDetailAdapter;

    /**
     * These three are called by the view binder's click listeners for the reject button, approve
     * button and certificate image.
     */
    void onRejectClick() {
        rejectRequest();
    }

    void onApproveClick() {
        approveRequest();
    }

    void onImageClick() {
        displayDialogImage();
    }

    /**
     * Copies only the status and reject reason from the broadcast CR into mCR. initData then
     * decides again whether the buttons show, and the adapter gets the updated CR.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("REJECT_CR_ACTION".equals(action)) {
                CR cr = intent.getParcelableExtra("CR_KEY");
                mCR.setStatus(cr.getStatus());
                mCR.setRejectReason(cr.getRejectReason());
                initData();
                staffCRDetailAdapter.updateCR(mCR);
                showToast(R.string.reject_cr_successful);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The same CR_KEY is used for the extra sent to ReasonRejectCRActivity and for the
            // broadcasts.
            mCR = bundle.getParcelable("CR_KEY");
        }

        setContentView(R.layout.activity_staff_cr_detail);
        // Binding must follow setContentView so the ids can be found, and precede the init
        // methods, which use the bound views.
        ButterKnife.bind(this);
        // The title starts as a generic string and takes the name of the first cached CR type with
        // a matching id. For example, a CR with type id 3 gets type 3's name, or keeps the default
        // if no cached type has id 3.
        String title = getString(R.string.request_detail);
        List<CRType> listCRType = pref.getListCRType();
        for (CRType ct : listCRType) {
            if (mCR.getCrTypeID() == ct.getCrTypeID()) {
                title = ct.getName();
                break;
            }
        }

        initActionBar(title);
        initRecyclerView();
        initData();
        setDisplayImage();

        // Registered as not exported, so broadcasts from other apps do not reach it; it is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("REJECT_CR_ACTION");
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void initData() {
        // The action buttons show only for a NEW CR; any other status hides them.
        if (mCR.getStatus() != CRStatus.NEW.toInt()) {
            actionLayout.setVisibility(View.GONE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets mCR here and learns of later changes through updateCR.
        staffCRDetailAdapter = new StaffCRDetailAdapter(this, mCR);
        recyclerView.setAdapter(staffCRDetailAdapter);
    }

    /**
     * The rejection result comes back through the REJECT_CR_ACTION receiver, not through an
     * activity result.
     */
    private void rejectRequest() {
        Intent intent = new Intent(this, ReasonRejectCRActivity.class);
        intent.putExtra("CR_KEY", mCR);
        startActivity(intent);
    }

    private void approveRequest() {
        showWaitProgress(this);
        // The body is a JSON object with a crID key and a status key holding CRStatus.APPROVED's
        // int value.
        Map<String, Object> params = new ArrayMap<>();
        params.put("crID", mCR.getCrID());
        params.put("status", CRStatus.APPROVED.toInt());
        JSONObject paramObject = new JSONObject(params);
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, paramObject.toString());
        apiInterface.confirmCR(body).enqueue(new Callback<CR>() {
            @Override
            public void onResponse(Call<CR> call, Response<CR> response) {
                hideWaitProgress();
                // Only the exact success code counts. A success with an empty body shows the
                // no-response dialog and leaves mCR unchanged.
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        showNoResponseServerDialog();
                    } else {
                        CR cr = response.body();
                        // The server's CR is broadcast as EDIT_CR_ACTION for other screens.
                        // Locally, mCR is not replaced; only its status is set to approved.
                        Intent intent = new Intent("EDIT_CR_ACTION");
                        intent.putExtra("CR_KEY", cr);
                        sendBroadcast(intent);
                        mCR.setStatus(CRStatus.APPROVED.toInt());
                        initData();
                        staffCRDetailAdapter.updateCR(mCR);
                        showToast(R.string.approve_cr_successful);
                    }
                } else {
                    Logger.e(DetailStaffCRActivity.this, "Confirm CR error");
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CR> call, Throwable t) {
                // A network or conversion failure is logged and reported with the throwable; mCR
                // is not changed.
                Logger.e(DetailStaffCRActivity.this, "Error confirm CR: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    private void setDisplayImage() {
        // With no certificate the image view is hidden. Otherwise Glide loads the certificate
        // value as its model, scaled to fit inside the view.
        if (Utils.isEmpty(mCR.getCertificate())) {
            crImage.setVisibility(View.GONE);
        } else {
            crImage.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(mCR.getCertificate())
                    .fitCenter()
                    .into(crImage);
        }
    }

    /**
     * Builds a new full-screen dialog on every image tap and shows the same certificate in a
     * PhotoView, which supports zooming.
     */
    private void displayDialogImage() {
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        dialog.setContentView(R.layout.dialog_view_full_image);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        PhotoView imageView = dialog.findViewById(R.id.image_view);
        ImageView closeImage = dialog.findViewById(R.id.close_image);

        Glide.with(this)
                .load(mCR.getCertificate())
                .fitCenter()
                .into(imageView);

        // The close icon only dismisses the dialog; nothing is kept for reuse.
        closeImage.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }
}
