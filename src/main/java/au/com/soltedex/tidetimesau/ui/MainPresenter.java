/*
 * Keeps the main screen's view and turns its events into changes of the Model and calls back to
 * the view: a region or location tapped becomes the selected one, a favourite toggle adds or
 * removes the selected location and saves the favourites, a location fix sorts every location by
 * distance, and a purchased tip is remembered before the view is told.
 */
package au.com.soltedex.tidetimesau.ui;

import android.location.Location;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.data.Model;
import au.com.soltedex.tidetimesau.data.Region;

import org.threeten.bp.Instant;

import java.util.ArrayList;
import java.util.Collections;

public class MainPresenter implements IMainPresenter
{
    private IMainView mView;

    @Override
    public void attach(IMainView view)
    {
        mView = view;
    }

    @Override
    public void onViewInitialized()
    {
        // Nothing to prepare: the view selects its first tab itself.
    }

    @Override
    public void onShowFavourites()
    {
        mView.showFavourites();
    }

    @Override
    public void onShowNearest()
    {
        mView.showNearest();
    }

    @Override
    public void onShowMap()
    {
        mView.showMap();
    }

    @Override
    public void onShowList()
    {
        mView.showList();
    }

    @Override
    public void onShowMore()
    {
        mView.showMore();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        ArrayList<au.com.soltedex.tidetimesau.data.Location> locations = new ArrayList<>();
        for (Region region : Application.getModel().regions)
        {
            locations.addAll(region.locations);
        }
        Collections.sort(locations, (a, b) -> Float.compare(distanceTo(location, a), distanceTo(location, b)));
        mView.showNearestLocations(locations);
    }

    private static float distanceTo(Location from, au.com.soltedex.tidetimesau.data.Location to)
    {
        float[] results = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.latitude, to.longitude, results);
        return results[0];
    }

    @Override
    public void onLocationClicked(au.com.soltedex.tidetimesau.data.Location location)
    {
        mView.showLocation(selectLocation(location));
    }

    @Override
    public void onLastSelectedLocationClicked(au.com.soltedex.tidetimesau.data.Location location)
    {
        mView.showLastSelectedLocation(selectLocation(location));
    }

    /**
     * Selects and saves the location, and returns the time of its last tide event, up to which
     * the tide screen shows its tides.
     */
    private Instant selectLocation(au.com.soltedex.tidetimesau.data.Location location)
    {
        Application.getModel().mSelectedLocation = location;
        Application.saveLastSelectedLocation();
        return location.tides.get(location.tides.size() - 1).getTime();
    }

    @Override
    public void onRegionClicked(Region region)
    {
        Application.getModel().mSelectedRegion = region;
        mView.showRegion();
    }

    @Override
    public void onLastSelectedRegionClicked(Region region)
    {
        Application.getModel().mSelectedRegion = region;
        mView.showLastSelectedRegion();
    }

    @Override
    public void onFavouriteToggled()
    {
        Model model = Application.getModel();
        if (model.favourites.remove(model.mSelectedLocation))
        {
            Application.saveFavourites();
            mView.favouriteRemoved();
        }
        else
        {
            model.favourites.add(model.mSelectedLocation);
            Application.saveFavourites();
            mView.favouriteAdded();
        }
    }

    @Override
    public void onRemoveAdsClicked()
    {
        mView.showRemoveAds();
    }

    @Override
    public void onStatisticsClicked()
    {
        mView.showStatistics();
    }

    @Override
    public void onHelpClicked()
    {
        mView.showHelp();
    }

    @Override
    public void onTipsClicked()
    {
        mView.showTips();
    }

    @Override
    public void onSKUPurchased(String sku)
    {
        Utils.setIsTipPurchased(sku, true);
        mView.onSKUPurchased(sku);
    }
}
