/*
 * Lets the user build a new video group or edit a saved one by picking videos with switches,
 * naming the group and choosing a one-, two- or three-column layout. All saved groups are read
 * from the shared-preference repository into vg. In edit mode the chosen group is copied into
 * videoGroup and removed from vg; saving appends videoGroup to vg and writes the whole list back.
 * The checks list, one 0/1 flag per video in lista, is shared with the adapter and kept in step
 * with videoGroup's videos. updateUI enables saving only when there is a name and at least one
 * video.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.Video;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceRepository;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoGroupManagerFragment extends Fragment {
    private static final String TAG = VideoGroupManagerFragment.class.getSimpleName();

    /**
     * Argument keys, which the hosting activity also reads when it copies its intent extras.
     */
    public static final String KEY_VIDEOGROUP = "com.smartpanics.android.conecta2.videoGroup";
    public static final String KEY_NEW_GROUP = "com.smartpanics.android.conecta2.newGroup";
    public static final String KEY_VG_POSITION = "com.smartpanics.android.conecta2.videoGroupPosition";

    private SwipeRefreshLayout swipeContainer;
    private RecyclerView listVideos;
    private TextInputEditText tietGroupName;
    private Button btnNewGroup;
    private Button btnCancel;
    private ImageButton ib1Col;
    private ImageButton ib2Col;
    private ImageButton ib3Col;
    private RecyclerView.LayoutManager layoutManager;
    private List<Video> lista;
    private String groupName;
    /**
     * The selected column layout, 1 to 3; setViewType highlights the matching button.
     */
    private int grouptype;
    private ArrayList<VideoGroup> vg;
    private VideoGroup videoGroup;
    /**
     * One flag per entry of lista, 1 when that video is in videoGroup; same length and order as
     * lista.
     */
    private List<Integer> checks;
    private boolean newgroup;
    /**
     * Position of the edited group in the saved list, or -1 when creating a new one.
     */
    private int vgPos = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.fragment_videogroup_manager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loaded before loadData, because editing a group reads it from this list.
        vg = VideogroupSharedPreferenceRepository.getVideoGroups();

        listVideos = (RecyclerView)view.findViewById(R.id.listVideos);
        tietGroupName = (TextInputEditText)view.findViewById(R.id.tietGroupName);
        btnNewGroup = (Button)view.findViewById(R.id.btnNewGroup);
        btnCancel = (Button)view.findViewById(R.id.btnCancel);
        swipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);

        ib1Col = (ImageButton)view.findViewById(R.id.ib1Col);
        ib2Col = (ImageButton)view.findViewById(R.id.ib2Col);
        ib3Col = (ImageButton)view.findViewById(R.id.ib3Col);

        listVideos.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        listVideos.setLayoutManager(layoutManager);

        // Starts empty and loadData replaces it when editing. It must exist first because
        // setViewType calls updateUI, which reads its videos.
        videoGroup = new VideoGroup();

        ib1Col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grouptype = 1;
                setViewType();
            }
        });
        ib2Col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grouptype = 2;
                setViewType();
            }
        });
        ib3Col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grouptype = 3;
                setViewType();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving closes the screen right after the list is written.
                updateVideoGroups();
                finish();
            }
        });

        tietGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText while loading an edited group also lands here, so groupName is
                // refreshed then too.
                groupName = s.toString();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI();
                        }
                    });
                }
            }
        });

        // Must be non-null before loadData, because setViewType inside it calls updateUI, which
        // calls groupName.isEmpty().
        groupName = "";
        loadData();
        // Created after loadData so that loadChecks can fill it from lista and from the group just
        // loaded.
        checks = new ArrayList<>();
        // If no video list came in the arguments, lista is set to an empty list there.
        loadChecks();

        // The adapter is attached 200 ms later on the UI thread, not during view creation.
        listVideos.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadListView();
            }
        }, 200);

    }
    /**
     * Resets all three layout buttons to the plain color and highlights only the chosen one; a
     * grouptype outside 1 to 3 leaves none highlighted.
     */
    private void setViewType(){
        ib1Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grayRenvaTro));
        ib2Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grayRenvaTro));
        ib3Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grayRenvaTro));
        switch (grouptype){
            case 1:
                ib1Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.barGray));
                break;
            case 2:
                ib2Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.barGray));
                break;
            case 3:
                ib3Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.barGray));
                break;
        }

        updateUI();

    }

    private void loadChecks(){
        if (lista == null) lista = new ArrayList<>();
        // Example: video uids 4, 7 and 9 in lista with a group holding uid 7 give checks 0, 1, 0.
        for (Video v: lista){
            boolean isChecked = false;
            for (Video g: videoGroup.getGroup()){
                // entries without a valid id never match
                if (g.getVideoUid() == -1){
                    continue;
                }
                if (v.getVideoUid() == g.getVideoUid()) {
                    isChecked = true;
                    break;
                }
            }
            checks.add(isChecked ? 1 : 0);
        }
    }

    private void loadData() {
        Bundle extras = getArguments();
        if (extras != null) {
            // The list arrives as a JSON string; an empty or missing one leaves lista null until
            // loadChecks.
            String videolist = extras.getString("com.smartpanics.android.conecta2.videolist", "");
            if (!videolist.isEmpty()){
                loadList(videolist);
            }
            // A missing flag reads as false, which leads into the edit path.
            newgroup = extras.getBoolean(KEY_NEW_GROUP);
            if (!newgroup) {
                vgPos = extras.getInt(KEY_VG_POSITION, -1);
                // A missing or negative position falls back to creating a new group.
                if (vgPos < 0) {
                    newgroup = true;
                } else {
                    loadVideoGroup(vgPos);
                    grouptype = videoGroup.getViewType();
                    btnNewGroup.setText(getString(R.string.save));
                    groupName = videoGroup.getGroupName();
                    tietGroupName.setText(groupName);
                }
            } else {
                grouptype = 1;
            }
            setViewType();
        } else {
            // Without arguments there is nothing to edit, so the screen closes.
            finish();
        }
    }

    private void loadListView(){
        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoGroupManagerAdapter vga = new VideoGroupManagerAdapter(getActivity(), lista, checks);
                    vga.setVideoManagerListener(new VideoManagerInterface() {
                        @Override
                        public void onCheckedChange(int position, boolean checked) {
                            // Looks the video up in the group by uid; a negative index means it is
                            // not in the group.
                            int index = videoGroup.getVideoIndexById(lista.get(position).getVideoUid());
                            if(index >= 0 && !checked) {
                                videoGroup.getGroup().remove(index);
                                checks.set(position, 0);
                            } else {
                                // Adds only while the group holds fewer than nine videos, the same
                                // limit the adapter checks.
                                if (index < 0 && checked && videoGroup.getGroup().size() < 9) {
                                    videoGroup.getGroup().add(lista.get(position));
                                    checks.set(position, 1);
                                }
                            }
                            // Rebinding makes every switch match checks again.
                            vga.notifyDataSetChanged();
                            updateUI();
                        }

                        @Override
                        public void onError(int position, int error) {
                            Log.e(TAG, "Max cams reached");
                            // The adapter already set this flag to 1; clearing it and redrawing
                            // turns the switch back off.
                            checks.set(position, 0);
                            vga.notifyDataSetChanged();
                            Toast.makeText(getContext(), R.string.my_cams_txt_hint_add, Toast.LENGTH_SHORT).show();
                        }
                    });
                    listVideos.setAdapter(vga);
                    listVideos.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void loadList(String list){

        // The TypeToken keeps the generic element type, so Gson builds Video objects rather than
        // maps.
        Type t = new TypeToken<List<Video>>(){}.getType();
        Gson g = new Gson();
        lista = g.fromJson(list, t);

    }

    private void loadVideoGroup(int position){

        // A position past the end leaves videoGroup as the empty new group.
        if (vg != null && position < vg.size()) {
            videoGroup = new VideoGroup();
            videoGroup.setGroupName(vg.get(position).getGroupName());
            videoGroup.setGroup(vg.get(position).getGroup());
            videoGroup.setViewType(vg.get(position).getViewType());
            // Removing the entry means saving appends the edited copy instead of keeping both, and
            // the edited group ends up at the end of the list. Cancelling writes nothing, so the
            // stored list still holds the original.
            vg.remove(position);
        }

    }

    private void finish(){
        // Each step checks getActivity because the fragment can be detached, including during the
        // 250 ms wait.
        if (getActivity() == null) return;
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(tietGroupName.getWindowToken(), 0);

        if (getActivity() == null) return;
        // The keyboard is hidden first, and the activity finishes 250 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               if (getActivity() == null) return;
               getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       if (getActivity() != null) {
                           getActivity().finish();
                       }
                   }
               });
            }
        }, 250);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void updateVideoGroups(){
        // In edit mode the old entry was removed from vg on load, so this replaces it rather than
        // adding a duplicate.
        vg.add(videoGroup);
        VideogroupSharedPreferenceRepository.saveVideoGroups(vg);
    }

    private void updateUI(){
        // Example: the name "Front" with two videos enables saving, while clearing the name or
        // unchecking every video disables it. The name and layout are written into the group only
        // while both conditions hold.
        if (!groupName.isEmpty() && !videoGroup.getGroup().isEmpty()) {
            videoGroup.setGroupName(groupName);
            videoGroup.setViewType(grouptype);
            btnNewGroup.setEnabled(true);
        }else {
            btnNewGroup.setEnabled(false);
        }

    }


}
