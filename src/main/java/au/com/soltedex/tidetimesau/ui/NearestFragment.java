/*
 * Root of the nearest tab: keeps the locations that displayLocations was last given, nearest
 * first, and lists them by name once its view is made; a tap on one goes to onLocationClicked.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.soltedex.tidetimesau.data.Location;

import java.util.ArrayList;

public class NearestFragment extends androidx.fragment.app.ListFragment
{
    private OnFragmentInteractionListener mListener;
    /**
     * One list object serves the fragment's whole life: the adapter is built on it, and
     * displayLocations refills it in place so that the adapter always sees the current contents.
     */
    private final ArrayList<Location> mLocations = new ArrayList<>();

    public interface OnFragmentInteractionListener
    {
        void onLocationClicked(Location location);
    }

    public static NearestFragment newInstance()
    {
        return new NearestFragment();
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Locations handed to displayLocations before the view existed are already in mLocations,
        // so the first display shows them.
        setListAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, mLocations));
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id)
    {
        mListener.onLocationClicked((Location) l.getItemAtPosition(position));
    }

    public void displayLocations(ArrayList<Location> locations)
    {
        // Clearing and refilling the list, rather than replacing the field, keeps the list the
        // adapter holds; the caller's elements are copied in, so later changes to the caller's
        // list do not reach the rows.
        mLocations.clear();
        mLocations.addAll(locations);
        // Before onViewCreated there is no adapter yet, and the new contents wait in mLocations.
        if (getListAdapter() != null)
        {
            ((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
        }
    }
}
