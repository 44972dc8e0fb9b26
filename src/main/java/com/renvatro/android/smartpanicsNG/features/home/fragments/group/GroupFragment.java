/*
 * Hosts the group screen, which shows either a notice that the module is disabled or a tabbed
 * pager of group pages. After the views are found, refreshUI reads the group-enabled setting and
 * shows one of the two layouts. In the enabled case it builds a new GroupViewPagerAdapter on the
 * child fragment manager and binds SlidingTabLayout to the pager. Activity results that reach this
 * fragment are passed on to the adapter's current page, so a page that started an activity gets
 * its own result.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;

public class GroupFragment extends Fragment {
    private static final String TAG = GroupFragment.class.getSimpleName();

    ViewPager viewPager;
    GroupViewPagerAdapter adapter;
    SlidingTabLayout mSlidingTabLayout;

    private View contentLayout;
    private View moduleDisabled;
    private TextView textViewTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "@_ onCreate Group Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grupo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.pager);
        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        moduleDisabled  = view.findViewById(R.id.fra_mov_lay_moduledisabled);
        contentLayout   = view.findViewById(R.id.fra_mov_lay_main);
        textViewTitle   = view.findViewById(R.id.textViewTitle);

        // refreshUI needs the views found above, so it runs only after they are set; if it is
        // called earlier, the null fields throw and the exception is caught below.
        refreshUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // adapter stays null while the module is disabled or before refreshUI has run, so results
        // are dropped here in those cases.
        if (adapter != null && adapter.getCurrentFragment() != null)
            adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    public void refreshUI() {
        try {
            textViewTitle.setText(getResources().getText(R.string.my_group).toString().toUpperCase());

            // A stored value of 0 means disabled; any other value shows the pager.
            if (GroupConfigSharedPreferenceRepository.getConfigureGroupEnabled() == 0) {
                moduleDisabled.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                moduleDisabled.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                // Each refresh on an enabled module makes a new adapter. The child fragment
                // manager is used because the pages are nested inside this fragment.
                adapter = new GroupViewPagerAdapter(getChildFragmentManager(), getContext());
                viewPager.setAdapter(adapter);

                mSlidingTabLayout.setBackgroundColor(0xFFABABAB);
                mSlidingTabLayout.setDividerColors(Color.WHITE);
                mSlidingTabLayout.setFixed(true);
                mSlidingTabLayout.setViewPager(viewPager);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
