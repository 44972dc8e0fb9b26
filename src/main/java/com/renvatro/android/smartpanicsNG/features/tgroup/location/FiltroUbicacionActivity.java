/*
 * Shows a list of location-history filter choices and hands the chosen one back to the calling
 * activity as a result Intent. findAndInitViews adds seven FilterOption views to a layout, and one
 * shared click listener keeps a single selection in typeSelected. The filter button passes that
 * selection to setFilter, which turns it into a record limit and a millisecond time range, sets
 * RESULT_OK and finishes. For options with no time bound, setFilter leaves the date extras at -1.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.view.FilterOption;
import com.renvatro.android.smartpanicsNG.features.view.FilterOptionDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FiltroUbicacionActivity extends RenvaTroActivity {

    static final String TAG = "FiltroUbicacionActivity";

    /**
     * Each option carries one of these ids, and setFilter's switch matches on it, so the values
     * must stay distinct.
     */
    private final int  OPTION_LAST_LOCATION = 1;
    private final int  OPTION_LAST_30_LOCATIONS = 2;
    private final int  OPTION_LAST_10_MINUTES = 3;
    private final int  OPTION_LAST_HOUR = 4;
    private final int  OPTION_LAST_10_HOURS = 5;
    private final int  OPTION_LAST_DAY = 6;
    private final int  OPTION_ENTRE_FECHAS = 7;

    /**
     * Keys of the extras put on the result Intent.
     */
    public static final String FILTER_NAME = "FILTER_NAME";
    public static final String FILTER_LIMIT = "FILTER_LIMIT";
    public static final String FILTER_DATE_FROM = "FILTER_DATE_FROM";
    public static final String FILTER_DATE_TO = "FILTER_DATE_TO";



    LinearLayout typeLayout;
    AppCompatButton filterButton;

    List<FilterOption> typeList;
    /**
     * The highlighted option, which is null until the user taps one; the filter button does
     * nothing but show a toast while it is null.
     */
    FilterOption typeSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtro_ubicacion);
        Log.d(TAG, "onCreate");
        setBackgroundImage();

        // Runs after setContentView, because findViewById needs the layout to be inflated first.
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        typeLayout = (LinearLayout) findViewById(R.id.layout_type);

        filterButton = (AppCompatButton) findViewById(R.id.button_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(typeSelected!=null){
                    setFilter(typeSelected);
                }else{
                    Toast.makeText(FiltroUbicacionActivity.this, R.string.select_filter, Toast.LENGTH_LONG).show();
                }
            }
        });

        typeList = new ArrayList<>();

        View.OnClickListener typeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterOption option = (FilterOption) view;

                // Tapping the option that is already selected changes nothing, so a selection can
                // be switched but never cleared; the previous highlight is removed before the new
                // one is set, so only one option shows as selected.
                if(typeSelected!=option) {
                    if (typeSelected != null) {
                        typeSelected.setSelected(false);
                    }

                    typeSelected = option;
                    typeSelected.setSelected(true);
                }
            }
        };

        FilterOption option = new FilterOption(this, getString(R.string.last_location_android), OPTION_LAST_LOCATION);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.last_30_locations_android), OPTION_LAST_30_LOCATIONS);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.last_10_minutes_android), OPTION_LAST_10_MINUTES);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.last_hour_android), OPTION_LAST_HOUR);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.last_10_hours_android), OPTION_LAST_10_HOURS);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.last_day_android), OPTION_LAST_DAY);
        typeList.add(option);
        typeLayout.addView(option);

        // This option is a FilterOptionDate; setFilter casts to that type for OPTION_ENTRE_FECHAS,
        // so this id must stay paired with this class.
        option = new FilterOptionDate(this, getString(R.string.between_dates), OPTION_ENTRE_FECHAS);
        typeList.add(option);
        typeLayout.addView(option);


        // Every option gets the same listener, which tells them apart by the view passed to
        // onClick.
        for(FilterOption item: typeList){
            item.setOnClickListener(typeClickListener);
        }
    }


    private void setFilter(FilterOption filter){
        // The limit of 100 stays for all time-window options, and the -1 dates stay for the two
        // count options.
        int limit = 100;
        long dateFrom = -1;
        long dateTo = -1;
        Calendar calendar;

        switch (filter.getFilterId()){
            case OPTION_LAST_LOCATION:
                limit = 1;
                break;
            case OPTION_LAST_30_LOCATIONS:
                limit = 30;
                break;
            case OPTION_LAST_10_MINUTES:
                // Each time window ends now and starts by stepping the same calendar back; at
                // 14:05, for example, the ten-minute window runs from 13:55 to 14:05.
                calendar = Calendar.getInstance();
                dateTo = calendar.getTimeInMillis();
                calendar.add(Calendar.MINUTE, -10);
                dateFrom = calendar.getTimeInMillis();
                break;
            case OPTION_LAST_HOUR:
                calendar = Calendar.getInstance();
                dateTo = calendar.getTimeInMillis();
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                dateFrom = calendar.getTimeInMillis();
                break;
            case OPTION_LAST_10_HOURS:
                calendar = Calendar.getInstance();
                dateTo = calendar.getTimeInMillis();
                calendar.add(Calendar.HOUR_OF_DAY, -10);
                dateFrom = calendar.getTimeInMillis();
                break;
            case OPTION_LAST_DAY:
                calendar = Calendar.getInstance();
                dateTo = calendar.getTimeInMillis();
                // Calendar.DATE -1 goes back one calendar day to the same time of day.
                calendar.add(Calendar.DATE, -1);
                dateFrom = calendar.getTimeInMillis();
                break;
            case OPTION_ENTRE_FECHAS:
                dateFrom = ((FilterOptionDate) filter).getDateFrom();
                // Today's day, month and year are captured before the calendar is moved to the
                // chosen end date, so the two can be compared.
                int currentDay, currentMonth, currentYear;
                calendar = Calendar.getInstance();
                currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                currentMonth = calendar.get(Calendar.MONTH);
                currentYear = calendar.get(Calendar.YEAR);

                calendar.setTime(new Date(((FilterOptionDate) filter).getDateTo()));

                //SETEA LA HORA DE LA FECHA DE FIN EN 23:59 SI SON DIAS DIFERENTES
                if(currentDay != calendar.get(Calendar.DAY_OF_MONTH)
                        || currentMonth != calendar.get(Calendar.MONTH)
                        || currentYear != calendar.get(Calendar.YEAR)){
                    // When the end date is not today, the end is pushed to 23:59 of that day so
                    // the whole day is included; seconds and milliseconds keep whatever getDateTo
                    // held. An end of 00:00 on a past day becomes 23:59 of that day, while an end
                    // date of today keeps its picked time.
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    Log.i("DATE", "Es diferente dia");
                }else{
                    Log.i("DATE", "Es el mismo dia");
                }

                dateTo = calendar.getTime().getTime();

                // The range is rejected when a bound is -1, the end comes before the start, or the
                // end lies after now. Returning here sets no result, so the activity stays open
                // for another choice.
                if(dateFrom==-1 || dateTo==-1 || dateTo<dateFrom || dateTo > new Date().getTime()){
                    Toast.makeText(this, R.string.range_invalid_android, Toast.LENGTH_LONG).show();
                    return;
                }

                break;
        }

        Intent intent = new Intent();

        if(filter.getFilterId()==OPTION_ENTRE_FECHAS){
            // For a date range, the displayed name gets both bounds appended in day-month-year
            // hour:minute form, joined by " - ".
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
            String subtitleFilter = sdf.format(new Date(dateFrom)) + " - " + sdf.format(new Date(dateTo));
            intent.putExtra(FILTER_NAME, filter.getTitle()+", "+subtitleFilter);
        }else{
            intent.putExtra(FILTER_NAME, filter.getTitle());
        }

        intent.putExtra(FILTER_LIMIT, limit);
        intent.putExtra(FILTER_DATE_FROM, dateFrom);
        intent.putExtra(FILTER_DATE_TO, dateTo);
        // All four extras are always set, so the caller receives -1 for any bound that does not
        // apply.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
