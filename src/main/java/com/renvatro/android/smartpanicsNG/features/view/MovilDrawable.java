package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;

import java.util.Date;

/**
 * Map marker for a Movil: a speech-bubble shape whose color, border and label depend on GPS age,
 * alarm age, speed and heading.
 */
public class MovilDrawable extends Drawable {
    /**
     * Ages are measured in whole minutes; for example, 150000 ms divided by this value gives 2.
     */
    private final long ONE_MINUTE = (1 * 60 * 1000);
    private final int SIZE = 30;
    private final int TEXT_SIZE = 12;

    private final int ESTADO_DEFAULT = 0;
    private final int ESTADO_ALERT = 1;
    private final int ESTADO_ACTIVE = 2;
    private final int ESTADO_RED = 3;

    int rumbo = 0;
    int velocidad = 0;
    int tiempoGPS;
    int tiempoVidaAlarma;
    long ageAlarma = 0;

    long ageGps = 0;
    Paint paint;
    Paint textPaint;
    private int estado = ESTADO_DEFAULT;
    Context context;
    Bitmap bm;

    Movil movil;
    Rect rect;

    private boolean history = false;

    /**
     * Colors are resolved once in the constructor, so a theme change needs a new drawable.
     */
    private int redColor;
    private int greenColor;
    private int orangeColor;

    /**
     * When history is true, the "GPS out of date" branch in draw is skipped.
     */
    public MovilDrawable(Movil movil, Context context, boolean history, int tiempoGPS, int tiempoVidaAlarma, boolean alarmaRoja) {
        this(movil, context, tiempoGPS, tiempoVidaAlarma, alarmaRoja);
        this.history = history;
    }

