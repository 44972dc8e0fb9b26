/*
 * Lists polls and opens a tapped one in a web view. Every load goes through getPolls, which gives
 * GetPollsUseCase a filter built from the value of getImei and state "0", runs the work on the io
 * scheduler and delivers results on the main thread. Loads start on resume, from the retry button,
 * on pull-to-refresh and on any "NOTIFICATION_FILTER" broadcast. A non-empty result is stored in
 * the application's global data and handed to a new PollsAdapter. An empty or failed result shows
 * the no-polls message instead.
 */
package com.renvatro.android.smartpanicsNG.features.polls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.utils.RecyclerviewMargin;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollEntity;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.features.polls.usecase.GetPollsUseCase;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class PollsActivity extends RenvaTroActivity {

    private static final String TAG = PollsActivity.class.getSimpleName();

    /**
     * Created once in onCreate and reused for every load; filters are set right before each
     * execute.
     */
    private GetPollsUseCase getPollsUseCase;

    private View mLayLoading;
    private View mLayRetry;
    private AppCompatButton btnRetry;
    private PollsAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView mPollsList;
    private TextView tvNoPollsAlert;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Any broadcast on "NOTIFICATION_FILTER" reloads the list with the full-screen loading view.
     */
    private final BroadcastReceiver newPollReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            getPolls(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Work runs on the io scheduler and callbacks arrive on the main thread, so the observer
        // in getPolls can touch views directly.
        getPollsUseCase = new GetPollsUseCase(Schedulers.io(), AndroidSchedulers.mainThread());

        // Builds the views here so they exist before onResume triggers the first load.
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getPolls(false);
        // Not exported, so only broadcasts sent from inside this app trigger a reload.
        ContextCompat.registerReceiver(this, newPollReceiver, new IntentFilter("NOTIFICATION_FILTER"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(newPollReceiver);
    }

    @Override
    protected void findAndInitViews() {
        setContentView(R.layout.activity_polls);

        mLayLoading = findViewById(R.id.layout_loading);
        mLayRetry = findViewById(R.id.layout_retry);
        btnRetry = (AppCompatButton) findViewById(R.id.btn_retry);

        mPollsList = (RecyclerView) findViewById(R.id.listPolls);
        tvNoPollsAlert = (TextView)findViewById(R.id.tvNoPolls);

        // SwipeRefreshLayout
        mSwipeRefreshLayout = findViewById(R.id.swipeContainer);

        // use a linear layout manager
        mPollsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        // 8dp converted to pixels: a display density of 2.0 gives 16 px, and the int cast drops
        // fractions, so 1.5 gives 12.
        int marginInPx = (int)(8 * RenvaTroApplication.getAppContext().getDisplayDensity());
        RecyclerviewMargin decoration = new RecyclerviewMargin(marginInPx, 1);
        mPollsList.addItemDecoration(decoration);
        mPollsList.setLayoutManager(layoutManager);

        // Both overlays start hidden; getPolls decides which one to show.
        mLayRetry.setVisibility(View.GONE);
        mLayLoading.setVisibility(View.GONE);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPolls(false);
            }
        });

        // set on refresh listener
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Swipe loads skip the loading overlay because the refresh spinner already
                        // shows progress.
                        getPolls(true);
                    }
                }
        );
    }

    /**
     * isFromSwipe decides which indicator a load ends: the swipe spinner or the loading overlay.
     * Retry is hidden first so each attempt starts with it out of view.
     */
    private void getPolls(final boolean isFromSwipe) {
        hideRetry();
        if (!isFromSwipe) {
            showLoading();
        }

        // Restricts the request to entries matching the value from getImei and state "0".
        HashMap<String, String> filters = new HashMap<>();
        filters.put("enr_eprcuser", RenvaTroApplication.getAppGlobalData().getImei());
        filters.put("enr_estado", "0");

        getPollsUseCase.setFilters(filters);
        getPollsUseCase.execute(new DisposableObserver<PollsEntity>() {
            @Override
            public void onNext(PollsEntity pollsEntity) {
                // A total below 1 counts as empty: the list is hidden and retry is offered. The
                // overlay or spinner is ended later in onComplete.
                if (pollsEntity.getTotal() < 1) {
                    tvNoPollsAlert.setVisibility(View.VISIBLE);
                    mPollsList.setVisibility(View.GONE);
                    showRetry();
                } else {
                    // The result is stored globally before the list is built from the stored
                    // value.
                    RenvaTroApplication.getAppGlobalData().setPollsEntity(pollsEntity);
                    populateList(RenvaTroApplication.getAppGlobalData().getPollsEntity());
                }
            }

            @Override
            public void onError(Throwable e) {
                // In RxJava onError ends the stream without onComplete, so each branch ends its
                // own indicator here. A failed swipe does not offer retry.
                if (!isFromSwipe) {
                    hideLoading();
                    tvNoPollsAlert.setVisibility(View.VISIBLE);
                    mPollsList.setVisibility(View.GONE);
                    showRetry();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    tvNoPollsAlert.setVisibility(View.VISIBLE);
                    mPollsList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                if (isFromSwipe) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    hideLoading();
                }
            }
        });
    }

    private void populateList(final PollsEntity pollsEntity) {
        // Each successful load builds a new adapter, replacing the previous one and its click
        // listener.
        mAdapter = new PollsAdapter(pollsEntity.getPolls());
        mAdapter.setOnPollsSelected(new OnPollsSelected() {
            @Override
            public void onSelect(int position, View itemView) {
                // Indexes the same list the adapter was built from; a tap made while the list is
                // changing reports no position and is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                PollEntity poll = pollsEntity.getPolls().get(position);
                // Appends the poll key, the value from getImei and the OAuth token to the base URL
                // as query parameters; String.format inserts them without URL encoding.
                String url = NetworkUtilities.getBaseUrl() +
                        String.format("/handler/EncuestaHTML?Id=%s&imei=%s&oauth_token=%s", poll.getEnrEncIdKey(),
                                RenvaTroApplication.getAppGlobalData().getImei(), AppParams.OAUTH_TOKEN);
                // log the url without the token
                Log.d(TAG, "url: " + url.substring(0, url.indexOf("&oauth_token=")));
                Intent intent = new Intent(PollsActivity.this, ShowWebViewActivity.class);
                // The "from_activity" and "EXTRA_URL" extra keys are what this screen passes to
                // ShowWebViewActivity.
                intent.putExtra("from_activity", "act_polls");
                intent.putExtra("EXTRA_URL", url);
                startActivity(intent);
            }
        });

        mPollsList.setAdapter(mAdapter);
        mPollsList.setVisibility(View.VISIBLE);
    }

    void hideRetry() {
        mLayRetry.setVisibility(View.GONE);
    }

    void showRetry() {
        mLayRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the no-polls message, so a message left by an earlier empty result does not show
     * under the overlay.
     */
    public void showLoading() {
        mLayLoading.setVisibility(View.VISIBLE);
        tvNoPollsAlert.setVisibility(View.GONE);
    }

    public void hideLoading() {
        mLayLoading.setVisibility(View.GONE);
    }
}
