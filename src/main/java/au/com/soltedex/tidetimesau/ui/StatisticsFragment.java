/*
 * Statistics of the selected location, added over the whole window: its highest and its lowest
 * tide in the data, each with its time and height, and how many tide events the data holds.
 */
package au.com.soltedex.tidetimesau.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Tide;

public class StatisticsFragment extends Fragment
{
    /**
     * The statistics screen has no control of its own to report.
     */
    public interface OnFragmentInteractionListener
    {
    }

    public static StatisticsFragment newInstance()
    {
        return new StatisticsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_statistics, container, false);
        Location location = Application.getModel().mSelectedLocation;
        Tide highest = location.tides.get(0);
        Tide lowest = highest;
        for (Tide tide : location.tides)
        {
            if (tide.height > highest.height)
            {
                highest = tide;
            }
            if (tide.height < lowest.height)
            {
                lowest = tide;
            }
        }
        view.setText(getString(R.string.statistics_text, location.name, Utils.describeTide(location, highest), Utils.describeTide(location, lowest), location.tides.size()));
        return view;
    }
}
