/*
 * Draws a weekly schedule chart on a grid of 9 columns by 8 rows, with green bars filling each
 * schedule's time span. The first row holds hour labels every three hours, from 00:00 to 21:00,
 * and the first column holds the seven day names. The constructor turns each AwccHorario into a
 * HorarioHelper that keeps its opening and closing times as fractional hours. initializeView sets
 * rowHeight and the paints before any measure pass uses them. onDraw paints the background, then
 * the bars, then the grid and labels on top, and each step recomputes columnWidth from the canvas
 * width.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccHorario;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReporteGrafico extends View {

    /**
     * One label column plus eight three-hour columns, which together cover 24 hours.
     */
    private final int NUMBER_OF_COLUMNS = 9;
    /**
     * One header row plus one row per day of the week.
     */
    private final int NUMBER_OF_ROWS = 8;
    private List<HorarioHelper> horarios = new ArrayList<>();
    private Paint backPaint;
    private Paint barPaint;
    private Paint textPaint;
    /**
     * Height of a capital "A" at the label size, used to center each label's baseline vertically
     * in its row.
     */
    private int textHeight;
    private Paint verticalDivisionLinesPaint;
    private Paint linesPaint;
    /**
     * Day names indexed from Sunday at 0, the same numbering used for the day numbers read from
     * each schedule.
     */
    private String[] days;

    public ReporteGrafico(Context context, List<AwccHorario> horarios) {
        super(context);
        for (AwccHorario horario : horarios) {
            this.horarios.add(new HorarioHelper(horario));
        }
        initializeView(context);
    }

    private void initializeView(Context context) {
        // rowHeight must be set here because onMeasure multiplies it; for example 20 dp is 40 px
        // at density 2.
        rowHeight = getScaled(20);

        backPaint = new Paint();
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(Color.WHITE);
        backPaint.setAntiAlias(true);

        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(ContextCompat.getColor(context, R.color.horarioGreen));
        barPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(getScaled(10));
        textPaint.setAntiAlias(true);

        Rect textRect = new Rect();
        textPaint.getTextBounds("A", 0, 1, textRect);
        textHeight = textRect.height();

        verticalDivisionLinesPaint = new Paint();
        verticalDivisionLinesPaint.setStyle(Paint.Style.FILL);
        verticalDivisionLinesPaint.setColor(Color.BLACK);
        verticalDivisionLinesPaint.setAntiAlias(true);

        linesPaint = new Paint();
        linesPaint.setStyle(Paint.Style.FILL);
        linesPaint.setColor(Color.BLACK);
        linesPaint.setAntiAlias(true);

        days = new String[7];
        days[0] = context.getString(R.string.sunday);
        days[1] = context.getString(R.string.monday);
        days[2] = context.getString(R.string.tuesday);
        days[3] = context.getString(R.string.wednesday);
        days[4] = context.getString(R.string.thursday);
        days[5] = context.getString(R.string.friday);
        days[6] = context.getString(R.string.saturday);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size the parent offers, without the spec's mode bits.
        int width = MeasureSpec.getSize(widthMeasureSpec); // Round the width down to a multiple of the column count
        // For example, 1000 px gives 1000 % 9 = 1, so the width becomes 999 px and every column is
        // exactly 111 px.
        width -= width % NUMBER_OF_COLUMNS;
        // The height ignores its spec and is always eight rows, for example 8 × 40 = 320 px.
        setMeasuredDimension(width, rowHeight * NUMBER_OF_ROWS);
    }

    /**
     * Written by every draw step from the canvas width, while rowHeight is written only once, in
     * initializeView.
     */
    int columnWidth;
    int rowHeight;

    private void drawTable(Canvas canvas) {

        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();
        columnWidth = canvasWidth / NUMBER_OF_COLUMNS;

        int textLeftPadding = getScaled(4);
        for (int i = 0; i < NUMBER_OF_COLUMNS; i++) {
            float startX = columnWidth * i;
            canvas.drawLine(startX, 0, startX, canvasHeight, linesPaint); // Table vertical lines

            if (i > 0) {
                // Column i is labelled (i - 1) × 3 hours, so i = 4 gives "09:00". Half a row plus
                // half the text height puts the baseline near the row's middle.
                canvas.drawText(String.format(Locale.US, "%02d:00", ((i - 1) * 3)), startX + (textLeftPadding / 2), (rowHeight / 2) + (textHeight / 2), textPaint); // Column's names text
                // Two lines split each hour column into three one-hour slots. They start at
                // rowHeight, so the header row stays undivided.
                for (int j = 1; j < 3; j++) {
                    float posX = startX + ((columnWidth / 3) * j);
                    canvas.drawLine(posX, rowHeight, posX, canvasHeight, verticalDivisionLinesPaint); // Column vertical division lines

                }
            }
        }

        for (int i = 0; i < NUMBER_OF_ROWS; i++) {
            float startY = rowHeight * i;
            canvas.drawLine(0, startY, canvasWidth, startY, linesPaint);

            // Row 0 is the header and row i carries days[i - 1]; with 8 rows and 7 days the bound
            // check holds for every row.
            if (i > 0 && i - 1 < days.length) {

                canvas.drawText(days[i - 1], textLeftPadding, startY + (rowHeight / 2) + (textHeight / 2), textPaint); // Row's names text
            }

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars are drawn before the table so the grid lines and labels stay visible over them.
        drawBackground(canvas);
        drawBars(canvas);
        drawTable(canvas);
    }

    private void drawBackground(Canvas canvas) {
        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();
        columnWidth = canvasWidth / NUMBER_OF_COLUMNS;
        canvas.drawRect(0, 0, canvasWidth, canvasHeight, backPaint); // Background
    }

    private void drawBars(Canvas canvas) {
        int canvasWidth = canvas.getWidth();
        columnWidth = canvasWidth / NUMBER_OF_COLUMNS;
        // Each column spans three hours, so one hour is a third of a column; a 90 px column gives
        // 30 px per hour.
        final float hourSegment = columnWidth / 3f;
        for (HorarioHelper horarioHelper : horarios) {
            // One bar is drawn for each day from the opening day to the closing day, and day i is
            // in row i + 1, below the header row.
            for (int i = horarioHelper.getHorario().getDiaApertura(); i <= horarioHelper.getHorario().getDiaCierre(); i++) {

                // Only the opening day starts at the opening hour. For example, 07:30 gives 7.5 ×
                // 30 = 225 px, so startX = 90 + 225 = 315, which is halfway into the 06:00 column.
                int leftMargin = i == horarioHelper.getHorario().getDiaApertura() ? Math.round(horarioHelper.getHoraInicio() * hourSegment) : 0;
                // Days other than the closing day get a right margin of the full canvas width,
                // which puts stopX past the right edge, so the bar runs to the end of its row.
                int rightMargin = i == horarioHelper.getHorario().getDiaCierre() ? Math.round(horarioHelper.getHoraFin() * hourSegment) : canvasWidth;
                float startX = columnWidth + leftMargin;
                // Day i goes in row i + 1, because row 0 is the header.
                float startY = rowHeight * (i + 1);
                float stopX = columnWidth + rightMargin;

                canvas.drawRect(startX, startY, stopX, (startY + rowHeight), barPaint);

            }
        }
    }

    int getScaled(int value) {
        // Converts dp to px and rounds to the nearest pixel; at density 2.625, 20 dp gives 52.5 +
        // 0.5 = 53 px.
        final float scale = RenvaTroApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) ((value * scale) + 0.5f);
    }

    private static class HorarioHelper {

        AwccHorario horario;
        float horaInicio;
        float horaFin;

        /**
         * Turns "HH:mm" into fractional hours, so "07:45" becomes 7 + 45 / 60 = 7.75. Non-numeric
         * parts throw NumberFormatException, and a string without a colon throws
         * ArrayIndexOutOfBoundsException.
         */
        private float stringToFloatHour(String hora) {
            String[] partes = hora.split(":");
            return Integer.parseInt(partes[0]) + (float) Integer.parseInt(partes[1]) / 60;
        }

        public HorarioHelper(AwccHorario horario) {
            this.horario = horario;
            horaInicio = stringToFloatHour(horario.getHoraApertura());
            horaFin = stringToFloatHour(horario.getHoraCierre());
        }

        public float getHoraInicio() {
            return horaInicio;
        }

        public float getHoraFin() {
            return horaFin;
        }

        public AwccHorario getHorario() {
            return horario;
        }
    }

}
