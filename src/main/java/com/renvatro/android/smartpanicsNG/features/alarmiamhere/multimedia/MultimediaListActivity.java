/*
 * Lists the media URLs from the EXTRA_MULTI_URL string-list extra as numbered rows, titled with
 * the EXTRA_MULTI_TYPE text, and opens the matching viewer when a row is tapped. The adapter only
 * renders rows and forwards the tapped URL to a listener. The activity's listener compares the
 * type with the video, image and audio string resources. It then starts VideoPlayerActivity,
 * ImageViewActivity or AudioActivity with that single URL under the same extra key.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.util.ArrayList;
import java.util.List;

public class MultimediaListActivity extends RenvaTroActivity {

    private final static String TAG = MultimediaListActivity.class.getSimpleName();

    TextView labelTitle;

    RecyclerView list;
    ArrayList<String> listUrls;

    String multiType;

    MultimediaListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multiType = getIntent().getStringExtra("EXTRA_MULTI_TYPE");
        listUrls = getIntent().getStringArrayListExtra("EXTRA_MULTI_URL");
        setContentView(R.layout.lista_layout);
        Log.d(TAG, "onCreate");
        findAndInitViews();

        // Agregar imagen de fondo
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        list = findViewById(R.id.list_multi);
        labelTitle = findViewById(R.id.act_event_estaqui_txt_title);

        // The listener field's initializer runs when the activity is constructed, before onCreate,
        // so it is non-null here. A null URL list gives an empty list because getItemCount returns
        // 0.
        adapter = new MultimediaListAdapter(listener, listUrls, multiType);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.divider));
        list.addItemDecoration(divider);

        list.setAdapter(adapter);

        labelTitle.setText(multiType);
    }

    /**
     * The type is matched against string resources, so the extra must hold exactly one of those
     * three strings. Any other value makes a tap do nothing.
     */
    MultimediaListAdapter.MultimediaListener listener = new MultimediaListAdapter.MultimediaListener() {
        @Override
        public void onMultimediaListener(String url) {
            if(multiType.equals(getString(R.string.multi_video))){
                Intent intent = new Intent(MultimediaListActivity.this, VideoPlayerActivity.class);
                intent.putExtra("EXTRA_MULTI_URL", url);
                startActivity(intent);
            } else if(multiType.equals(getString(R.string.multi_img))){
                Intent intent = new Intent(MultimediaListActivity.this, ImageViewActivity.class);
                intent.putExtra("EXTRA_MULTI_URL", url);
                startActivity(intent);
            } else if(multiType.equals(getString(R.string.multi_audio))){
                Intent intent = new Intent(MultimediaListActivity.this, AudioActivity.class);
                intent.putExtra("EXTRA_MULTI_URL", url);
                startActivity(intent);
            }
        }
    };

    public static class MultimediaListAdapter extends RecyclerView.Adapter<MultimediaListAdapter.Holder> {

        private List<String> list;
        private String multiType;
        private MultimediaListener listener;

        public MultimediaListAdapter(MultimediaListener listener, List<String> data, String multiType) {
            this.list = data;
            this.listener = listener;
            this.multiType = multiType;
        }

        @Override
        public MultimediaListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text, parent, false);
            return new MultimediaListAdapter.Holder(itemView);
        }

        @Override
        public void onBindViewHolder(MultimediaListAdapter.Holder holder, final int position) {
            // The URL is captured on each bind, so a recycled holder gets a new click listener for
            // its current row.
            final String url = list.get(position);
            // Rows are numbered from 1: if the type text is Audio, position 2 shows "Audio 3".
            holder.multi.setText(multiType + " " + (position + 1));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMultimediaListener(url);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list != null ? list.size() : 0;
        }


        public class Holder extends RecyclerView.ViewHolder {

            private TextView multi;

            public Holder(View itemView) {
                super(itemView);
                multi = itemView.findViewById(R.id.row_text_txt);
            }

        }

        public interface MultimediaListener {
            void onMultimediaListener(String url);
        }

    }

}
