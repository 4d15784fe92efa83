/*
 * Keeps MainActivity's subscription to Android's LocationManager: while the activity is resumed it
 * takes fixes from the network provider, and from GPS where fine location is granted, and hands
 * each one to MainActivity.onLocationChanged. Without a location permission it asks for nothing.
 */
package au.com.soltedex.tidetimesau.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class LocationService implements LocationListener
{
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 100;

    private final MainActivity mMainActivity;
    private final LocationManager mLocationManager;

    public LocationService(MainActivity mainActivity)
    {
        mMainActivity = mainActivity;
        mLocationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void resume()
    {
        boolean fine = ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (fine || (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
        if (fine)
        {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
    }

    public void pause()
    {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(@NonNull Location location)
    {
        mMainActivity.onLocationChanged(location);
    }
}
