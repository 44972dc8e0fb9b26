/*
 * Binds a list of Video items into RecyclerView rows and gives each bound row a VideoView built
 * from that row's surface frame, texture view, progress bar, retry button, name label and
 * container. The adapter keeps the latest VideoView for each position in videoViews, and the
 * positions currently attached to the window in videosVisible. Attaching a row starts the stream
 * of a stored VideoView and detaching it stops that stream. RecyclerView binds a row before
 * attaching it, so the first attach of a row finds its VideoView already stored. pauseVisibleCams
 * and resumeVisibleVideos walk the attached positions and stop or start each stream according to
 * its status code and error flag.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.cameras;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.Video;
import com.renvatro.android.smartpanicsNG.domain.video.VideoView;

import java.util.ArrayList;
import java.util.List;

public class VideoCameraViewAdapter extends RecyclerView.Adapter<VideoCameraViewAdapter.ViewHolder> {

    private static final String TAG = "@-"+VideoCameraViewAdapter.class.getSimpleName();

    private ArrayList<Video> videos;
    private Context ctx;
    /**
     * Keyed by adapter position; each bind replaces the entry for its position with the VideoView
     * built for the bound holder.
     */
    private SparseArray<VideoView> videoViews;

    /**
     * Holds the adapter positions of rows now attached to the window, with no duplicates. The list
     * holds Integer objects, so removal goes through indexOf; remove(int) takes an index, not a
     * value.
     */
    private List<Integer> videosVisible;
    /**
     * Layout mode given by the activity; it is handed unchanged to every VideoView.
     */
    private int viewType;

    @NonNull
    @Override
    public VideoCameraViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_view,parent,false);
        Log.d(TAG,"inflating layout ");
        return new VideoCameraViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoCameraViewAdapter.ViewHolder holder, int position) {
        final Video video = videos.get(position);
        holder.tvVideo.setText(video.getName());
        // A VideoView is built on every bind and replaces any stored entry for the position.
        VideoView videoView = new VideoView(holder.videoSurfaceFrame,holder.textureView,
                holder.progress, holder.ibRetry,holder.tvVideo,ctx,
                video,holder.llVideoView, viewType);
        // The old VideoView for this position is stopped before the new one replaces it, so two
        // views never drive the same row. The new one is restarted here only on a rebind of a
        // visible row. On a first bind the attach callback that follows starts it.
        VideoView previous = videoViews.get(position);
        if (previous != null){
            previous.stopCam();
        }
        videoViews.put(position,videoView);
        if (previous != null && videosVisible.contains(position)){
            videoView.startCam();
        }
        Log.d(TAG,"videoViews "+videoViews.size());
    }

    @Override
    public int getItemCount() {
        return (videos == null) ? 0 : videos.size();
    }

    public VideoCameraViewAdapter(Context c, ArrayList<Video> vids, int type){
        ctx = c;
        videos = vids;
        videoViews = new SparseArray<>();
        videosVisible = new ArrayList<>();
        viewType = type;
    }

    /**
     * The item id is the position itself, so ids change whenever the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a recycled holder can only be handed back to the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.llVideoView.removeAllViews();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {

        // The position is read before calling super; it can be NO_POSITION (-1), and such a row
        // is not tracked.
        int position = holder.getAdapterPosition();
        super.onViewAttachedToWindow(holder);
        if (position == RecyclerView.NO_POSITION){
            return;
        }
        if (!videosVisible.contains(position)){
            videosVisible.add(position);
        }
        if (videoViews.indexOfKey(position) >= 0){
            videoViews.get(position).startCam();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        int position = holder.getAdapterPosition();
        super.onViewDetachedFromWindow(holder);
        if (videosVisible.contains(position)){
            videosVisible.remove(videosVisible.indexOf(position));
        }
        if (videoViews.indexOfKey(position) >= 0){
            videoViews.get(position).stopCam();
        }
    }

    /**
     * Only streams whose status is one of these four codes are stopped; any other status is left
     * as it is. This relies on bind having stored a VideoView for every attached position.
     */
    public void pauseVisibleCams(){
        for (Integer position: videosVisible
             ) {
            int status = videoViews.get(position).getStatus();
            switch (status) {
                case 261:
                case 258:
                case 260:
                case 259:
                    videoViews.get(position).stopCam();
                    break;
            }
        }
    }

    /**
     * A stream restarts only when its status is 0, 261 or 262 and hasError() is false. Code 261
     * appears in both switches, so a stream stopped by pauseVisibleCams from that status can be
     * resumed here.
     */
    public void resumeVisibleVideos(){
        for (Integer position: videosVisible
                ) {
            int status = videoViews.get(position).getStatus();
            boolean error = videoViews.get(position).hasError();
            switch (status) {
                case 0:
                case 261:
                case 262:
                    if (!error){
                        videoViews.get(position).startCam();
                    }
                    break;
            }
        }
    }


    /**
     * Looks up each row's views once, when item_video_view is inflated; onBindViewHolder hands
     * them to the VideoView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvVideo;
        LinearLayout llVideoView;
        ViewStub surfaceStub;
        FrameLayout videoSurfaceFrame;
        TextureView textureView;
        ProgressBar progress;
        AppCompatImageButton ibRetry;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.llVideoView = itemView.findViewById(R.id.ll_videoview);
            this.videoSurfaceFrame = itemView.findViewById(R.id.video_surface_frame);
            this.surfaceStub = itemView.findViewById(R.id.surface_stub);
            this.progress = itemView.findViewById(R.id.progress);
            this.ibRetry = itemView.findViewById(R.id.btn_retry);
            this.tvVideo = itemView.findViewById(R.id.tvVid);
            this.textureView = itemView.findViewById(R.id.vlc_texture_view);
        }
    }

}
