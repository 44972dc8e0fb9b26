/*
 * Lets the user pick one event type and one range option, then returns those choices to the
 * calling activity as result extras. Each group behaves as single-choice: its click listener
 * deselects the previous option and selects the new one. The filter button refuses to continue
 * until both groups have a selection. setFilter then maps the chosen option ids to alert, type,
 * limit and date values, with -1 or "" meaning unset, and sets RESULT_OK before finishing.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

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

public class FiltroEventosCuentaActivity extends RenvaTroActivity {

    static final String TAG = "FiltroEventosCuentaActivity";

    public static final String FILTER_NAME = "FILTER_NAME";
    public static final String FILTER_ALERT = "FILTER_ALERT";
    public static final String FILTER_LIMIT = "FILTER_LIMIT";
    public static final String FILTER_TYPE = "FILTER_TYPE";
    public static final String FILTER_DATE_FROM = "FILTER_DATE_FROM";
    public static final String FILTER_DATE_TO = "FILTER_DATE_TO";

    /**
     * Option ids are passed into each FilterOption and read back through getFilterId, so the
     * values must stay distinct for the switches in setFilter.
     */
    private final int OPTION_TODOS = 1;
    private final int OPTION_EMERGENCIA = 2;
    private final int OPTION_NO_EMERGENCIA = 3;

    private final int OPTION_APERTURAS = 4;
    private final int OPTION_CIERRES = 5;
    private final int OPTION_APERTURAS_Y_CIERRES = 6;

    private final int OPTION_20_EVENTOS = 10;
    private final int OPTION_100_EVENTOS = 7;
    private final int OPTION_1_MONTH = 8;
    private final int OPTION_ENTRE_FECHAS = 9;

    LinearLayout typeLayout, dateLayout;

    FilterOption typeSelected, dateSelected;

    List<FilterOption> typeList, dateList;

    AppCompatButton filterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtro_eventos_cuenta);
        Log.d(TAG, "onCreate");
        setBackgroundImage();
        // This must run after setContentView, because it looks up views from that layout.
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        typeLayout = (LinearLayout) findViewById(R.id.layout_type);
        dateLayout = (LinearLayout) findViewById(R.id.layout_date);
        filterButton = findViewById(R.id.button_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both groups start with nothing selected, so the user must choose in each before
                // a result can be built.
                if ((typeSelected == null) || (dateSelected == null)) {
                    Toast.makeText(FiltroEventosCuentaActivity.this, R.string.filter_incomplete_android, Toast.LENGTH_LONG).show();
                } else {
                    setFilter(typeSelected, dateSelected);
                }
            }
        });

        typeList = new ArrayList<>();
        dateList = new ArrayList<>();

        // Clicking the already selected option does nothing. Otherwise the old choice is cleared
        // first, which keeps at most one type option selected. The date listener below works the
        // same way.
        View.OnClickListener typeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterOption op = (FilterOption)v;
                if (typeSelected != op) {
                    if (typeSelected != null) {
                        typeSelected.setSelected(false);
                    }
                    typeSelected = op;
                    typeSelected.setSelected(true);
                }
            }
        };

        View.OnClickListener dateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterOption op = (FilterOption)v;
                if (dateSelected != op) {
                    if (dateSelected != null) {
                        dateSelected.setSelected(false);
                    }
                    dateSelected = op;
                    dateSelected.setSelected(true);
                }
            }
        };

        FilterOption op = new FilterOption(this, getString(R.string.all), OPTION_TODOS);
        typeList.add(op);
        typeLayout.addView(op);

        op = new FilterOption(this, getString(R.string.emergency), OPTION_EMERGENCIA);
        typeList.add(op);
        typeLayout.addView(op);

        op = new FilterOption(this, getString(R.string.non_emergency), OPTION_NO_EMERGENCIA);
        typeList.add(op);
        typeLayout.addView(op);

        op = new FilterOption(this, getString(R.string.events_20_android), OPTION_20_EVENTOS);
        dateList.add(op);
        dateLayout.addView(op);

        op = new FilterOption(this, getString(R.string.events_100), OPTION_100_EVENTOS);
        dateList.add(op);
        dateLayout.addView(op);

        op = new FilterOption(this, getString(R.string.month_up_today), OPTION_1_MONTH);
        dateList.add(op);
        dateLayout.addView(op);

        // The range option is a FilterOptionDate so that it can collect its own start and end
        // dates. setFilter casts back to this class when it sees OPTION_ENTRE_FECHAS.
        FilterOptionDate opd = new FilterOptionDate(this, getString(R.string.between_dates), OPTION_ENTRE_FECHAS);
        dateList.add(opd);
        dateLayout.addView(opd);

        for (FilterOption filterOption : typeList) {
            filterOption.setOnClickListener(typeListener);
        }

        for (FilterOption filterOption : dateList) {
            filterOption.setOnClickListener(dateListener);
        }

    }

    private void setFilter(FilterOption typeFilter, FilterOption dateFilter) {
        // The defaults stand for no restriction. For example, OPTION_TODOS matches no case, so
        // alert stays -1 and type stays "".
        int alert = -1;
        String type = "";
        switch (typeFilter.getFilterId()) {
            case OPTION_EMERGENCIA:
                alert = 1;
                break;
            case OPTION_NO_EMERGENCIA:
                alert = 0;
                break;
            case OPTION_APERTURAS_Y_CIERRES:
                type = "1,2";
                break;
            case OPTION_APERTURAS:
                type = "1";
                break;
            case OPTION_CIERRES:
                type = "2";
                break;
        }

        // Each date option sets either a limit or a from/to range in epoch milliseconds, and the
        // other values stay -1.
        int limit = -1;
        long dateFrom = -1, dateTo = -1;
        switch (dateFilter.getFilterId()) {
            case OPTION_20_EVENTOS:
                limit = 20;
                break;
            case OPTION_100_EVENTOS:
                limit = 100;
                break;
            case OPTION_1_MONTH:
                // The range runs from now back to the first day of the current month at 00:00:00.
                // For example, picking this at 14:30 on the 15th gives a start of the 1st at
                // midnight, local time.
                Calendar calendar = Calendar.getInstance();
                dateTo = calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                dateFrom = calendar.getTimeInMillis();
                break;
            case OPTION_ENTRE_FECHAS:
                FilterOptionDate date = (FilterOptionDate)dateFilter;
                dateFrom = date.getDateFrom();
                dateTo = date.getDateTo();
                long hoy = new Date().getTime();
                // The range is rejected if either date is unset (-1), if it is reversed, or if it
                // ends after now. The method returns without finishing, so the screen stays open
                // for correction.
                if ((dateFrom == -1) || (dateTo == -1) || (dateTo < dateFrom) || (dateTo > hoy)) {
                    Toast.makeText(this, R.string.range_invalid_android, Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }

        Intent returnIntent = new Intent();

        // For a range, the label uses the dd-MM-yyyy format in the device time zone and reads as
        // "type title, from - to". Other options use the two option titles.
        if (dateFilter.getFilterId() == OPTION_ENTRE_FECHAS) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String text = sdf.format(new Date(dateFrom)) + " - " + sdf.format(new Date(dateTo));
            returnIntent.putExtra(FILTER_NAME, typeFilter.getTitle() + ", " + text);
        } else {
            returnIntent.putExtra(FILTER_NAME, typeFilter.getTitle() + ", " + dateFilter.getTitle());
        }
        // Every extra is always written, even when it is unset, so the caller can read alert and
        // limit as int, type as String, and the dates as long.
        returnIntent.putExtra(FILTER_ALERT, alert);
        returnIntent.putExtra(FILTER_LIMIT, limit);
        returnIntent.putExtra(FILTER_TYPE, type);
        returnIntent.putExtra(FILTER_DATE_FROM, dateFrom);
        returnIntent.putExtra(FILTER_DATE_TO, dateTo);
        // The result must be set before finish so that the caller receives it along with
        // RESULT_OK.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
