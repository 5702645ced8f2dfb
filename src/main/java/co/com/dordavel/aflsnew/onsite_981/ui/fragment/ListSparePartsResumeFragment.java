/*
 * Shows an inventory menu as a list and opens the matching inventory screen when an option is
 * tapped. The options are built from string resources once the activity exists. Whether the
 * location entry appears depends on a shared-preference flag, and an offline alert is shown when
 * the view is created while the network flag is false.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.InventoryLocationActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.MyInventoryTotalActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.SearchClientActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.TodayInventoryActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.TodayReceivedInventoryActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.InventoryAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;

import java.util.LinkedList;
import java.util.List;

public class ListSparePartsResumeFragment extends ListFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout below replaces the default list view from super. getListView then
        // needs that layout to contain a ListView with the id android.R.id.list.
        super.onCreateView(inflater, container, savedInstanceState);
        //Se hace un display de un mensaje cuando la aplicacion se encuentra offline
        if(!SharedPreferencesEditor.getBoolean("isConnectedToNetwork")){
            NotificationsManager.getInstance().createInAppMessageOverlay(getActivity(), R.string.msg_mode_offline, AppMsg.STYLE_ALERT);
        }
        View view = inflater.inflate(R.layout.fragment_list_spare_parts, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // Runs after onCreateView, so the list view already exists when the adapter and click
        // listener are attached.
        super.onActivityCreated(savedInstanceState);
        // Create list of items
        List<String> myOptions = new LinkedList<>();
        myOptions.add(getActivity().getResources().getString(R.string.label_today_inventory));
        myOptions.add(getActivity().getResources().getString(R.string.label_today_received_inventory));
        myOptions.add(getActivity().getResources().getString(R.string.label_current_inventory));

        // The location option is added only when this flag is set, so position 3 is it only then.
        // The client inventory option is always last.
        boolean isEnable9811 = SharedPreferencesEditor.getBoolean("IsServer_9_8_1");
        // With the flag off there are four options; with it on there are five.
        if (isEnable9811){
            myOptions.add(getActivity().getResources().getString(R.string.label_inventory_location));
        }
        myOptions.add(getActivity().getResources().getString(R.string.label_client_inventory));

        // Create custom adapter for listView
        InventoryAdapter adapter = new InventoryAdapter(getActivity(), myOptions);
        // Set the adapter to fill the data in the listView
        setListAdapter(adapter);

        // Set item click listener
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            // Tapped positions map straight to the order the options were added in. Each intent is
            // built on the application context but started through the fragment.
            if (position == 0) {
                Intent todayInventoryIntent =
                        new Intent(FieldServiceApplication.getAppContext(), TodayInventoryActivity.class);
                startActivity(todayInventoryIntent);
            } else if (position == 1) {
                Intent todayInventoryReceivedIntent =
                        new Intent(FieldServiceApplication.getAppContext(), TodayReceivedInventoryActivity.class);
                startActivity(todayInventoryReceivedIntent);
            }else if (position == 2) {
                Intent myInventoryIntent =
                        new Intent(FieldServiceApplication.getAppContext(), MyInventoryTotalActivity.class);
                startActivity(myInventoryIntent);
            }
            else if (position == 3 && isEnable9811) {
                Intent inventoryLocationIntent =
                        new Intent(FieldServiceApplication.getAppContext(), InventoryLocationActivity.class);
                startActivity(inventoryLocationIntent);
            } else if (position == myOptions.size() - 1) {
                Intent clientInventoryIntent =
                        new Intent(FieldServiceApplication.getAppContext(), SearchClientActivity.class);
                // This extra tells SearchClientActivity it was opened for client inventory.
                clientInventoryIntent.putExtra("fromClientInventory", true);
                startActivity(clientInventoryIntent);
            }
        });

    }
}
