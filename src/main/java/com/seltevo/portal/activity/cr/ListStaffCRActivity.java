/*
 * Shows a paged list of staff change requests, loaded from the server page by page into one
 * adapter-backed list. The first load and each pull-to-refresh call getData, which resets to page
 * 0 and asks getStaffCRList for a page. Reaching the end of the scroll view asks for the next
 * page, and mLoading keeps a second scroll-end request from starting while one is in flight. Each
 * reply goes through refreshData, which shows the list or an empty message, and through
 * finishGetData, which reopens paging. A broadcast receiver registered in onCreate and removed in
 * onDestroy updates an item's status and reject reason in place when another screen edits or
 * rejects it.
 */
package com.seltevo.portal.activity.cr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.adpater.StaffCRAdapter;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.response.ListCRResponse;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.listener.ScrollViewListener;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListStaffCRActivity extends ActionbarActivity {

  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.scroll_view) ObservableScrollView scrollView;
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.empty_text) TextView emptyText;

  private boolean mLoading;
  /**
   * listCR is shared by reference with the adapter, so it is changed in place and never
   * reassigned, and every change must be followed by a notify call.
   */
  private ArrayList<CR> listCR = new ArrayList<>();
  private StaffCRAdapter staffCRAdapter;
  /**
   * Index of the next page to request; it advances only when a page comes back with items.
   */
  private int pageIndex = 0;
  /**
   * The page request in flight, cancelled by a refresh so its late reply is not appended.
   */
  private Call<ListCRResponse> pageCall;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list_staff_cr);
    ButterKnife.bind(this);

    initActionBar(R.string.request_management);

    scrollView.setScrollViewListener(scrollListener);

    swipeRefreshLayout.setColorSchemeResources(R.color.color_swipe_refresh);
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        getData();
      }
    });

    // The adapter must exist before getData runs, since getData notifies it right after clearing
    // the list.
    initRecyclerView();
    showWaitProgress(this);
    getData();

    // register broadcast receiver update view
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("EDIT_CR_ACTION");
    intentFilter.addAction("REJECT_CR_ACTION");
    registerReceiver(broadcastReceiver, intentFilter);
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // unregister broadcast receiver
    unregisterReceiver(broadcastReceiver);
  }

  /**
   * Restarts paging from page 0. The adapter is notified right after clearing, so the RecyclerView
   * holds no positions for removed items while the request runs. A page still loading is cancelled
   * first, and mLoading keeps scroll-end events from requesting another page meanwhile.
   */
  private void getData() {
    if (pageCall != null) pageCall.cancel();
    mLoading = true;
    pageIndex = 0;
    listCR.clear();
    staffCRAdapter.notifyDataSetChanged();
    getStaffCRList();
  }

  private void initRecyclerView() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(linearLayoutManager);

    staffCRAdapter = new StaffCRAdapter(this, listCR);
    recyclerView.setAdapter(staffCRAdapter);
  }

  private ScrollViewListener scrollListener = new ScrollViewListener() {
    @Override public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
      // While mLoading is true a scroll-end event is dropped, so repeated events at the bottom do
      // not queue duplicate requests for the same page.
      if (!mLoading) {
        mLoading = true;
        getStaffCRList();
      }
    }
  };

  private void getStaffCRList() {
    pageCall = apiInterface.getListStaffCR(pageIndex);
    pageCall.enqueue(new Callback<ListCRResponse>() {
      @Override public void onResponse(Call<ListCRResponse> call, Response<ListCRResponse> response) {
        hideWaitProgress();
        String errorMessage = "";
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          if (response.body() == null) {
            refreshData(getString(R.string.did_not_response_server));
            finishGetData();
            return;
          }

          List<CR> list = response.body().getListCR();
          // An empty page leaves pageIndex as it is, so the next scroll to the end asks for that
          // same page again. For example, with pages 0 and 1 loaded and page 2 empty, pageIndex
          // stays 2.
          if (list.size() > 0) {
            listCR.addAll(list);
            pageIndex++;
          }
        } else {
          try {
            // On a non-success code the error body becomes the message. refreshData compares it
            // with the token error strings, and the message is shown only when the list is empty.
            errorMessage = response.errorBody() == null ? getString(R.string.did_not_response_server) : response.errorBody().string();
          } catch (Exception ex) {
            errorMessage = getString(R.string.msg_error_exception);
          }
        }

        refreshData(errorMessage);
        finishGetData();
      }

      @Override public void onFailure(Call<ListCRResponse> call, Throwable t) {
        // A page cancelled by a refresh: the refresh's own reply finishes the load.
        if (call.isCanceled()) return;
        Logger.e(ListStaffCRActivity.this, "Error getMyCRList: " + t.getMessage());
        finishGetData();
        refreshData(getString(R.string.msg_error_exception));
        hideWaitProgress();
      }
    });
  }

  private void finishGetData() {
    mLoading = false;
    swipeRefreshLayout.setRefreshing(false);
  }

  private void refreshData(String errorMessage) {
    // An invalid or missing token hands control to invalidTokenConfirm and leaves the list views
    // as they are.
    if ("TOKEN_INVALID".equals(errorMessage) || "CAN_NOT_FIND_TOKEN".equals(errorMessage)) {
      invalidTokenConfirm();
      return;
    }

    if (listCR.size() > 0) {
      emptyText.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      staffCRAdapter.notifyDataSetChanged();
    } else {
      emptyData(errorMessage);
    }
  }

  private void emptyData(String errorMessage) {
    emptyText.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);

    emptyText.setText(errorMessage);
  }

  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("EDIT_CR_ACTION".equals(action) || "REJECT_CR_ACTION".equals(action)) {
        CR cr = intent.getParcelableExtra("CR_KEY");
        // Only the first item with a matching crID is updated, and the list is not reloaded from
        // the server.
        for(CR item : listCR){
          if(item.getCrID() == cr.getCrID()){
            item.setStatus(cr.getStatus());
            item.setRejectReason(cr.getRejectReason());
            break;
          }
        }

        refreshData("");
      }
    }
  };
}
