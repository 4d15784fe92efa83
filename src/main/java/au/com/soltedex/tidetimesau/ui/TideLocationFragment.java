/*
 * The tide screen of the selected location, added over the whole window: its name, its tide
 * events up to mMaximumDate, a favourite toggle, a statistics control and, while no tip is
 * bought, a remove-ads control. Each control goes to its callback in OnFragmentInteractionListener.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Tide;

public class TideLocationFragment extends Fragment implements IPurchaseUpdatedListener
{
    /**
     * Tide events after this instant are not shown. MainActivity sets it before the fragment is
     * added.
     */
    public org.threeten.bp.Instant mMaximumDate;

    private OnFragmentInteractionListener mListener;
    private CheckBox mFavourite;
    private View mRemoveAds;

    public interface OnFragmentInteractionListener
    {
        void onFavouriteClicked();

        void onStatisticsClicked();

        void onRemoveAdsClicked();
    }

    public static TideLocationFragment newInstance()
    {
        return new TideLocationFragment();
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
        View view = inflater.inflate(R.layout.fragment_tide_location, container, false);
        // The selection is read once, when the view is made, so a later change of selection does
        // not reach this screen.
        Location location = Application.getModel().mSelectedLocation;
        ((TextView) view.findViewById(R.id.name)).setText(location.name);

        StringBuilder tides = new StringBuilder();
        for (Tide tide : location.tides)
        {
            // isAfter is strict, so an event exactly at mMaximumDate is shown; when the maximum
            // equals the last event's time, as MainPresenter.selectLocation returns it, every
            // event of the location is listed.
            if (!tide.getTime().isAfter(mMaximumDate))
            {
                // Every line ends in a newline, the last one included.
                tides.append(Utils.describeTide(location, tide)).append('\n');
            }
        }
        ((TextView) view.findViewById(R.id.tides)).setText(tides);

        mFavourite = view.findViewById(R.id.favourite);
        // contains compares with equals, which Location does not override, so this matches only
        // the very Location object held in favourites; Model.load and findLocation hand out those
        // same objects.
        mFavourite.setChecked(Application.getModel().favourites.contains(location));
        mFavourite.setOnClickListener(v -> mListener.onFavouriteClicked());
        view.findViewById(R.id.statistics).setOnClickListener(v -> mListener.onStatisticsClicked());

        mRemoveAds = view.findViewById(R.id.remove_ads);
        mRemoveAds.setOnClickListener(v -> mListener.onRemoveAdsClicked());
        // The control is hidden when any one of the tip SKUs is recorded as purchased, and it
        // stays visible only when none is.
        for (String sku : TipsFragment.TIP_SKUS)
        {
            if (Utils.getIsTipPurchased(sku))
            {
                mRemoveAds.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public void favouriteAdded()
    {
        // mFavourite is assigned in onCreateView, so these two methods need the view to have been
        // made.
        mFavourite.setChecked(true);
    }

    public void favouriteRemoved()
    {
        mFavourite.setChecked(false);
    }

    @Override
    public void onPurchaseUpdated(String sku)
    {
        // The SKU is not checked: buying any tip hides the control, the same rule that the loop in
        // onCreateView keeps.
        mRemoveAds.setVisibility(View.GONE);
    }
}