    /**
     * The state is fixed at construction time from the current clock; the drawable does not update
     * as time passes.
     */
    public MovilDrawable(Movil movil, Context context, int tiempoGPS, int tiempoVidaAlarma, boolean alarmaRoja) {

        this.tiempoGPS = tiempoGPS;
        this.tiempoVidaAlarma = tiempoVidaAlarma;

        this.movil = movil;
        this.context = context;

        Date ahora = new Date();
        long now = ahora.getTime();

        redColor = ContextCompat.getColor(context, R.color.redRenvaTro);
        greenColor = ContextCompat.getColor(context, R.color.greenRenvaTro);
        orangeColor = ContextCompat.getColor(context, R.color.orange);

        // With no alarm date the age becomes the whole epoch in minutes, far above any lifetime,
        // so the unit is treated as having no recent alarm.
        if (movil.getFechaHoraUltimaAlarma() != null) {
            ageAlarma = (now - movil.getFechaHoraUltimaAlarma().getTime()) / ONE_MINUTE;
        } else {
            ageAlarma = now / ONE_MINUTE;
        }

        // A missing GPS date likewise gives a very large age, so the GPS always counts as out of
        // date.
        if (movil.getFechaHoraGPS() != null) {
            ageGps = (now - movil.getFechaHoraGPS().getTime()) / ONE_MINUTE;
        } else {
            ageGps = now / ONE_MINUTE;
        }

        // With a red alarm the state is RED while the alarm is fresh and ACTIVE once it has
        // expired; without a red alarm it is ALERT when fresh, otherwise DEFAULT. For example, an
        // age of 3 with a lifetime of 5 gives RED or ALERT.
        if (alarmaRoja){
            if (ageAlarma < tiempoVidaAlarma) {
                estado = ESTADO_RED;
            }else {
                estado = ESTADO_ACTIVE;
            }
        }else {
            if (ageAlarma < tiempoVidaAlarma) {
                estado = ESTADO_ALERT;
            }
        }

        try {
            // A speed that is not numeric, or is null, counts as 0, which leads to the STOP label.
            velocidad = Integer.parseInt(movil.getVelocidad());

        } catch (Exception e) {
            velocidad = 0;
        }
        // This has to run after estado is set, because the state chooses the arrow image.
        procesarRumbo(estado);
        Log.d("MovilDrawable", movil.getNombre() + " - " + ageGps + " - " + ageAlarma + " - " + tiempoGPS + " - " + tiempoVidaAlarma + " - vel:" + movil.getVelocidad() + " - rmb " + movil.getRumbo() + " - state: " + estado);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getScaled(TEXT_SIZE));
        textPaint.setAntiAlias(true);

    }


    @Override
    public void setAlpha(int alpha) {

    }

    private void procesarRumbo(int state) {
        Matrix matrix = new Matrix();

        try {
            // A heading that does not parse counts as 0, and headings of 0 or below build no arrow
            // bitmap.
            rumbo = Integer.parseInt(movil.getRumbo());
        } catch (Exception e) {
            rumbo = 0;
        }
        if (rumbo > 0) {
            matrix.postRotate(rumbo);
            int source = R.drawable.map_arrow_2;
            // On the white bubbles (RED and ACTIVE) the black arrow is used.
            if (state == ESTADO_RED || state == ESTADO_ACTIVE) {
                source = R.drawable.map_arrow_black_2;
            }
            Bitmap arrow = BitmapFactory.decodeResource(RenvaTroApplication.getAppContext().getResources(), source)
                    .copy(Bitmap.Config.ARGB_8888, true);

            bm = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), matrix, true);
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // Outline, clockwise from the top-right: a square of SIZE dp whose bottom edge is raised 4
        // dp, with a downward triangle pointing at the bottom center.
        int sizePixels = getScaled(SIZE);
        int halfSize = sizePixels / 2;

        Point p1 = new Point(getBounds().centerX() + halfSize, getBounds().centerY() - halfSize);
        Point p2 = new Point(getBounds().centerX() - halfSize, getBounds().centerY() - halfSize);
        Point p3 = new Point(getBounds().centerX() - halfSize, getBounds().centerY() + halfSize - getScaled(4));
        Point p4 = new Point(getBounds().centerX() - getScaled(4), getBounds().centerY() + halfSize - getScaled(4));
        Point p5 = new Point(getBounds().centerX(), getBounds().centerY() + halfSize);
        Point p6 = new Point(getBounds().centerX() + getScaled(4), getBounds().centerY() + halfSize - getScaled(4));
        Point p7 = new Point(getBounds().centerX() + halfSize, getBounds().centerY() + halfSize - getScaled(4));
        // LOGICA DE COLORES
        if (ageGps > tiempoGPS && !history) {
            switch (estado) {
                case ESTADO_DEFAULT:
                    //Sin GPS y Sin Alarmas
                    //Se mostrará con la burbuja en Negro (no con la burbuja en Rojo)
                    //En el triángulo que muestra la dirección se mostrará un signo de Exclamación.
                    paint.setColor(Color.BLACK);
                    drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                    drawText("!", canvas);
                    break;
                case ESTADO_ALERT:
                    //Sin GPS y con alarma reciente
                    //Se mostrará con la burbuja en Rojo
                    //En el triángulo que muestra la dirección se mostrará un signo de Exclamación.
                    paint.setColor(redColor);
                    drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                    drawText("!", canvas);
                    break;
                case ESTADO_ACTIVE:
                    //Sin GPS y con alarma roja vencida
                    //Se mostrará con la burbuja en Blanco con el borde en Negro
                    //En el triángulo que muestra la dirección se mostrará un signo de exclamación.
                    paint.setColor(Color.WHITE);
                    drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                    paint.setColor(Color.BLACK);
                    drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, false);
                    textPaint.setColor(Color.BLACK);
                    drawText("!", canvas);
                    break;
                case ESTADO_RED:
                    //Sin GPS y con alarma roja reciente
                    //Se mostrará con la burbuja en Blanco con el borde en Rojo
                    //En el triángulo que muestra la dirección se mostrará un signo de exclamación.
                    paint.setColor(Color.WHITE);
                    drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                    paint.setColor(redColor);
                    drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, false);
                    textPaint.setColor(redColor);
                    drawText("!", canvas);
                    break;
            }

        } else {
            if (velocidad == 0) {
                // This sets the text size for all later draws too, because textPaint is shared.
                textPaint.setTextSize(getScaled(8));
                switch (estado) {
                    case ESTADO_DEFAULT:
                        //Con GPS y Sin Alarmas
                        //Se mostrará con la burbuja en Naranja (sin borde)
                        //En el triángulo que muestra la dirección se mostrará "STOP".
                        paint.setColor(orangeColor);
                        drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                        drawText("STOP", canvas);
                        break;
                    case ESTADO_ALERT:
                        //Con GPS y velo = 0 con alarma reciente.
                        //Se mostrara con la burbuja en rojo
                        //En el triángulo que muestra la dirección se mostrará STOP.
                        paint.setColor(redColor);
                        drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                        drawText("STOP", canvas);
                        break;
                    case ESTADO_ACTIVE:
                        //Con GPS y velo = 0 con alarma roja vencida.
                        //Se mostrara con la burbuja en blanca con borde naranja
                        //En el triángulo que muestra la dirección se mostrará STOP.
                        paint.setColor(Color.WHITE);
                        drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                        paint.setColor(orangeColor);
                        drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, false);
                        textPaint.setColor(orangeColor);
                        drawText("STOP", canvas);
                        break;
                    case ESTADO_RED:
                        //Con GPS y velo = 0 con alarma roja reciente.
                        //Se mostrara con la burbuja en blanca con borde rojo
                        //En el triángulo que muestra la dirección se mostrará STOP.
                        paint.setColor(Color.WHITE);
                        drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                        paint.setColor(redColor);
                        drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, false);
                        textPaint.setColor(redColor);
                        drawText("STOP", canvas);
                        break;
                }
            } else {
                if (rumbo > 0) {
                    switch (estado) {
                        case ESTADO_DEFAULT:
                            //Con GPS y con rumbo
                            //Se muestra con la burbuja en verde con la flecha indicando la dirección
                            paint.setColor(greenColor);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                            break;
                        case ESTADO_ALERT:
                            // muestra con la burbuja en rojo con la flecha indicando la dirección
                            paint.setColor(redColor);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                            break;
                        case ESTADO_ACTIVE:
                            // muestra con la burbuja en blanco con borde negro y la flecha indicando la dirección de color negro
                            paint.setColor(Color.WHITE);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                            paint.setColor(Color.BLACK);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, false);
                            textPaint.setColor(Color.BLACK);
                            break;
                        case ESTADO_RED:
                            //muestra con la burbuja en blanco con borde rojo y la flecha indicando la dirección

                            paint.setColor(Color.WHITE);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                            paint.setColor(redColor);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, false);
                            textPaint.setColor(redColor);
                            break;
                    }
                    // bm is set only when rumbo > 0, which is the same condition as this branch.
                    // The arrow is centered 2 dp above the middle.
                    canvas.drawBitmap(bm, getBounds().centerX() - bm.getWidth() / 2, getBounds().centerY() - bm.getHeight() / 2 - getScaled(2), new Paint());

                } else {
                    //Con GPS, en movimiento y sin rumbo
                    switch (estado) {
                        case ESTADO_DEFAULT:
                            //Sin Alarmas
                            //Se mostrará con la burbuja en Negro (no con la burbuja en Rojo)
                            //En el triángulo que muestra la dirección se mostrará un signo de Exclamación.
                            paint.setColor(Color.BLACK);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                            drawText("!", canvas);
                            break;
                        case ESTADO_ALERT:
                            //Con alarma reciente
                            //Se mostrará con la burbuja en Rojo
                            //En el triángulo que muestra la dirección se mostrará un signo de Exclamación.
                            paint.setColor(redColor);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                            drawText("!", canvas);
                            break;
                        case ESTADO_ACTIVE:
                            //Con alarma roja vencida
                            //Se mostrará con la burbuja en Blanco con el borde en Negro
                            //En el triángulo que muestra la dirección se mostrará un signo de exclamación.
                            paint.setColor(Color.WHITE);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                            paint.setColor(Color.BLACK);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, false);
                            textPaint.setColor(Color.BLACK);
                            drawText("!", canvas);
                            break;
                        case ESTADO_RED:
                            //Con alarma roja reciente
                            //Se mostrará con la burbuja en Blanco con el borde en Rojo
                            //En el triángulo que muestra la dirección se mostrará un signo de exclamación.
                            paint.setColor(Color.WHITE);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, true);
                            paint.setColor(redColor);
                            drawBubble(canvas, p1, p2, p3, p4, p5, p6, p7, paint, false);
                            textPaint.setColor(redColor);
                            drawText("!", canvas);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Centers the text horizontally; adding a third of the text height puts the text roughly at
     * the vertical middle.
     */
    private void drawText(String text, Canvas canvas) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, getBounds().centerX() - bounds.width() / 2, getBounds().centerY() + bounds.height() / 3, textPaint);
    }


    /**
     * Fill uses FILL_AND_STROKE, so the filled shape has the same 2 dp extent as the border drawn
     * on top of it.
     */
    private void drawBubble(Canvas canvas, Point p1, Point p2, Point p3, Point p4, Point p5, Point p6, Point p7, Paint paint, boolean fill) {
        Path path = new Path();
        if (fill) {
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        paint.setStyle(fill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        paint.setStrokeWidth(getScaled(2));
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p5.x, p5.y);
        path.lineTo(p6.x, p6.y);
        path.lineTo(p7.x, p7.y);
        path.lineTo(p1.x, p1.y);
        path.close();
        canvas.drawPath(path, paint);

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Always reports OPAQUE, although the shape does not cover its whole bounds.
        return PixelFormat.OPAQUE;
    }

    /**
     * Converts dp to px and rounds to the nearest pixel; for example, 30 dp at density 2.0 gives
     * 60 px.
     */
    int getScaled(int source) {
        final float scale = RenvaTroApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (source * scale + 0.5f);
    }

    @Override
    public int getIntrinsicHeight() {
        return getScaled(SIZE);
    }

    @Override
    public int getIntrinsicWidth() {
        return getScaled(SIZE);
    }

}
