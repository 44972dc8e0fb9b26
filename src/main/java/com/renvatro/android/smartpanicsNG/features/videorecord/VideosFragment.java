/*
 * Shows the user's video cameras as a flat list or as saved groups, loading them from the server
 * in two chained GET requests. onViewCreated binds the views and calls refreshUI, which either
 * shows the disabled-module view or starts getData. getData's callback rebuilds lista from the
 * main cameras and then calls getDataLinks, whose callback appends the linked cameras, attaches
 * the list adapter and reconciles the stored groups against the fresh list. Two tab buttons flip
 * isListSelected, and setListSelectedIndicator applies that choice to the views. Groups are read
 * from and written back to preferences, and tapping a camera, a group or the new-group button
 * opens another activity with the data passed as extras.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.video.Video;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.features.taccount.cameras.VideoCameraActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.cameras.VideoCameraViewsActivity;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends Fragment {
    private static final String TAG = "VideosFragment";

    /**
     * Cameras currently listed, in adapter order. getData replaces it with the main cameras and
     * getDataLinks appends the linked ones, so an item click at position i maps straight to
     * lista.get(i). It is also the reference list that checkGrupos syncs the groups against and
     * what listToJson sends to the group editor.
     */
    private List<Video> lista;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private TextView textViewTitle;
    private ListView listVideos;
    private ListView listGroups;
    private View moduleDisabled;
    /**
     * Groups read from VideogroupSharedPreferenceRepository. checkGrupos and the delete callback
     * change this list in place, and updateGroups writes the whole list back to preferences.
     */
    private ArrayList<VideoGroup> groups;
    private final String userAccounts = "";
    private Button btnNewGroup;
    private LinearLayout llCamsSelector;
    private LinearLayout llCamsGroupSelected;
    private LinearLayout llCamsListSelected;
    private ImageButton ibCamsList;
    private ImageButton ibCamsGroup;
    /**
     * True while the camera-list tab is active and false for the groups tab. onViewCreated starts
     * it at true, and only the two tab buttons change it.
     */
    private boolean isListSelected;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewTitle = view.findViewById(R.id.textViewTitle);
        reintentarLayout = view.findViewById(R.id.layoutReintentarVideos);
        reintentarButton = view.findViewById(R.id.buttonReintentarVideos);
        listVideos = view.findViewById(R.id.listVideos);
        listGroups = view.findViewById(R.id.listGroups);
        btnNewGroup = view.findViewById(R.id.btnNewGroup);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        moduleDisabled = view.findViewById(R.id.fra_mov_lay_moduledisabled);
        llCamsSelector = view.findViewById(R.id.llMyCamsSel);
        llCamsGroupSelected = view.findViewById(R.id.llCamsGroupSelected);
        llCamsListSelected = view.findViewById(R.id.llCamListSelected);
        ibCamsList = view.findViewById(R.id.ibCamsList);
        ibCamsGroup = view.findViewById(R.id.ibCamsGroup);

        // Must be set before refreshUI, because refreshUI calls setListSelectedIndicator, which
        // reads this flag.
        isListSelected = true;
        setListeners();
        refreshUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after loadGrupos has found at least one stored group. Later
        // resumes then reload the groups from preferences and push them into that adapter instead
        // of building a new one; while none are stored, loadGrupos runs again on every resume.
        if(listGroups.getAdapter() != null){
            groups = VideogroupSharedPreferenceRepository.getVideoGroups();
            ((VideoGroupAdapter)listGroups.getAdapter()).setList(groups);
            ((VideoGroupAdapter)listGroups.getAdapter()).notifyDataSetChanged();
            // Only unhides the groups list on the groups tab, so the list tab keeps it hidden.
            if(!isListSelected) listGroups.setVisibility(View.VISIBLE);
        }else {
            loadGrupos();
            setListSelectedIndicator();
        }
    }

    public void refreshUI(){
        textViewTitle.setText(R.string.videos_android);

        // The module counts as off when its stored flag is 0 or the user token is null or empty.
        // In either case nothing is fetched and only the disabled view is left visible.
        if (ModulesSharedPreferenceRepository.getVideoModuleEnabled() == 0 || RenvaTroApplication.getAppContext().getAwccUserToken() == null || RenvaTroApplication.getAppContext().getAwccUserToken().equals("")) {
            moduleDisabled.setVisibility(View.VISIBLE);
            swipeContainer.setVisibility(View.GONE);
            reintentarLayout.setVisibility(View.GONE);
            llCamsSelector.setVisibility(View.GONE);
        }else{
            moduleDisabled.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.VISIBLE);
            listVideos.setDividerHeight(0);
            setListSelectedIndicator();
            swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro, R.color.grayRenvaTro,
                    R.color.darkGrayRenvaTro, R.color.black);
            // Starts empty; getData's callback replaces it once the main cameras arrive.
            lista = new ArrayList<>();
            getData();
        }
    }

    /**
     * The active tab's indicator becomes VISIBLE and the other becomes INVISIBLE, so it keeps its
     * layout space, while the inactive tab's list becomes GONE. A tab's list is only made visible
     * when it has content: with no groups, the groups list is not shown, though the new-group
     * button still is.
     */
    private void setListSelectedIndicator(){
        if(isListSelected){
            llCamsListSelected.setVisibility(View.VISIBLE);
            llCamsGroupSelected.setVisibility(View.INVISIBLE);
            if(lista != null && lista.size() > 0) listVideos.setVisibility(View.VISIBLE);
            listGroups.setVisibility(View.GONE);
            btnNewGroup.setVisibility(View.GONE);
        }else{
            llCamsListSelected.setVisibility(View.INVISIBLE);
            llCamsGroupSelected.setVisibility(View.VISIBLE);
            if(groups != null && groups.size() > 0) listGroups.setVisibility(View.VISIBLE);
            btnNewGroup.setVisibility(View.VISIBLE);
            listVideos.setVisibility(View.GONE);
        }
    }

    private void setListeners(){
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });

        listVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is valid for lista because getDataLinks builds the adapter from that
                // same list.
                Video video = lista.get(i);
                playVideo(video);
            }
        });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        ibCamsGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already active does nothing.
                if(isListSelected){
                    isListSelected = false;
                    setListSelectedIndicator();
                }
            }
        });

        ibCamsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isListSelected){
                    isListSelected = true;
                    setListSelectedIndicator();
                }
            }
        });

        btnNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if(activity != null){
                    Intent intent = new Intent(getActivity(), VideoGroupManagerActivity.class);
                    // The editor receives every current camera as Gson JSON plus a flag marking a
                    // new group. No group or position is sent, unlike launchVideoGroup.
                    intent.putExtra("com.smartpanics.android.conecta2.videolist", listToJson());
                    intent.putExtra("com.smartpanics.android.conecta2.newGroup", true);
                    startActivity(intent);
                }

            }
        });

    }


    /**
     * Opens the player for one camera with its stream and a title built from name and description.
     * For example, a main camera named "Lobby" gets "Lobby - Principal", because getData fixes
     * that description.
     */
    private void playVideo(Video video) {

        Intent intent = new Intent(getActivity(), VideoCameraActivity.class);
        intent.putExtra("EXTRA_LINK_RTSP", video.getStream());
        intent.putExtra("EXTRA_CAMERA_NAME", video.getName() + " - " + video.getDescription());
        startActivity(intent);
    }

    /**
     * Passes only the group's index under "position", not the group's cameras; pos is the adapter
     * position from VideoGroupAdapter.
     */
    private void playVideoView(int pos) {
        Intent intent = new Intent(getActivity(), VideoCameraViewsActivity.class);
        intent.putExtra("position", pos);
        startActivity(intent);
    }

    /**
     * First of the two chained requests. It shows the spinner, hides the list, retry layout and
     * tab selector, then fetches the main cameras. On success its callback calls getDataLinks,
     * which finishes the load and stops the spinner; on failure it shows the retry layout and
     * hides the swipe container instead.
     */
    public void getData() {

        // The spinner is forced on only when nothing is listed yet, since a pull-to-refresh over a
        // filled list is already showing it. The call is posted to run later on the UI thread
        // rather than inline.
        if ((listVideos.getAdapter() == null) || ((listVideos.getAdapter() != null) && (listVideos.getAdapter().getCount() == 0))) {
            swipeContainer.post(new Runnable() {
                @Override public void run() {
                    swipeContainer.setRefreshing(true);
                }
            });
        }
        listVideos.setVisibility(View.GONE);
        reintentarLayout.setVisibility(View.GONE);
        llCamsSelector.setVisibility(View.GONE);
        swipeContainer.setVisibility(View.VISIBLE);

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/rest/search/m_cuentas_video";
        // The request URL is the host, port and path, with whatever Util.getTimeStampParam(true)
        // returns appended.
        String parametros = url + Util.getTimeStampParam(true);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        Log.i("VIDEOS", parametros);
        HttpGetRequest request = new HttpGetRequest(parametros, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean completedWithoutErrors, String response) {

                // The fragment may be detached by the time the response arrives. Without an
                // activity there is nothing to update, so the result is dropped.
                if (getActivity() == null) return;

                if (completedWithoutErrors) {
                    try {
                        Log.i("VIDEO", response);
                        JSONObject jObj = new JSONObject(response);
                        // A missing "rows" array leaves ar null, so ar.length() throws and the
                        // outer catch shows the retry layout.
                        JSONArray ar = jObj.optJSONArray("rows");
                        lista = new ArrayList<>();
                        // Each row is parsed on its own, so a JSONException or a missing
                        // "formdata" object (fd2 null) only skips that row. A non-numeric
                        // cuv_idKey or cuv_iVideoID throws NumberFormatException, which this row
                        // catch does not cover. That exception reaches the outer catch, and the
                        // whole load shows the retry layout.
                        for (int i = 0; i < ar.length(); i++) {
                            try {
                                JSONObject obj = ar.getJSONObject(i);
                                Video v = new Video();
                                v.setName(obj.optString("cue_cnombre"));
                                v.setDescription("Principal");
                                v.setId(obj.optString("cuv_iVideoID", "0"));
                                // cuv_cLinkDSS holds a nested JSON string whose "formdata" object
                                // carries the link and connection fields. The "{}" default parses
                                // but has no formdata, so such a row is skipped.
                                String fd = obj.optString("cuv_cLinkDSS", "{}");
                                JSONObject json = new JSONObject(fd);
                                JSONObject fd2 = json.optJSONObject("formdata");
                                v.setcLink(fd2.optString("cuv_clink",""));
                                v.setVideoUid(Integer.parseInt(obj.optString("cuv_idKey", "-1")));
                                v.setIdVideo(Integer.parseInt(obj.optString("cuv_iVideoID", "-1")));
                                if (v.getCameraType() == 2) {
                                    v.setDGuardValues(
                                            fd2.optString("_uri", ""),
                                            fd2.optString("_port", ""),
                                            fd2.optString("_camara", ""),
                                            fd2.optString("_user", ""),
                                            fd2.optString("_password", ""));
                                } else if (v.getCameraType() == 1){
                                    v.setHikvisionValues(
                                            fd2.optString("_uri", ""),
                                            fd2.optString("_port", ""),
                                            fd2.optString("_user", ""),
                                            fd2.optString("_password", ""),
                                            fd2.optString("_camara", "1"),
                                            fd2.optString("_codec", "M"));
                                }else {
                                    v.setStream("rtsp://" + fd2.optString("_rtsplink", ""));
                                }

                                // Rows whose type is -1 never enter the list.
                                if (v.getCameraType() != -1) {
                                    lista.add(v);
                                }
                            } catch (NullPointerException | JSONException nulEx) { }
                        }
                        // Runs only after every row is parsed, because the links request appends
                        // to the lista assigned above.
                        getDataLinks();

                    } catch (Exception e) {
                        e.printStackTrace();
                        reintentarLayout.setVisibility(View.VISIBLE);
                        swipeContainer.setVisibility(View.GONE);
                    }
                } else {
                    // The spinner is not stopped on this path; hiding the swipe container removes
                    // it from view, and the retry button starts over with getData.
                    reintentarLayout.setVisibility(View.VISIBLE);
                    swipeContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressUpdated(int percentageComplete) {
            }
        }, TokenType.USER);
        request.execute();
    }

    /**
     * Second request: fetches the linked cameras and appends them to the lista built by getData.
     * It then attaches the adapter, shows the tab selector and reconciles the groups. It relies on
     * lista being already filled, so getData's callback is its only caller.
     */
    public void getDataLinks() {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/rest/search/m_cuentas_video_links";
        String parametros = url + Util.getTimeStampParam(true);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        Log.i("VIDEOS", parametros);
        HttpGetRequest request = new HttpGetRequest(parametros, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean completedWithoutErrors, String response) {
                if (getActivity() == null) return;
                // Stopped before parsing, so the spinner ends on both success and failure.
                swipeContainer.setRefreshing(false);
                if (completedWithoutErrors) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        Log.i("VIDEO", response);
                        JSONArray ar = jObj.optJSONArray("rows");
                        // Unlike in getData, this row catch takes any Exception, so a bad number
                        // or a missing formdata only skips the row.
                        for (int i = 0; i < ar.length(); i++) {

                            try {
                                JSONObject obj = ar.getJSONObject(i);
                                Video v = new Video();
                                v.setName(obj.optString("cue_cnombre"));
                                v.setDescription(obj.optString("zon_cdescripcion",""));
                                v.setId(obj.optString("tvi_iid", "0"));
                                String fd = obj.optString("cvl_clinkdss", "{}");
                                JSONObject json = new JSONObject(fd);
                                JSONObject fd2 = json.optJSONObject("formdata");
                                v.setcLink(fd2.optString("_cvl_clinkdss",""));
                                v.setIdVideo(Integer.parseInt(obj.optString("tvi_iid", "-1")));
                                // Linked cameras get negative uids so they don't clash with the main cameras
                                v.setVideoUid(-1 - Integer.parseInt(obj.optString("cvl_idKey", "-1")));

                                if (v.getCameraType() == 2) {
                                    // "_camara" defaults to "0" here but to "" in getData.
                                    v.setDGuardValues(
                                            fd2.optString("_uri", ""),
                                            fd2.optString("_port", ""),
                                            fd2.optString("_camara", "0"),
                                            fd2.optString("_user", ""),
                                            fd2.optString("_password", ""));
                                } else if (v.getCameraType() == 1){
                                    v.setHikvisionValues(
                                            fd2.optString("_uri", ""),
                                            fd2.optString("_port", ""),
                                            fd2.optString("_user", ""),
                                            fd2.optString("_password", ""),
                                            fd2.optString("_camara", "1"),
                                            fd2.optString("_codec", "M"));
                                }else {
                                    v.setStream("rtsp://" + fd2.optString("_rtsplink", ""));
                                }
                                if (v.getCameraType() != -1) {
                                    // Only negative uids are appended. cvl_idKey 5 gives -1 - 5 =
                                    // -6 and is kept, while a missing key defaults to "-1" and
                                    // gives 0, so that row is dropped.
                                    if(v.getVideoUid() < 0) lista.add(v);
                                }
                            } catch (Exception nulEx) {

                            }
                        }

                        // The adapter is rebuilt on every load from the combined list, so list
                        // positions match lista indexes.
                        listVideos.setAdapter(new VideoAdapter(getActivity(), lista));
                        listVideos.setVisibility(View.VISIBLE);
                        llCamsSelector.setVisibility(View.VISIBLE);
                        setListSelectedIndicator();

                        // Groups have usually been loaded by onResume already; this only loads
                        // them when that left the field null.
                        if(groups == null) loadGrupos();

                        // Must run after lista is complete, since checkGrupos deletes any group
                        // member missing from it.
                        checkGrupos();

                    } catch (Exception e) {
                        e.printStackTrace();
                        reintentarLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdated(int percentageComplete) {
            }
        }, TokenType.USER);
        request.execute();
    }

    /**
     * Reconciles every stored group with lista by uid. A member whose uid is found gets its
     * idVideo, name, description, cLink and stream overwritten with the fresh camera's values. A
     * member with no match is removed, and a group left empty is removed too; the result is saved
     * without notifying the adapter. Example: a group with uids 3 and -6 while lista holds only
     * uid 3 loses member -6 and keeps one member, and if neither uid is present the group is
     * deleted.
     */
    private void checkGrupos(){
        boolean elimino;
        for(int i = 0; i < groups.size(); i++){
            for(int j = 0; j < groups.get(i).getGroup().size(); j++){
                elimino = true;
                for (Video v : lista) {
                    if (v.getVideoUid() == groups.get(i).getGroup().get(j).getVideoUid()) {
                        if(v.getIdVideo() != groups.get(i).getGroup().get(j).getIdVideo())
                            groups.get(i).getGroup().get(j).setIdVideo(v.getIdVideo());
                        if(!v.getName().equals(groups.get(i).getGroup().get(j).getName()))
                            groups.get(i).getGroup().get(j).setName(v.getName());
                        if(!v.getDescription().equals(groups.get(i).getGroup().get(j).getDescription()))
                            groups.get(i).getGroup().get(j).setDescription(v.getDescription());
                        if(!v.getcLink().equals(groups.get(i).getGroup().get(j).getcLink()))
                            groups.get(i).getGroup().get(j).setcLink(v.getcLink());
                        if(!v.getStream().equals(groups.get(i).getGroup().get(j).getStream()))
                            groups.get(i).getGroup().get(j).setStream(v.getStream());
                        elimino = false;
                        break;
                    }
                }
                if(elimino) {
                    groups.get(i).getGroup().remove(j);
                    // Stepping j back makes sure the next member, which shifts into index j after
                    // the removal, is not skipped.
                    j--;
                }
            }
            if(groups.get(i).getGroup().size() == 0) {
                groups.remove(i);
                // Same step-back as for members, so the group that slides into index i is still
                // checked.
                i--;
            }
        }
        updateGroups(false);
    }

    /**
     * Linear search that returns the first position in lista whose uid equals uid. It returns -1
     * when no camera matches or when lista is null or empty.
     */
    private int getIndexByUid(int uid){
        if(lista == null || lista.size() == 0) return -1;
        for(int i = 0; i < lista.size(); i++){
            if(lista.get(i).getVideoUid() == uid) return i;
        }

        return -1;
    }

    /**
     * When the stored list is empty, the groups list is hidden and no adapter is attached. That is
     * why onResume keeps calling this method until at least one group exists.
     */
    private void loadGrupos(){
        groups = VideogroupSharedPreferenceRepository.getVideoGroups();
        if(groups != null && groups.size() < 1) listGroups.setVisibility(View.GONE);
        else {
            VideoGroupAdapter adapter = new VideoGroupAdapter(getActivity(), groups);
            // Row callbacks open the group in the views activity, delete it, or edit it; tapping
            // the row itself also edits.
            adapter.setVideoGroupListener(new VideoGroupInterface() {
                @Override
                public void onVideoGroup(int pos) {
                    playVideoView(pos);
                }

                @Override
                public void onDeleteGroup(int pos) {
                    // An out-of-range position removes nothing, but the list is still refreshed
                    // and saved.
                    if(pos >= 0 && pos < groups.size()) groups.remove(pos);
                    updateGroups(true);
                }

                @Override
                public void onEditGroup(int pos) {
                    launchVideoGroup(pos);
                }
            });
            listGroups.setAdapter(adapter);
            listGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    launchVideoGroup(i);
                }
            });
        }
    }

    /**
     * Opens the editor for an existing group. Besides all cameras, it sends the group's JSON and
     * its position, so pos must be a valid index into groups.
     */
    private void launchVideoGroup(int pos){
        Activity activity = getActivity();
        if(activity != null){
            Intent intent = new Intent(getActivity(), VideoGroupManagerActivity.class);
            intent.putExtra("com.smartpanics.android.conecta2.videolist", listToJson());
            intent.putExtra("com.smartpanics.android.conecta2.newGroup", false);
            intent.putExtra("com.smartpanics.android.conecta2.videoGroup", videogroupToJson(pos));
            intent.putExtra("com.smartpanics.android.conecta2.videoGroupPosition", pos);
            startActivity(intent);
        }
    }

    /**
     * Persists the whole groups list. The cast and notify need the adapter attached by loadGrupos,
     * so they run only when asked.
     */
    private void updateGroups(boolean isRefreshNeeded){
        if(isRefreshNeeded) ((VideoGroupAdapter)listGroups.getAdapter()).notifyDataSetChanged();
        VideogroupSharedPreferenceRepository.saveVideoGroups(groups);
    }

    /**
     * Gson serializes the cameras currently in lista, the same list the video adapter shows.
     */
    private String listToJson(){
        Gson g = new Gson();
        return g.toJson(lista);
    }

    /**
     * Serializes one group for the editor; pos must be within groups or get throws.
     */
    private String videogroupToJson(int pos){
        Gson g = new Gson();
        return g.toJson(groups.get(pos));
    }
}
