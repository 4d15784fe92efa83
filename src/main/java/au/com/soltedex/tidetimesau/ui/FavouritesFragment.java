/*
 * Root of the favourites tab: lists the Model's favourite locations by name, and a tap on one goes
 * to onLocationClicked. favouriteAdded and favouriteRemoved refresh the list.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.data.Location;

public class FavouritesFragment extends androidx.fragment.app.ListFragment
{
    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener
    {
        void onLocationClicked(Location location);
    }

    public static FavouritesFragment newInstance()
    {
        return new FavouritesFragment();
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException during attach.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is given the Model's own favourites list, not a copy, so the presenter's
        // adds and removes on that list are what the rows show once refresh notifies the adapter;
        // each row's text comes from Location.toString, which is the name.
        setListAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, Application.getModel().favourites));
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id)
    {
        // The item is the Location that the adapter holds at that row.
        mListener.onLocationClicked((Location) l.getItemAtPosition(position));
    }

    public void favouriteAdded()
    {
        refresh();
    }

    public void favouriteRemoved()
    {
        refresh();
    }

    /**
     * Relies on onViewCreated having set the adapter, and only redraws the rows, because the
     * presenter has already changed the list itself.
     */
    private void refresh()
    {
        ((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
    }
}
