/*
 * Shows AlarmaModel items as equally sized card tiles in a RecyclerView, in one of two modes fixed
 * by the constructor: a trigger mode that reports touch, release and long press to a
 * DispararAlarmarListener, and a checkbox mode that reports selection changes to a
 * SelectAlarmListener. setHeight stores the space available, and replaceData then divides it into
 * the tile and image heights that every onBindViewHolder applies, so setHeight must come before
 * replaceData. Items whose estado is 2 are drawn greyed and get no touch handling.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvatro.android.smartpanicsNG.R;

import java.util.Collections;
import java.util.List;

public class AlarmasAdapter extends RecyclerView.Adapter<AlarmasAdapter.Holder> {

    private List<AlarmaModel> list = Collections.emptyList();
    private DispararAlarmarListener listener;
    private SelectAlarmListener selectListener;
    private Context mContext;
    private boolean showCheckBoxes;
    /**
     * Only heightImg starts at -1; height starts at 0 until setHeight is called.
     */
    private int height, heightImg = -1;

    public AlarmasAdapter(Context context, DispararAlarmarListener listener) {
        this.listener = listener;
        this.mContext = context;
    }

    public AlarmasAdapter(Context context, SelectAlarmListener listener, boolean showCheckBoxes) {
        this.selectListener = listener;
        this.showCheckBoxes = showCheckBoxes;
        this.mContext = context;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must contain every id Holder looks up, the checkbox included, because
        // onBindViewHolder sets its visibility in either mode.
        View v = showCheckBoxes ?
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_fragment_bt, parent, false):
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_fragment, parent, false);
        return new Holder(v);
    }

    /**
     * Overwrites height with the per-tile height, so each call needs a fresh setHeight before it,
     * and list must not be null. With 900 px available, density 2 and three or more items, height
     * becomes (900 - 64) / 3 = 278 and heightImg (int)(278 * 0.6) = 166; an empty list leaves
     * height as set.
     */
    public void replaceData(List<AlarmaModel> list) {
        this.list = list;
        if(this.list.size() > 2)
            height = ((height - ((int)  (32 * Resources.getSystem().getDisplayMetrics().density))) / 3);
        else if(this.list.size() == 2)
            height = ((height - ((int)  (22 * Resources.getSystem().getDisplayMetrics().density))) / 2);
        else if(this.list.size() == 1)
            height = height - ((int)  (12 * Resources.getSystem().getDisplayMetrics().density));
        heightImg = (int) (height * .6);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AlarmaModel item = list.get(position);
        // Heights are set on every bind because holders are recycled between positions.
        holder.itemView.getLayoutParams().height = height;
        holder.imgItem.getLayoutParams().height = heightImg;
        // Set before the estado check so the darkening below always starts from the item's own
        // color, not from a darker color left on a recycled card.
        holder.layItem.setCardBackgroundColor(item.getColor());
        holder.txtItem.setText(item.getText());
        // An empty URL is treated like null; while Glide loads, the resource drawable is shown as
        // placeholder.
        if(item.getImageUrl() != null && !item.getImageUrl().equals("")) {
            Glide.with(holder.itemView)
                    .load(item.getImageUrl())
                    .placeholder(item.getResource())
                    .into(holder.imgItem);
        } else {
            holder.imgItem.setImageResource(item.getResource());
        }
        holder.pressedBackground.setVisibility(View.GONE);
        if(showCheckBoxes) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Detach the old listener first so that setChecked for this item does not report a
            // change for the item the recycled holder showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Already selected alarms stay checked and disabled, so here the user can only add
            // alarms, not remove them.
            if(item.isSelected()) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setEnabled(false);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setEnabled(true);
            }

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    selectListener.OnSelectedAlarm(item, b);
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        if(item.getEstado() == 2) {
            // Disabled alarm: dim it and drop its touch handling
            int darkerColor = getResultColor(holder.layItem.getCardBackgroundColor().getDefaultColor());
            holder.layItem.setCardBackgroundColor(darkerColor);
            // The int alpha of ImageView is on a 0 to 255 scale, so 51 is 20 percent; the else
            // branch restores 255 and 1f because a recycled holder may still be dimmed.
            holder.imgItem.setAlpha(51);
            holder.txtItem.setAlpha(.6f);
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnTouchListener(null);
        } else {
            holder.imgItem.setAlpha(255);
            holder.txtItem.setAlpha(1f);
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.pressedBackground.setVisibility(View.VISIBLE);
                            holder.v.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zoom_in_home));
                            // listener is null in checkbox mode, yet these touch handlers are
                            // still installed there, hence the null checks.
                            if(listener != null)
                                listener.onTouchAlarm(item);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            holder.pressedBackground.setVisibility(View.VISIBLE);
                            break;
                        // A cancelled gesture undoes the pressed look but does not call
                        // onReleaseAlarm.
                        case MotionEvent.ACTION_CANCEL:
                            holder.pressedBackground.setVisibility(View.GONE);
                            holder.v.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zoom_out_home));
                            break;
                        case MotionEvent.ACTION_UP:
                            holder.pressedBackground.setVisibility(View.GONE);
                            holder.v.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zoom_out_home));
                            if(listener != null)
                                listener.onReleaseAlarm(item);
                            break;
                    }
                    // Returning false leaves the event unconsumed so the view's own handling,
                    // including long-click detection, still runs.
                    return false;
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(listener != null)
                        listener.onDispararAlarmaClick(item);
                    return false;
                }
            });
        }
    }

    /**
     * Saturation lies in 0 to 1, so subtracting 5 drives it negative and HSVToColor pins it to 0,
     * turning the color into a grey of the same brightness; alpha is then scaled by 0.51, so 255
     * becomes 130 once the compound assignment truncates to int.
     */
    private int getResultColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] - 5;

        int newColor = Color.HSVToColor(hsv);

        int alpha = Color.alpha(newColor);
        int red = Color.red(newColor);
        int green = Color.green(newColor);
        int blue = Color.blue(newColor);

        alpha *= 0.51;

        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public int getItemCount() {
        return (list != null) ? list.size() : 0;
    }

    public class Holder extends RecyclerView.ViewHolder {

        private CardView layItem;
        private TextView txtItem;
        private ImageView imgItem;
        private FrameLayout pressedBackground;
        private View v;
        private CheckBox checkBox;
        private CardView cardView;

        public Holder(View v) {
            super(v);
            this.v = v;
            layItem = v.findViewById(R.id.cardView);
            txtItem = v.findViewById(R.id.txt_item_alarm);
            imgItem = v.findViewById(R.id.img_item_alarm);
            pressedBackground = v.findViewById(R.id.item_alarm_pressed_background);
            checkBox = v.findViewById(R.id.checkbox_alarm);
            cardView = v.findViewById(R.id.cardView);
        }
    }

    /**
     * Called only from tiles whose estado is not 2: onTouchAlarm on finger down, onReleaseAlarm on
     * finger up, onDispararAlarmaClick on long press.
     */
    public interface DispararAlarmarListener {
        void onTouchAlarm(AlarmaModel item);
        void onReleaseAlarm(AlarmaModel item);
        void onDispararAlarmaClick(AlarmaModel item);
    }

    /**
     * state is the checkbox's new checked value; binding never fires it, since the listener is
     * attached after setChecked.
     */
    public interface SelectAlarmListener {
        void OnSelectedAlarm(AlarmaModel alarm, boolean state);
    }
}
