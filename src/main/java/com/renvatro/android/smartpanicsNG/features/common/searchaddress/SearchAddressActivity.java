/*
 * Lets the user type an address and shows matching place suggestions from the Places autocomplete
 * web service in a list. When a row is tapped, it fetches that place's details and returns the
 * geometry as JSON to the calling activity. Input that contains a space is queried at once. Other
 * input waits for a two-second pause through mHandler and mFilterTask. The list click handler
 * indexes mAutoCompleteResult, filled by the last successful suggestion request, to find the place
 * id.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.AutoCompleteResult;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.PlaceDetailResult;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.Predictions;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;

import java.net.URLEncoder;
import java.util.Formatter;
import java.util.Locale;

public class SearchAddressActivity extends MyBaseActivity {

    private static final String TAG = SearchAddressActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller receives the chosen place's geometry as Gson JSON.
     */
    public static final String GEOMETRY="GEOMETRY";

    private AppCompatEditText mInputAddress;
    private ListView mPredictionsList;

    /**
     * Latest text from the watcher, read by mFilterTask when the delay ends.
     */
    private String mCurrentSearch;
    /**
     * Query whose suggestions were last shown. It is set only after a successful parse, so a
     * failed search can be retried with the same text.
     */
    private String mOldSearch;

    private HttpGetRequest mAutoCompleteRequest;
    private HttpGetRequest mPlaceDetailRequest;

    /**
     * Bound to the looper of the thread that creates the activity, and used only to delay and
     * reschedule mFilterTask.
     */
    private final Handler mHandler = new Handler();

    /**
     * Latest parsed suggestions. Its prediction order matches the list rows, so a click position
     * maps to a place id.
     */
    private AutoCompleteResult mAutoCompleteResult;

    /**
     * Runs after the pause: it cancels any pending suggestion request and sends a new one only if
     * the text differs from the shown query. For example, if results for "Main" are shown and the
     * field is edited back to "Main", nothing is sent.
     */
    Runnable mFilterTask = new Runnable() {
        public void run() {
            if (mAutoCompleteRequest != null) {
                mAutoCompleteRequest.cancel();
            }
            if (!mCurrentSearch.equals(mOldSearch)) {
                getAutoCompleteData(mCurrentSearch);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_address);
        Log.d(TAG, "onCreate");
        // With an empty start value, a delayed run on an empty field sends no request until some
        // search has been shown.
        mOldSearch="";
        findAndInitViews();
        setBackgroundImage();
    }

    protected void findAndInitViews() {
        mPredictionsList = (ListView) findViewById(R.id.listPredictions);
        mInputAddress = (AppCompatEditText) findViewById(R.id.inputAddress);

        mPredictionsList.setDividerHeight(1);
        mPredictionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // An earlier detail request is cancelled before the tapped row's request starts.
                // Any exception, such as no parsed result yet, is caught and the tap is ignored.
                try {
                    if (mPlaceDetailRequest != null) {
                        mPlaceDetailRequest.cancel();
                    }
                    getPlaceDetailData(((Predictions) mAutoCompleteResult.getPredictions().get(i)).getPlaceId());
                } catch (Exception e) {

                }
            }
        });

        mInputAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mCurrentSearch = editable.toString();
                // Text with a space queries immediately and leaves any pending delayed task in
                // place. Other text restarts the two-second timer, so typing "abc" quickly sends
                // one request 2000 ms after the last key.
                if(mCurrentSearch.contains(" ")){
                    Log.i("SearchAddress", mCurrentSearch);
                    getAutoCompleteData(mCurrentSearch);
                }else{
                    // Debounce: search only after typing pauses
                    mHandler.removeCallbacks(mFilterTask);
                    mHandler.postDelayed(mFilterTask, 2000);
                }

            }
        });
    }

    /**
     * Builds the autocomplete URL from the URL-encoded text, the configured API key and the
     * current language code, then starts an HttpGetRequest. If building the URL throws, no request
     * is made.
     */
    private void getAutoCompleteData(final String text) {
        StringBuilder sb = new StringBuilder();

        try {
            Formatter formatter = new Formatter(sb, Locale.US);
            // The URL is an argument to "%s", so a % inside it is not treated as a format code.
            // URLEncoder turns the space in "Main St" into "+".
            formatter.format("%s", "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="
                    .concat(URLEncoder.encode(text, "UTF-8"))
                    .concat("&key=" + RenvaTroApplication.getAppConfigData().getGoogleKey() + "&language=")
                    .concat(RenvaTroApplication.getAppContext().getLanguage().getCode()));
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // Kept in a field so that mFilterTask can cancel it.
        mAutoCompleteRequest = new HttpGetRequest(sb.toString(), null, new HttpRequestListener() {

            @Override
            public void onRequestFinished(boolean success, String responseString) {
                if (success) {
                    try {
                        mAutoCompleteResult = new Gson().fromJson(responseString, AutoCompleteResult.class);
                        mOldSearch = text;
                        // A new adapter replaces the list each time, keeping the rows aligned with
                        // mAutoCompleteResult.
                        PredictionsAdapter adapter = new PredictionsAdapter(SearchAddressActivity.this, mAutoCompleteResult.getPredictions());
                        mPredictionsList.setAdapter(adapter);
                    } catch (Exception e) {
                        Log.e("SearchAddress", e.getMessage());
                    }
                } else {
                    // On failure only a toast is shown, and the previous suggestions stay in the
                    // list.
                    Toast.makeText(SearchAddressActivity.this, R.string.connection_error_android, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgressUpdated(int i) {
            }

        });
        mAutoCompleteRequest.execute();
    }

    private void getPlaceDetailData(String placeId) {
        // The indicator is hidden by the listener when the request finishes, whether or not it
        // succeeded.
        showLoading();
        StringBuilder sb = new StringBuilder();
        try {
            Formatter formatter = new Formatter(sb, Locale.US);
            formatter.format("https://maps.googleapis.com/maps/api/place/details/json?placeid="
                    .concat(placeId)
                    .concat("&key=" + RenvaTroApplication.getAppConfigData().getGoogleKey()));
        } catch (Exception ex) {
            return;
        }

        mPlaceDetailRequest = new HttpGetRequest(sb.toString(), null, new HttpRequestListener() {

            @Override
            public void onRequestFinished(boolean success, String responseString) {
                hideLoading();
                if (success) {
                    try {
                        PlaceDetailResult placeDetailResult = new Gson().fromJson(responseString, PlaceDetailResult.class);
                        Intent intent = new Intent();
                        // Only the geometry is returned, serialized again to JSON so it fits in a
                        // String extra.
                        intent.putExtra(GEOMETRY, new Gson().toJson(placeDetailResult.getResult().getGeometry()));
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    } catch (Exception e) {
                        // On a failed request or a parse error, the activity stays open with no
                        // result set.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressUpdated(int i) {
            }
        });
        mPlaceDetailRequest.execute();
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED and no geometry.
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }




}
