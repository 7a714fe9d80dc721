/*
 * Shows a paged list of staff with their authorizations, loading pages from the server one at a
 * time. getData restarts at page 0 for the first load and for each pull-to-refresh, and the scroll
 * listener asks for the next page near the end of the list. Both go through getAuthStaffList,
 * whose callback appends rows and advances pageIndex, calls refreshData to switch between the list
 * and the empty message, and then calls finishGetData to release mLoading. listStaff is shared
 * with the adapter, so it is changed in place and each change is followed by a notify call. A
 * broadcast of an edited authorization updates the matching row.
 */
package com.seltevo.portal.activity.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.adpater.AuthStaffAdapter;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.response.ListAuthResponse;
import com.seltevo.portal.entity.Auth;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListAuthStaffActivity extends ActionbarActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    TextView emptyText;

    private AuthStaffAdapter authStaffAdapter;
    /**
     * The adapter reads this same list object, so it is cleared and refilled but never replaced.
     */
    private ArrayList<User> listStaff = new ArrayList<>();
    /**
     * The page number to ask for next; it moves up only when a page returns at least one row.
     */
    private int pageIndex = 0;
    /**
     * Keeps page loads, scroll-triggered or refresh, to one request at a time; finishGetData
     * clears it.
     */
    private boolean mLoading;
    /**
     * The page request in flight, cancelled by a refresh so its late reply is not appended.
     */
    private Call<ListAuthResponse> pageCall;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first staff member whose employee ID matches gets the new authorization; with no
            // match the list is unchanged but is still redrawn.
            if ("EDIT_AUTH_ACTION".equals(action)) {
                Auth auth = intent.getParcelableExtra("AUTH_KEY");
                for (User user : listStaff) {
                    if (user.getEmployeeID() == auth.getEmployeeID()) {
                        user.setAuthorization(auth);
                        break;
                    }
                }
                authStaffAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_auth_staff);

        // Binding must come before the swipe listener and recycler setup below, because they use
        // the bound views.
        ButterKnife.bind(this);
        initActionBar(R.string.authorization_staff);

        swipeRefreshLayout.setColorSchemeResources(R.color.color_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this::getData);

        initRecyclerView();
        // The wait dialog covers the first load; the response callback hides it, and a
        // pull-to-refresh shows the swipe spinner instead.
        showWaitProgress(this);
        getData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("EDIT_AUTH_ACTION");
        // The receiver is not exported, so other apps cannot deliver to it; onDestroy removes it
        // again.
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Starts again from page 0 and clears the rows before the request, so old rows are not shown
     * while it loads. A page still loading is cancelled first.
     */
    private void getData() {
        if (pageCall != null) pageCall.cancel();
        mLoading = true;
        pageIndex = 0;
        listStaff.clear();
        authStaffAdapter.notifyDataSetChanged();
        getAuthStaffList();
    }

    private void initRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        authStaffAdapter = new AuthStaffAdapter(this, listStaff);
        recyclerView.setAdapter(authStaffAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the user scrolls down to the end of the list
                if (dy > 0) {
                    int totalItemCount = llm.getItemCount();
                    // This is the position just past the last visible row. With the first visible
                    // row at 15 and 5 rows on screen it is 20, so a list of 20 rows triggers the
                    // next page.
                    int lastVisibleItem = llm.findFirstVisibleItemPosition() + llm.getChildCount();
                    if (!mLoading && lastVisibleItem >= totalItemCount) {
                        // mLoading is set before the request so that further scroll events do not
                        // ask for the same page again.
                        mLoading = true;
                        getAuthStaffList();
                    }
                }
            }
        });
    }

    private void getAuthStaffList() {
        pageCall = apiInterface.getListAuth(pageIndex);
        pageCall.enqueue(new Callback<ListAuthResponse>() {
            @Override
            public void onResponse(Call<ListAuthResponse> call, Response<ListAuthResponse> response) {
                hideWaitProgress();
                String errorMsg = "";
                // Any code other than the success code goes to the else branch. There the error
                // body text becomes the message that is shown or checked for a token error.
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        refreshData(getString(R.string.did_not_response_server));
                        finishGetData();
                        return;
                    }

                    List<User> list = response.body().getListStaff();
                    // An empty page adds nothing and leaves pageIndex unchanged, so a later scroll
                    // to the end asks for the same page again.
                    if (list.size() > 0) {
                        listStaff.addAll(list);
                        pageIndex++;
                    }

                } else {
                    try {
                        errorMsg = response.errorBody() == null ? getString(R.string.did_not_response_server) : response.errorBody().string();
                    } catch (Exception e) {
                        errorMsg = getString(R.string.msg_error_exception);
                    }
                }

                // Success and error both end here: the list or the message is shown, then mLoading
                // is cleared and the swipe spinner is stopped.
                refreshData(errorMsg);
                finishGetData();
            }

            @Override
            public void onFailure(Call<ListAuthResponse> call, Throwable t) {
                // A page cancelled by a refresh: the refresh's own reply finishes the load.
                if (call.isCanceled()) return;
                Logger.e(ListAuthStaffActivity.this, "Error getStaffList: " + t.getMessage());
                finishGetData();
                // The failure message appears only when no rows are loaded yet. A failed later
                // page leaves the loaded rows on screen.
                refreshData(getString(R.string.msg_error_exception));
                hideWaitProgress();
            }
        });
    }

    private void finishGetData() {
        mLoading = false;
        // Stops the pull-to-refresh spinner in every outcome, including loads started by
        // scrolling, when no spinner was showing.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void refreshData(String errorMsg) {
        // When the server returns either of these two error texts, the token prompt is shown and
        // the list views are left as they are.
        if ("TOKEN_INVALID".equals(errorMsg) || "CAN_NOT_FIND_TOKEN".equals(errorMsg)) {
            invalidTokenConfirm();
            return;
        }
        // When rows are present, no error message is shown and the rows already loaded stay
        // visible.
        if (listStaff.size() > 0) {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            authStaffAdapter.notifyDataSetChanged();
        } else {
            emptyData(errorMsg);
        }
    }

    private void emptyData(String errorMsg) {
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyText.setText(errorMsg);
    }
}
