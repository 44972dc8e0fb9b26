/*
 * Supplies the home screen's swipeable pages and their tab headers from runtime configuration. The
 * constructor builds one option per home feature, lets the app config sort them, records which
 * ones are enabled, and adds a single blank placeholder option when none is. The titles, icons and
 * enabled flags stay index-aligned with the sorted options. The pager asks getItem for a fragment
 * at each position, which maps that position's icon resource to a new fragment, while getTabView
 * builds each tab's view and may swap the local icon for one downloaded with Picasso. When
 * getModoVecinal() returns 1, getItem ignores that mapping and uses a fixed layout.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainTabOption;
import com.renvatro.android.smartpanicsNG.features.home.fragments.MovilesFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.account.AccountsFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmasFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alerts.AlertsFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.empty.EmptyFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.group.GroupFragment;
import com.renvatro.android.smartpanicsNG.features.inbox.InboxMainFragment;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideosFragment;
import com.renvatro.android.smartpanicsNG.helper.ImageHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Titles and icon resource ids of the sorted options, index-aligned with mainTabOptions;
     * getTabView treats an empty title as the placeholder tab.
     */
    private String[] tabtitles;
    private Integer[] tabIcons;

    /**
     * The same icon ids as a list; getFragment and getPageIndex look positions up by these ids, so
     * the fragment type at a position follows its icon resource.
     */
    private ArrayList<Integer> icons = new ArrayList<>();
    private ArrayList<MainTabOption> mainTabOptions = new ArrayList<>();
    /**
     * One flag per entry of mainTabOptions, in the same sorted order, taken from isEnabled(); the
     * placeholder always gets true.
     */
    private final ArrayList<Boolean> listTabsEnabled = new ArrayList<>();
    /**
     * Page count fixed at construction; it counts every option returned by sortMenuOptionList,
     * enabled or not, plus the placeholder if one was added.
     */
    private int pageCount;

    /**
     * Each field holds only a weak reference to the latest fragment created of that kind, so the
     * adapter does not keep it alive after the FragmentManager drops it.
     */
    private WeakReference<AlarmasFragment> alarmasFragment;
    private WeakReference<AccountsFragment> cuentasFragment;
    private WeakReference<MovilesFragment> movilesFragment;
    private WeakReference<GroupFragment> groupsFragment;
    private WeakReference<AlertsFragment> alertsFragment;
    private WeakReference<InboxMainFragment> inboxFragment;
    private WeakReference<VideosFragment> videosFragment;

    /**
     * Last fragment the pager reported as primary through setPrimaryItem.
     */
    private Fragment mCurrentFragment;
    Context context;

    public HomeViewPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        this.context = context;
        Log.d("HomeViewPagerAdapter", "@_ new Home View Pager Adapter");

        // All page lists are built once here; getCount and the tab lookups read them without
        // rebuilding, so later config changes are not reflected by this adapter.
        update();
    }

    /**
     * Builds six options in a fixed order, each from a title string, a local icon, two flags
     * computed from config, a fixed number and a remote image URL. For the alarms option the first
     * flag is true only when the home alarm buttons are not all disabled and its mode is not 0;
     * the second flag is true unless that mode is 2. The accounts, vehicles, groups and cameras
     * options follow the same pattern from their own func value, but their first flag also needs
     * getModoVecinal() != 1.
     */
    private void update()
    {
        // Add MainTabOptions
        this.mainTabOptions.add(new MainTabOption(
                context.getString(R.string.my_alarms).toUpperCase(),
                R.drawable.icon_alarmas,
                !RenvaTroApplication.getAppConfigData().areHomeAlarmBtnsAllDisabled() && RenvaTroApplication.getAppConfigData().getModoBtnMisAlarmas() != 0,
                RenvaTroApplication.getAppConfigData().getModoBtnMisAlarmas() != 2,
                0,
                RenvaTroApplication.getAppConfigData().getUrlBtnHomeMenu().getUrlImgBtnMenuAlarma()));


        this.mainTabOptions.add(new MainTabOption(
                context.getString(R.string.accounts).toUpperCase(),
                R.drawable.icon_cuentas,
                ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMisCuentas() != 0,
                RenvaTroApplication.getAppConfigData().getFuncMisCuentas() != 2,
                1,
                RenvaTroApplication.getAppConfigData().getUrlBtnHomeMenu().getUrlImgBtnMenuCuentas()));

        this.mainTabOptions.add(new MainTabOption(
                context.getString(R.string.my_vehicles).toUpperCase(),
                R.drawable.icon_moviles,
                ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMisMoviles() != 0,
                RenvaTroApplication.getAppConfigData().getFuncMisMoviles() != 2,
                6,
                RenvaTroApplication.getAppConfigData().getUrlBtnHomeMenu().getUrlImgBtnMenuMoviles()));

        this.mainTabOptions.add(new MainTabOption(
                context.getString(R.string.groups).toUpperCase(),
                R.drawable.icon_grupos,
                ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMiGrupo() != 0,
                RenvaTroApplication.getAppConfigData().getFuncMiGrupo() != 2,
                4,
                RenvaTroApplication.getAppConfigData().getUrlBtnHomeMenu().getUrlImgBtnMenuGrupos()));

        // This first flag is true when getModoVecinal() == 1 or getExtraButtons() == 1. So when
        // getModoVecinal() is 1, the alerts option's first flag is true while accounts, vehicles,
        // groups and cameras get false. The second flag is always true.
        this.mainTabOptions.add(new MainTabOption(
                context.getString(R.string.alerts).toUpperCase(),
                R.drawable.icon_alertas,
                ParametersSharedPreferenceRepository.getModoVecinal() == 1 || ParametersSharedPreferenceRepository.getExtraButtons() == 1,
                true,
                8,
                RenvaTroApplication.getAppConfigData().getUrlBtnHomeMenu().getUrlImgBtnMenuAlerta()));

        this.mainTabOptions.add(new MainTabOption(
                context.getString(R.string.videos_android).toUpperCase(),
                R.drawable.icon_camaras,
                ParametersSharedPreferenceRepository.getModoVecinal() != 1 &&
                    RenvaTroApplication.getAppConfigData().getFuncMisCamaras() != 0,
                RenvaTroApplication.getAppConfigData().getFuncMisCamaras() != 2,
                2,
                RenvaTroApplication.getAppConfigData().getUrlBtnHomeMenu().getUrlImgBtnMenuCamaras()));


        // Check all tabs enabled
        boolean hasAtLeastAOne = false;
        // The sorted list replaces the built one before the flags are recorded, so listTabsEnabled
        // follows the sorted order, not the order of the adds above.
        mainTabOptions = RenvaTroApplication.getAppConfigData().sortMenuOptionList(mainTabOptions);
        for (MainTabOption mainTabOption : mainTabOptions)
        {
            if(mainTabOption.isEnabled())
            {
                this.listTabsEnabled.add(true);
                hasAtLeastAOne = true;
            }
            else
                this.listTabsEnabled.add(false);
        }

        // Example: if all six options report isEnabled() false, a placeholder is appended after
        // sorting with an empty title, the home_tab_empty icon, -1 and a null URL. It sits last,
        // gets a true flag, and makes pageCount one larger than the sorted list; getFragment maps
        // it to EmptyFragment.
        if (!hasAtLeastAOne) {
            this.mainTabOptions.add(new MainTabOption(
                    "",
                    R.drawable.home_tab_empty,
                    true,
                    true,
                    -1,
                    null));

            this.listTabsEnabled.add(true);
        }

        pageCount = this.mainTabOptions.size();

        // These are derived after the placeholder is added, so the placeholder appears at the same
        // index in the titles, the icons and the icon list.
        this.tabtitles = MainTabOption.getTitlesArray(mainTabOptions);
        this.tabIcons = MainTabOption.getIconArray(mainTabOptions);
        icons = MainTabOption.getIconArrayList(mainTabOptions);

        Log.i("HomeViewAdapter", Arrays.toString(tabtitles));
        Log.i("HomeViewAdapter", Arrays.toString(tabIcons));
    }

    private void setListTabsEnabled(int tabIndex) {
        if (tabIndex == 2) {
            listTabsEnabled.add(false);
        } else {
            listTabsEnabled.add(true);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    private Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position)
    {
        // In this mode getItem ignores the sorted icon list and serves at most two pages; any
        // position from 2 up gets an empty placeholder.
        if(ParametersSharedPreferenceRepository.getModoVecinal() == 1)
        {
            switch (position)
            {
                case 0:
                    // Position 0 shows alarms when isHomeButtonsEnabled() is true, otherwise
                    // alerts, so in that second case positions 0 and 1 both show an alerts
                    // fragment.
                    return RenvaTroApplication.getAppContext().isHomeButtonsEnabled() ? createAlarmasFragment() : createAlertsFragment();

                case 1:
                    return createAlertsFragment();

                default:
                    return EmptyFragment.newInstance();
            }
        }

        return getFragment(position);
    }

    /**
     * Picks the fragment by the icon resource stored at the position, so the order from
     * sortMenuOptionList sets the page order without a separate index table. An icon with no
     * matching case yields null, and each call creates a new fragment instance.
     */
    private Fragment getFragment(int position) {
        switch (this.icons.get(position)) {
            case R.drawable.icon_alarmas:
                return createAlarmasFragment();
            case R.drawable.icon_cuentas:
                return createAwccFragment();
            case R.drawable.icon_moviles:
                return createMovilesFragment();
            case R.drawable.icon_grupos:
                return createGruposFragment();
            case R.drawable.icon_alertas:
                return createAlertsFragment();
            case R.drawable.icon_messages:
                return createInboxFragment();
            case R.drawable.icon_camaras:
                return createVideoFragment();
            case R.drawable.home_tab_empty:
                return EmptyFragment.newInstance();
        }
        return null;
    }


    /**
     * Creates a new fragment on each call and replaces the weak reference; the strong reference is
     * the one returned to the caller.
     */
    private Fragment createAlarmasFragment() {
        alarmasFragment = new WeakReference<>(new AlarmasFragment());
        return alarmasFragment.get();
    }

    private Fragment createAwccFragment() {
        cuentasFragment = new WeakReference<>(new AccountsFragment());
        return cuentasFragment.get();
    }

    private Fragment createGruposFragment() {
        groupsFragment = new WeakReference<>(new GroupFragment());
        return groupsFragment.get();
    }

    private Fragment createMovilesFragment() {
        movilesFragment = new WeakReference<>(new MovilesFragment());
        return movilesFragment.get();
    }

    private Fragment createAlertsFragment() {
        alertsFragment = new WeakReference<>(new AlertsFragment());
        return alertsFragment.get();
    }

    private Fragment createInboxFragment() {
        inboxFragment = new WeakReference<>(new InboxMainFragment());
        return inboxFragment.get();
    }

    private Fragment createVideoFragment() {
        videosFragment = new WeakReference<>(new VideosFragment());
        return videosFragment.get();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        // The identity check avoids reassigning when the same fragment becomes primary again;
        // super is still always called so the base adapter updates its own state.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Non-placeholder titles were already upper-cased in update; this applies it again to
        // whatever string is stored.
        return this.tabtitles[position].toUpperCase();
    }

    /**
     * Builds a standalone tab view for the position from custom_tab_lay. Options with an empty
     * title, such as the placeholder, get no icon at all. Position 0 starts selected, so the first
     * tab shows as chosen before any user input.
     */
    public View getTabView(final int position)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_tab_lay, null);
        final ImageView img = v.findViewById(R.id.icon);

        if (!this.tabtitles[position].equals("")) {
            MainTabOption option= this.mainTabOptions.get(position);

            if (option.getUrl() != null && !option.getUrl().isEmpty())
            {
                // onPrepareLoad shows the local icon while the download runs, and onBitmapLoaded
                // replaces it with the downloaded bitmap. onBitmapFailed changes nothing, so after
                // a failure the icon already set stays in place.
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        Log.d("HomeViewPagerAdaper", "on bitmap loaded");
                        img.setImageDrawable(getTabDrawable(new BitmapDrawable(context.getResources(), bitmap)));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Log.d("HomeViewPagerAdaper", "on bitmap failed");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.d("HomeViewPagerAdaper", "on prepare load");
                        img.setImageDrawable(getTabDrawable(tabIcons[position]));
                    }
                };

                // Keep a strong reference to the target so Picasso does not lose it
                img.setTag(target);
                Picasso.with(context).load(option.getUrl()).into(target);
            }
            else
                img.setImageDrawable(getTabDrawable(tabIcons[position]));
        }

        if(position == 0)
            v.setSelected(true);

        return v;
    }

    /**
     * Passes the original drawable and a mutated copy at alpha 125 of 255, roughly half opacity,
     * to ImageHelper.makeSelector. mutate() is needed so that changing the copy's alpha does not
     * also fade other drawables that share the same constant state.
     */
    private Drawable getTabDrawable(Drawable drawable)
    {
        Drawable icon = drawable.getConstantState().newDrawable().mutate();
        icon.setAlpha(125);

        return ImageHelper.makeSelector(icon, drawable);
    }

    /**
     * Same as the Drawable overload, but first loads the resource id through ContextCompat with
     * this adapter's context.
     */
    private Drawable getTabDrawable(Integer reDrawable)
    {
        Drawable drawable = ContextCompat.getDrawable(context, reDrawable);
        Drawable icon = drawable.getConstantState().newDrawable().mutate();
        icon.setAlpha(125);

        return ImageHelper.makeSelector(icon, drawable);
    }

    /**
     * The argument is matched against the icon resource ids in icons, so callers pass an
     * R.drawable id. It returns that icon's position in the sorted pages, or -1 when no page uses
     * the icon.
     */
    public int getPageIndex(int tabIndex)
    {
        return this.icons.indexOf(tabIndex);
    }

    /**
     * Reads the flag at the position in sorted order; a position at or past the list size throws
     * IndexOutOfBoundsException.
     */
    public boolean getIsTabEnabled(int position)
    {
        return listTabsEnabled.get(position);
    }

    /**
     * Returns the adapter's own list, so any change a caller makes is also seen by
     * getIsTabEnabled.
     */
    public ArrayList<Boolean> getListTabsEnabled()
    {
        return listTabsEnabled;
    }
}
