/*
 * onViewCreated builds the use cases, wires the views and starts the first load. Each load refills
 * the shared messages list, which the row adapter, the item clicks and the pending-message check
 * all read. The push receiver is registered only between onResume and onPause, so a push triggers
 * a reload only while the fragment is in the foreground. Opening a message first flips its status
 * locally, then asks the server to do the same, and restores the old status if that request fails.
 * The use cases live with the view: they are created in onViewCreated and disposed in
 * onDestroyView.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Message;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.features.inbox.usecase.GetInboxMessagesUseCase;
import com.renvatro.android.smartpanicsNG.features.inbox.usecase.UpdateMessageStateUseCase;
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: the messages the server holds for this device, unread ones in bold. Opening one shows
 * its text and marks it read on the server. A message push reloads the list while it is shown; the
 * message of a tapped notification opens by itself.
 */
public class InboxMainFragment extends Fragment {

    /**
     * A new pair is made on each onViewCreated, and the pair is disposed in onDestroyView.
     */
    private GetInboxMessagesUseCase getInboxMessagesUseCase;
    private UpdateMessageStateUseCase updateMessageStateUseCase;

    /**
     * The one list behind the adapter and the item clicks. Its contents are replaced in place, so
     * both keep the same reference and a ListView position indexes it directly.
     */
    private final List<MessageEntity> messages = new ArrayList<>();
    private MessagesAdapter adapter;

    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout loading;
    /**
     * Shown after a failed load; its button starts a new load.
     */
    private RelativeLayout reintentarLayout;
    private TextView textNoMessages;
    /**
     * Detail overlay: openMessage shows it, and the close label hides it.
     */
    private View layoutDetail;
    private TextView labelSubject;
    private TextView labelBody;

    /**
     * A push reloads with the loading overlay, as a non-swipe load.
     */
    private final BroadcastReceiver inboxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getData(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inbox_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Work runs on the io scheduler and results arrive on the main thread, so the observers
        // can touch views.
        getInboxMessagesUseCase = new GetInboxMessagesUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        updateMessageStateUseCase = new UpdateMessageStateUseCase(Schedulers.io(), AndroidSchedulers.mainThread());

        loading = (RelativeLayout) view.findViewById(R.id.loading);
        textNoMessages = (TextView) view.findViewById(R.id.textNoMessages);
        reintentarLayout = (RelativeLayout) view.findViewById(R.id.layoutReintentar);
        ((AppCompatButton) view.findViewById(R.id.buttonReintentar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(false);
            }
        });
        layoutDetail = view.findViewById(R.id.layout_detail);
        labelSubject = (TextView) view.findViewById(R.id.labelSubject);
        labelBody = (TextView) view.findViewById(R.id.labelBody);
        view.findViewById(R.id.labelClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutDetail.setVisibility(View.GONE);
            }
        });

        ListView list = (ListView) view.findViewById(R.id.list);
        adapter = new MessagesAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                openMessage(messages.get(position));
            }
        });

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });

        // Loads each time the view is created, including after it has been rebuilt.
        getData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. Pushes that arrive while paused cause no reload.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(inboxReceiver, new IntentFilter(RenvaTroMessagingService.ACTION_INBOX));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(inboxReceiver);
    }

    @Override
    public void onDestroyView() {
        // Disposed together with the views that their observers update.
        getInboxMessagesUseCase.dispose();
        updateMessageStateUseCase.dispose();
        super.onDestroyView();
    }

    /**
     * A swipe shows its own spinner, so the loading overlay is used only for other loads.
     */
    private void getData(final boolean isFromSwipe) {
        // Hides the retry view left by an earlier failure before the new attempt.
        reintentarLayout.setVisibility(View.GONE);
        if (!isFromSwipe) {
            loading.setVisibility(View.VISIBLE);
        }
        getInboxMessagesUseCase.execute(new DisposableObserver<List<MessageEntity>>() {
            @Override
            public void onNext(List<MessageEntity> messageEntities) {
                // Clear and addAll, rather than assigning a new list, keep the reference the
                // adapter reads.
                messages.clear();
                messages.addAll(messageEntities);
                adapter.notifyDataSetChanged();
                // Shows the empty-inbox text only when the reply has no messages.
                textNoMessages.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                // The message of the notification that opened the app is shown once it is listed.
                RenvaTroApplication app = RenvaTroApplication.getAppContext();
                for (MessageEntity message : messages) {
                    // A null pending id matches nothing, because equals(null) is false. A message
                    // with a null id is skipped.
                    if (message.getId() != null && message.getId().equals(app.getPendingInboxMessage())) {
                        // Cleared before opening, so later reloads don't open the same message
                        // again. It also means no second message in the loop can match.
                        app.setPendingInboxMessage(null);
                        openMessage(message);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // The list from the last successful load stays on screen under the retry view.
                loading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                reintentarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                // Completion hides both spinners; a failed load ends in onError instead, which
                // also shows retry.
                loading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
            }
        });
    }

    private void openMessage(final MessageEntity message) {
        // The detail opens on every tap, read or not. Only the status update below is conditional.
        labelSubject.setText(message.getName());
        labelBody.setText(message.getBody());
        layoutDetail.setVisibility(View.VISIBLE);

        // An already-read message needs no server call.
        if (message.getRead()) {
            return;
        }
        // Shown as read at once; the server copy follows, and a failed update is tried again the
        // next time the message is opened. The home badge is recounted from the server on resume.
        final String unreadStatus = message.getStatus();
        message.setStatus(Message.STATUS_READ);
        // Redraws the row, so the subject drops from bold to normal at once.
        adapter.notifyDataSetChanged();

        // The setter must come before execute. The entity sent already carries the read status.
        updateMessageStateUseCase.setMessageEntity(message);
        updateMessageStateUseCase.execute(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
            }

            @Override
            public void onError(Throwable e) {
                // Restoring the old status makes the row bold again, and the next open sends the
                // update again.
                message.setStatus(unreadStatus);
                // Redraws only while the fragment is attached to an activity.
                if (getActivity() != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * One row per message: its subject over the sender and date.
     */
    private class MessagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; it is not the message id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when the list has no recycled row to reuse.
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            MessageEntity message = messages.get(position);
            TextView subject = convertView.findViewById(android.R.id.text1);
            TextView detail = convertView.findViewById(android.R.id.text2);
            subject.setText(message.getName());
            // The typeface is set in both cases, because a recycled row keeps the style of the
            // message it showed before.
            subject.setTypeface(null, message.getRead() ? Typeface.NORMAL : Typeface.BOLD);
            // With no sender name, the row shows only the friendly date, with no leading space.
            String from = message.getFromName() != null ? message.getFromName() + " " : "";
            detail.setText(from + message.getFriendlyDateCreated());
            return convertView;
        }
    }
}
