/*
 * Root of the map tab: holds a Google map, asked for on the first initialiseMap, with a marker for
 * each location titled with its name. A tap on a marker's info window goes to onLocationClicked.
 * The map shows only where Google Play services run.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Region;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragment extends Fragment implements OnMapReadyCallback
{
    private OnFragmentInteractionListener mListener;
    private SupportMapFragment mSupportMapFragment;

    public interface OnFragmentInteractionListener
    {
        void onLocationClicked(Location location);
    }

    public static MapFragment newInstance()
    {
        return new MapFragment();
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or this cast throws during
        // attach.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout supplies the R.id.map container that initialiseMap fills; no map
        // exists until then.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    public void initialiseMap()
    {
        // Only the first call adds a SupportMapFragment and asks for the map, so later calls do
        // nothing and the markers are never added twice.
        if (mSupportMapFragment == null)
        {
            mSupportMapFragment = SupportMapFragment.newInstance();
            // The map fragment is added through the child fragment manager, so it lives inside
            // this fragment; this needs the fragment to be attached already.
            getChildFragmentManager().beginTransaction().add(R.id.map, mSupportMapFragment).commit();
            // getMapAsync calls onMapReady on the main thread once the map is ready, so the
            // markers appear some time after this returns.
            mSupportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap)
    {
        for (Region region : Application.getModel().regions)
        {
            for (Location location : region.locations)
            {
                // Storing the Location as the marker's tag lets the info window listener below get
                // it back directly, with no lookup by name or position.
                googleMap.addMarker(new MarkerOptions().position(new LatLng(location.latitude, location.longitude)).title(location.name)).setTag(location);
            }
        }
        googleMap.setOnInfoWindowClickListener(marker -> mListener.onLocationClicked((Location) marker.getTag()));
    }
}
