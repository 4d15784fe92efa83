/*
 * Root of the list tab when the data holds more than one region: lists the regions by name, and a
 * tap on one goes to onRegionClicked. Made with the last selected region's id, it reopens that
 * region through onLastSelectedRegionClicked when its view is made.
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
import au.com.soltedex.tidetimesau.data.Region;

public class ListFragment extends androidx.fragment.app.ListFragment
{
    private static final String ARG_LAST_SELECTED_REGION_ID = "lastSelectedRegionId";

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener
    {
        void onRegionClicked(Region region);

        void onLastSelectedRegionClicked(Region region);
    }

    public static ListFragment newInstance(String lastSelectedRegionId)
    {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LAST_SELECTED_REGION_ID, lastSelectedRegionId);
        fragment.setArguments(args);
        return fragment;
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
        setListAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, Application.getModel().regions));

        // As the list tab's root this fragment is only ever shown and hidden, so its view, and
        // this reopening, are made once.
        String lastSelectedRegionId = requireArguments().getString(ARG_LAST_SELECTED_REGION_ID);
        for (Region region : Application.getModel().regions)
        {
            if (region.id.equals(lastSelectedRegionId))
            {
                mListener.onLastSelectedRegionClicked(region);
            }
        }
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id)
    {
        mListener.onRegionClicked((Region) l.getItemAtPosition(position));
    }
}
