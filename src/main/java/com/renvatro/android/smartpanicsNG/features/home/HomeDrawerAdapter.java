package com.renvatro.android.smartpanicsNG.features.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeDrawerAdapter extends RecyclerView.Adapter<HomeDrawerAdapter.MenuOptionViewHolder> {
    /**
     * -1 means no row is highlighted, because no position equals it.
     */
    int selected = -1;
    ArrayList<MainMenuOption> list;
    Context context;
    OnMenuOptionSelectedListener listener;

    int enabledColor;
    int disabledColor;

    public HomeDrawerAdapter(ArrayList<MainMenuOption> list, Context context, OnMenuOptionSelectedListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;

        // Both colors are looked up once here, so binding a row needs no resource lookup for them.
        this.enabledColor = ContextCompat.getColor(context, R.color.black);
        this.disabledColor = ContextCompat.getColor(context, R.color.darkGrayRenvaTro);
    }

    /**
     * Keeps the previous index before overwriting it, so both the old row and the new row are
     * redrawn. Example: moving from 1 to 3 rebinds positions 1 and 3, clearing the old highlight
     * and drawing the new one.
     */
    public void setSelectedIndex(int selected) {
        int old = this.selected;
        this.selected = selected;
        notifyItemChanged(old);
        notifyItemChanged(selected);
    }

    @NonNull
    @Override
    public MenuOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_main_item, parent, false);
        return new MenuOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuOptionViewHolder holder, int position) {
        final MainMenuOption option = list.get(position);
        String extras;
        // Option id 8 takes its label from the config's extras name instead of its description
        // string resource.
        if (option.getId() == 8) {
            AppConfigData appConfigData = RenvaTroApplication.getAppConfigData();
            extras = appConfigData.getBtnExtrasNombre();
        } else {
            extras = context.getString(option.getDescription());
        }

        // Adds the unread count only when it is above zero. Example: 3 unread messages gives the
        // label followed by " (3)".
        if (option.getDescription() == R.string.my_messages) {
            int unreadMessages = RenvaTroApplication.getAppGlobalData().getInboxUnreadMessages();
            if (unreadMessages > 0)
                extras += " (" + unreadMessages + ")";
        }
        if (option.getDescription() == R.string.here_i_am) {
            boolean hereNotificationUnread = RenvaTroApplication.getAppContext().getHereNotificationUnread();
            if (hereNotificationUnread)
                extras += " (" + context.getString(R.string.new_message) + ")";
        }
        // Uppercased after the suffixes are added, so the suffix text is uppercased too.
        holder.text1.setText(extras.toUpperCase());
        holder.text1.setTextColor(option.isEnabled() ? enabledColor : disabledColor);
        if (option.isShowBadge()) {
            holder.text2.setText(option.getTextbadge());
            holder.text2.setVisibility(View.VISIBLE);
        } else {
            holder.text2.setVisibility(View.GONE);
        }
        // Shows the top spacer for header options and for the first row.
        holder.headerSpace.setVisibility(option.isHeader() || position == 0 ? View.VISIBLE : View.GONE);
        holder.root.setSelected(position == selected);
        // Uses Picasso only for a non-null, non-empty URL. Otherwise it falls back to the option's
        // icon resource.
        if (option.getUrl() != null && !option.getUrl().isEmpty()) {
            Picasso.with(context).load(option.getUrl()).into(holder.image);
        } else {
            holder.image.setImageResource(option.getIconResId());
        }
        // The click handler is set again on every bind because holders are reused for different
        // options.
        holder.bind(option, listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding can reuse them.
     */
    public static class MenuOptionViewHolder extends RecyclerView.ViewHolder {
        TextView text1, text2;
        ImageView image;
        RelativeLayout root;
        RelativeLayout headerSpace;
        View rlMain;

        public MenuOptionViewHolder(@NonNull View itemView) {
            super(itemView);
            text2 = itemView.findViewById(R.id.text2);
            text1 = itemView.findViewById(R.id.text1);
            root = itemView.findViewById(R.id.root);
            image = itemView.findViewById(R.id.icon);
            headerSpace = itemView.findViewById(R.id.header_space);
            rlMain = itemView.findViewById(R.id.rlMain);
        }

        public void bind(final MainMenuOption option, final OnMenuOptionSelectedListener listener) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, taps on the row do nothing.
                    if (listener != null) {
                        listener.onMenuOptionSelected(option);
                    }
                }
            });
        }
    }

    /**
     * Callback that receives the option whose row was tapped.
     */
    public interface OnMenuOptionSelectedListener {
        void onMenuOptionSelected(MainMenuOption option);
    }
}
