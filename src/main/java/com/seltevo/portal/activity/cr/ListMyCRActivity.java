/*
 * Lists CRs from getListMyCR one page at a time, appending each page to listCR, which the adapter
 * displays. onCreate and pull-to-refresh go through getData, which starts again from page 0.
 * Reaching the end of the scroll view requests the next page, and mLoading keeps requests from
 * overlapping. CREATE, EDIT and DELETE_CR_ACTION broadcasts change listCR in place. Every reply
 * ends in refreshData, which either prompts about an invalid token, shows the rows, or shows the
 * empty text with the message.
 */
package com.seltevo.portal.activity.cr;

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
import com.seltevo.portal.adpater.MyCRAdapter;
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

public class ListMyCRActivity extends ActionbarActivity {
    /**
     * Assigned by ListMyCRActivity$$ViewBinder during ButterKnife.bind in onCreate.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    ObservableScrollView scrollView;
    RecyclerView recyclerView;
    TextView emptyText;

    private MyCRAdapter myCRAdapter;
    /**
     * Handed to MyCRAdapter once in initRecyclerView and afterwards only changed in place, never
     * replaced; each change is shown through notifyDataSetChanged.
     */
    private ArrayList<CR> listCR = new ArrayList<>();
    /**
     * Index of the next page to fetch. It advances only when a page returns rows, so after an
     * empty page the same index is requested again on the next scroll end.
     */
    private int pageIndex = 0;
    private boolean mLoading;
    /**
     * The page request in flight, cancelled by a refresh so its late reply is not appended.
     */
    private Call<ListCRResponse> pageCall;

    /**
     * The mLoading guard stops overlapping page requests, a refresh's included. finishGetData
     * clears it on both success and failure.
     */
    private ScrollViewListener scrollListener = new ScrollViewListener() {
        @Override
        public void onScrollEnded(ObservableScrollView observableScrollView, int x, int y, int oldX, int oldY) {
            if (!mLoading) {
                mLoading = true;
                getMyCRList();
            }

        }
    };

    /**
     * CREATE inserts the new CR at the top. EDIT copies reason, dates and certificate onto the row
     * with the same id, and DELETE copies its status. A CR that is not among the loaded rows is
     * left out by EDIT and DELETE. Every action then redraws through refreshData with an empty
     * message.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CREATE_CR_ACTION".equals(action)) {
                CR cr = intent.getParcelableExtra("CR_KEY");
                listCR.add(0, cr);
                showToast(R.string.create_cr_successful);
            } else if ("EDIT_CR_ACTION".equals(action)) {
                CR cr = intent.getParcelableExtra("CR_KEY");
                for (CR c : listCR) {
                    if (c.getCrID() == cr.getCrID()) {
                        c.setReason(cr.getReason());
                        c.setFromDateTime(cr.getFromDateTime());
                        c.setToDateTime(cr.getToDateTime());
                        c.setCertificate(cr.getCertificate());
                        break;
                    }
                }
            } else if ("DELETE_CR_ACTION".equals(action)) {
                CR cr = intent.getParcelableExtra("CR_KEY");
                for (CR c : listCR) {
                    if (c.getCrID() == cr.getCrID()) {
                        c.setStatus(cr.getStatus());
                        break;
                    }
                }
                showToast(R.string.delete_cr_successful);
            }
            refreshData("");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_my_cr);
        ButterKnife.bind(this);
        initActionBar(R.string.my_request);
        // The right action bar button opens CreateCRActivity through onRightClick.
        showRightButton();

        scrollView.setScrollViewListener(scrollListener);

        swipeRefreshLayout.setColorSchemeResources(R.color.color_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        initRecyclerView();

        // Only the first load shows the blocking progress; refreshes use the swipe spinner
        // instead.
        showWaitProgress(this);
        getData();

        IntentFilter filter = new IntentFilter();
        filter.addAction("CREATE_CR_ACTION");
        filter.addAction("EDIT_CR_ACTION");
        filter.addAction("DELETE_CR_ACTION");

        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent(this, CreateCRActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Resets to page 0, then clears and notifies before fetching, so no stale rows are shown while
     * loading. A page still loading is cancelled first.
     */
    private void getData() {
        if (pageCall != null) pageCall.cancel();
        // For example, with pages 0 to 2 loaded, pageIndex is 3. After this step it is 0 and the
        // list is empty, so the reply refills from the first page.
        mLoading = true;
        pageIndex = 0;
        listCR.clear();
        myCRAdapter.notifyDataSetChanged();
        getMyCRList();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        myCRAdapter = new MyCRAdapter(this, listCR);
        recyclerView.setAdapter(myCRAdapter);
    }

    private void getMyCRList() {
        // pageCall is replaced on each request, so a refresh cancels only the most recent page
        // request.
        pageCall = apiInterface.getListMyCR(pageIndex);
        pageCall.enqueue(new Callback<ListCRResponse>() {
            @Override
            public void onResponse(Call<ListCRResponse> call, Response<ListCRResponse> response) {
                hideWaitProgress();
                // msg stays empty on success and holds error text otherwise; refreshData shows it
                // only when the list is empty.
                String msg = "";
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        msg = getString(R.string.did_not_response_server);
                    } else {
                        List<CR> listResult = response.body().getListCR();
                        // An empty page adds nothing and leaves pageIndex unchanged.
                        if (listResult.size() > 0) {
                            listCR.addAll(listResult);
                            pageIndex += 1;
                        }
                    }

                } else {
                    try {
                        if (response.errorBody() == null) {
                            msg = getString(R.string.did_not_response_server);
                        } else {
                            msg = response.errorBody().string();
                        }

                    } catch (Exception e) {
                        // Reading the error body can throw, in which case the generic exception
                        // message is used.
                        msg = getString(R.string.msg_error_exception);
                    }
                }

                refreshData(msg);
                finishGetData();
            }

            @Override
            public void onFailure(Call<ListCRResponse> call, Throwable t) {
                // A page cancelled by a refresh: the refresh's own reply finishes the load.
                if (call.isCanceled()) return;
                // Only a real failure gets here, not a cancellation. The guard and spinner are
                // cleared, and the error text shows if the list is empty.
                Logger.e(ListMyCRActivity.this, "Error getMyCRList: " + t.getMessage());
                finishGetData();
                refreshData(getString(R.string.msg_error_exception));
                hideWaitProgress();
            }
        });
    }

    /**
     * Clears the overlap guard and stops the pull-to-refresh spinner, whether a scroll end or a
     * refresh started the load.
     */
    private void finishGetData() {
        mLoading = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    private void refreshData(String msg) {
        // The token strings are compared with the whole message, so they match only when the
        // server's error body is exactly one of them.
        if ("TOKEN_INVALID".equals(msg) || "CAN_NOT_FIND_TOKEN".equals(msg)) {
            invalidTokenConfirm();
        } else {
            if (listCR.size() > 0) {
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                myCRAdapter.notifyDataSetChanged();
            } else {
                emptyData(msg);
            }
        }
    }

    /**
     * Hides the list and shows msg in its place; msg may be empty.
     */
    private void emptyData(String msg) {
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyText.setText(msg);
    }
}
