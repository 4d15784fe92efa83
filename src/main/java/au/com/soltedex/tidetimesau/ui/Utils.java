/*
 * Keeps small app-wide helpers: dp to pixel conversion, the count of tide screens shown that
 * decides the review prompt, the purchased flag of each tip and the downloaded ad provider
 * configuration, all kept in the default shared preferences, and the text of one tide event.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Tide;

import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public class Utils
{
    /**
     * The review prompt is offered on every tenth tide screen shown.
     */
    private static final int TIDE_SCREENS_PER_REVIEW_PROMPT = 10;

    public static float dpToPxF(float dp)
    {
        return dp * Application.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Counts one more tide screen shown and answers true when the count is a multiple of
     * TIDE_SCREENS_PER_REVIEW_PROMPT.
     */
    public static boolean shouldPromptForReview()
    {
        SharedPreferences sp = getPreferences();
        int shown = sp.getInt("TIDE_SCREENS_SHOWN", 0) + 1;
        sp.edit().putInt("TIDE_SCREENS_SHOWN", shown).commit();
        return (shown % TIDE_SCREENS_PER_REVIEW_PROMPT) == 0;
    }

    public static boolean getIsTipPurchased(String sku)
    {
        return getPreferences().getBoolean("TIP_PURCHASED_" + sku, false);
    }

    public static void setIsTipPurchased(String sku, boolean purchased)
    {
        getPreferences().edit().putBoolean("TIP_PURCHASED_" + sku, purchased).commit();
    }

    public static void setAdProviderConfigurationXml(String xml)
    {
        getPreferences().edit().putString("AD_PROVIDER_CONFIGURATION_XML", xml).commit();
    }

    /**
     * The event's day and time in its region's time zone, its height and whether it is high or
     * low.
     */
    public static String describeTide(Location location, Tide tide)
    {
        Context context = Application.getContext();
        String time = tide.getTime().atZone(ZoneId.of(location.region.timeZone)).format(DateTimeFormatter.ofPattern("EEE d MMM HH:mm"));
        return context.getString(R.string.tide_event, time, tide.height, context.getString(tide.high ? R.string.tide_high : R.string.tide_low));
    }

    private static SharedPreferences getPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext());
    }
}
