/*
 * Shows the saved destination addresses sorted by description and returns the tapped one to the
 * caller as a Gson JSON string under DESTINATION_ADDRESS. A long press opens a context menu to
 * delete an address or rename it through a name dialog. After each change loadData fetches the
 * list from the application again, sorts it and installs a new adapter. Row positions from clicks
 * and menus index into the same list field the adapter shows.
 */
package com.renvatro.android.smartpanicsNG.features.alarmonmyway.destinationaddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.DestinationAddress;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.view.DestinationAddressNameDialog;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DestinationAddressActivity extends RenvaTroActivity {

    /**
     * Intent extra key under which the chosen address is returned to the caller as a Gson JSON
     * string.
     */
    public static final String DESTINATION_ADDRESS = "DESTINATION_ADDRESS";

    static final String TAG = DestinationAddressActivity.class.getSimpleName();

    private ListView addressesList;

    /**
     * Addresses currently displayed, in sorted order; adapter positions index straight into it, so
     * it must be replaced together with the adapter, as loadData does.
     */
    List<DestinationAddress> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_address);
        Log.d(TAG, "onCreate");

        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        addressesList = findViewById(R.id.listAddresses);
        addressesList.setDividerHeight(1);
        // Registering the list makes a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(addressesList);

        addressesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The click position i is the row index in the sorted list, so list must be
                    // the same instance the adapter shows.
                    DestinationAddress address = list.get(i);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(DESTINATION_ADDRESS, new Gson().toJson(address));
                    // RESULT_OK with the JSON extra is the only path by which a selection reaches
                    // the caller.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                } catch (Exception e) {
                }
            }
        });

        loadData();
    }

    private void loadData() {
        list = RenvaTroApplication.getAppContext().getDestinationAddressList();
        // Sorts in place by description using String.compareTo, so ordering is case-sensitive,
        // e.g. "Zoo" sorts before "home".
        Collections.sort(list, new Comparator<DestinationAddress>() {
            @Override
            public int compare(DestinationAddress item1, DestinationAddress item2) {
                return item1.getDescription().compareTo(item2.getDescription());
            }
        });
        addressesList.setAdapter(new DestinationAddressAdapter(this, list));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId()== R.id.listAddresses) {
            // Delete gets item id Menu.NONE (0) and edit gets id 1; onContextItemSelected
            // dispatches on these two ids.
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.delete);
            menu.add(Menu.NONE, 1, 1, R.string.edit);

        }
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller the default cancelled result, with the same
        // slide-down animation used after a selection.
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info= (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        // info.position is the long-pressed row, resolved against the sorted list before either
        // action runs.
        final DestinationAddress destinationAddress = list.get(info.position);
        if (menuItemIndex == Menu.NONE) {
            RenvaTroApplication.getAppContext().deleteDestinationAddress(destinationAddress.getId());
            loadData();
        } else if (menuItemIndex == 1) {
            DestinationAddressNameDialog dialog = new DestinationAddressNameDialog(this, new DialogListener() {
                @Override
                public void onFinished(Object result) {

                    // Renames the captured address in memory, persists it, and reloads so the list
                    // is re-sorted by the new description.
                    destinationAddress.setDescription((String) result);
                    RenvaTroApplication.getAppContext().editDestinationAddress(destinationAddress);

                    loadData();
                }
            });
            dialog.show();
        }

        return true;
    }
}
