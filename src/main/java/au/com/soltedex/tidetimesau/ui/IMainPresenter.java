/*
 * What the main screen tells its presenter: the tab chosen, the taps forwarded from its
 * fragments, location fixes and purchased tips.
 */
package au.com.soltedex.tidetimesau.ui;

import android.location.Location;

import au.com.soltedex.tidetimesau.data.Region;

public interface IMainPresenter
{
    void attach(IMainView view);

    void onViewInitialized();

    void onShowFavourites();

    void onShowNearest();

    void onShowMap();

    void onShowList();

    void onShowMore();

    void onLocationChanged(Location location);

    void onLocationClicked(au.com.soltedex.tidetimesau.data.Location location);

    void onLastSelectedLocationClicked(au.com.soltedex.tidetimesau.data.Location location);

    void onRegionClicked(Region region);

    void onLastSelectedRegionClicked(Region region);

    void onFavouriteToggled();

    void onRemoveAdsClicked();

    void onStatisticsClicked();

    void onHelpClicked();

    void onTipsClicked();

    void onSKUPurchased(String sku);
}
