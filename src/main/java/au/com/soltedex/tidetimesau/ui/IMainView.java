/*
 * What the presenter asks of the main screen: the tab or screen to show, and the updates that
 * follow a favourite, a purchase or a location fix.
 */
package au.com.soltedex.tidetimesau.ui;

import android.location.Location;

import org.threeten.bp.Instant;

import java.util.ArrayList;

public interface IMainView
{
    void showFavourites();

    void showNearest();

    void showMap();

    void showList();

    void showMore();

    void showRegion();

    void showLastSelectedRegion();

    void showLocation(Instant date);

    void showLastSelectedLocation(Instant date);

    void showStatistics();

    void showHelp();

    void showTips();

    void showRemoveAds();

    void showNearestLocations(ArrayList<au.com.soltedex.tidetimesau.data.Location> locations);

    void favouriteAdded();

    void favouriteRemoved();

    void onSKUPurchased(String sku);

    void onLocationChanged(Location location);
}
