/*
 * Lists the locations of the selected region by name, and a tap on one goes to onLocationClicked.
 * It is the list tab's root when the data holds one region, and is pushed over the region list
 * otherwise, with a background of its own. Made with the last selected location's id, it reopens
 * that location through onLastSelectedLocationClicked once in its life.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;

public class List2Fragment extends androidx.fragment.app.ListFragment
{
    private static final String ARG_LAST_SELECTED_LOCATION_ID = "lastSelectedLocationId";
    private static final String ARG_IS_LIST_TAB_ROOT = "isListTabRoot";

    private OnFragmentInteractionListener mListener;
    private boolean mLastSelectedLocationShown = false;

    public interface OnFragmentInteractionListener
    {
        void onLocationClicked(Location location);

        void onLastSelectedLocationClicked(Location location);
    }

    public static List2Fragment newInstance()
    {
        return newInstance(null, false);
    }

    public static List2Fragment newInstance(String lastSelectedLocationId, boolean isListTabRoot)
    {
        List2Fragment fragment = new List2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_LAST_SELECTED_LOCATION_ID, lastSelectedLocationId);
        args.putBoolean(ARG_IS_LIST_TAB_ROOT, isListTabRoot);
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
        setListAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, Application.getModel().mSelectedRegion.locations));
        if (!requireArguments().getBoolean(ARG_IS_LIST_TAB_ROOT))
        {
            // Pushed over the region list, which must not show through.
            view.setBackgroundResource(R.color.screen_background);
        }

        if (!mLastSelectedLocationShown)
        {
            mLastSelectedLocationShown = true;
            Location location = Application.getModel().findLocation(requireArguments().getString(ARG_LAST_SELECTED_LOCATION_ID));
            if (location != null)
            {
                mListener.onLastSelectedLocationClicked(location);
            }
        }
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id)
    {
        mListener.onLocationClicked((Location) l.getItemAtPosition(position));
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        return FragmentUtils.sDisableFragmentAnimations ? AnimationUtils.loadAnimation(getContext(), R.anim.none) : null;
    }
}
