/*
 * Shows inventory locations in a vertical RecyclerView and opens SearchItemInventoryActivity for
 * the location tapped. The list travels in the fragment arguments under the key list_inventory. It
 * is read back in onCreate and bound once the view exists, and loadListInventory can replace it
 * later.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.InventoryLocation;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.SearchItemInventoryActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.ListInventoryLocationAdapter;

import java.util.ArrayList;

public class ListInventoryLocationFragment extends Fragment implements ItemListener{

    private RecyclerView recyclerViewInventory;
    private ArrayList<InventoryLocation> listInventoryLocation;

    /**
     * Keeping the list in the arguments bundle lets it come back when the system recreates the
     * fragment, because arguments are saved with the fragment's state.
     */
    public static ListInventoryLocationFragment newInstance(ArrayList<InventoryLocation> inventoryLocationList) {
        ListInventoryLocationFragment fragment = new ListInventoryLocationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list_inventory", inventoryLocationList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            listInventoryLocation = getArguments().getParcelableArrayList("list_inventory");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_inventory_location_tab, container,false);

        recyclerViewInventory = v.findViewById(R.id.recyclerViewListinventory);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewInventory.setLayoutManager(layoutManager);
        recyclerViewInventory.setItemAnimator(new DefaultItemAnimator());

        // Binding is skipped when no list came in the arguments, and the list can then be supplied
        // later through loadListInventory.
        if(listInventoryLocation != null) loadListInventory(listInventoryLocation);
        return v;
    }

    /**
     * onCreateView must have run first, because this uses recyclerViewInventory. Each call builds
     * a new adapter with this fragment as its item listener.
     */
    public void loadListInventory(ArrayList<InventoryLocation> inventoryLocations){
        this.listInventoryLocation = inventoryLocations;

        ListInventoryLocationAdapter adapter = new ListInventoryLocationAdapter(inventoryLocations, this);
        recyclerViewInventory.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    /**
     * Casts the clicked item to InventoryLocation and passes its address, name and id to the
     * search screen under the keys address, name and id_location.
     */
    @Override
    public void onItemClick(Object item) {
        InventoryLocation inventoryLocation = (InventoryLocation)item;
        Intent myIntent = new Intent(getActivity(), SearchItemInventoryActivity.class);
        myIntent.putExtra("address", inventoryLocation.getAddress());
        myIntent.putExtra("name", inventoryLocation.getName());
        myIntent.putExtra("id_location", inventoryLocation.getId());
        startActivity(myIntent);
    }
}
