/*
 * Starts the app as a phone would, Application and then MainActivity from the manifest, and goes
 * through each of its jobs by the controls that a user touches.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.Globals;
import au.com.soltedex.tidetimesau.R;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test builds MainActivity with Robolectric and drives it by list taps, tab clicks and back
 * presses, idling the main looper after each step so that fragment transactions and posted work
 * finish before the asserts run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The default preferences of the test application: the store that the asserts read saved ids,
     * favourites, the screen counter and tip flags from.
     */
    private SharedPreferences mPreferences;
    /**
     * Kept from the latest launch so a test can drive its lifecycle: pause and resume to run the
     * resume work again, or pause, stop and destroy before launching again to act as a restart.
     */
    private ActivityController<MainActivity> mController;

    @Before
    public void startProcess()
    {
        // The Model is static: load it again from this test's empty preferences, as a new process would.
        Application.doCreate();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startShowsFiveTabsWithTheListTabSelectedListingTheRegions()
    {
        MainActivity activity = launch();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Five menu items; the tests select list, favourites, nearest, map and more.
        assertEquals(5, navigation.getMenu().size());
        assertEquals(R.id.navigation_list, navigation.getSelectedItemId());
        assertTrue(fragment(activity, "list").isVisible());
        assertEquals(Arrays.asList("New South Wales", "Queensland", "Western Australia"), items(activity, "list"));
        // The ad holder shows because fresh preferences hold no bought tip.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_holder).getVisibility());
    }

    @Test
    public void aLocationOfARegionOpensItsTideTimesInTheRegionsTimeZoneOverTheWholeWindow()
    {
        MainActivity activity = launch();
        tap(activity, "list", "New South Wales");
        assertEquals(Arrays.asList("Sydney", "Newcastle", "Port Kembla"), items(activity, "list2"));
        assertNotNull(fragment(activity, "list2").requireView().getBackground());
        tap(activity, "list2", "Sydney");

        View tides = fragment(activity, "location").requireView();
        // The tide screen's parent is root_view, not the tab's content, which is what "over the
        // whole window" means in the test name.
        assertEquals(R.id.root_view, ((View) tides.getParent()).getId());
        assertTrue(tides.isClickable());
        assertEquals("Sydney", text(tides, R.id.name));
        String[] events = text(tides, R.id.tides).split("\n");
        // Twelve lines, one per event for Sydney; the first and last check the format that
        // Utils.describeTide builds: time in the region's zone, height with two decimals, then
        // High or Low.
        assertEquals(12, events.length);
        assertEquals("Wed 16 Dec 12:06, 1.80 m, High", events[0]);
        assertEquals("Sat 19 Dec 08:24, -0.26 m, Low", events[11]);
        // Opening a location saves both ids, the keys a later start reads to reopen them.
        assertEquals("nsw", mPreferences.getString("LAST_SELECTED_REGION_ID", null));
        assertEquals("sydney", mPreferences.getString("LAST_SELECTED_LOCATION_ID", null));

        // Back removes only the tide screen; the region's list beneath it stays.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertNull(fragment(activity, "location"));
        assertTrue(fragment(activity, "list2").isVisible());
    }

    @Test
    public void theTideScreenShowsNoEventAfterItsMaximumDate()
    {
        MainActivity activity = launch();
        Application.getModel().mSelectedLocation = Application.getModel().findLocation("sydney");
        // The fourth event's time (index 3) is passed as the maximum; four lines means events 0 to
        // 3 are kept, the maximum included.
        activity.showLocation(Application.getModel().mSelectedLocation.tides.get(3).getTime());
        idle();
        assertEquals(4, text(fragment(activity, "location").requireView(), R.id.tides).split("\n").length);
    }

    @Test
    public void aStartReopensTheSavedRegionAndLocationOnceAndAnUnknownOneNothing()
    {
        // Ids that name nothing must make a start open neither the region's list nor a tide
        // screen.
        mPreferences.edit().putString("LAST_SELECTED_REGION_ID", "nowhere").putString("LAST_SELECTED_LOCATION_ID", "nowhere").commit();
        MainActivity activity = launch();
        assertNull(fragment(activity, "list2"));
        assertNull(fragment(activity, "location"));

        tap(activity, "list", "Queensland");
        tap(activity, "list2", "Gold Coast Seaway");
        // The taps above saved Queensland and Gold Coast Seaway, so the next launch reopens both.
        mController.pause().stop().destroy();
        activity = launch();
        assertEquals(Arrays.asList("Brisbane Bar", "Gold Coast Seaway"), items(activity, "list2"));
        assertEquals("Gold Coast Seaway", text(fragment(activity, "location").requireView(), R.id.name));

        // Brought back by its tab, the region's list does not reopen the location.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Leaving the list tab and selecting it again shows that the saved location is reopened
        // only by the start, not each time the list comes back.
        selectTab(activity, R.id.navigation_more);
        selectTab(activity, R.id.navigation_list);
        assertTrue(fragment(activity, "list2").isVisible());
        assertNull(fragment(activity, "location"));
    }

    @Test
    public void withOneRegionTheListTabStartsWithItsLocationsAndReopensTheSavedOne()
    {
        List<?> regions = Application.getModel().regions;
        // Keeps only the first region, New South Wales, in the static Model; startProcess reloads
        // the Model before each test, so later tests again see all regions.
        regions.subList(1, regions.size()).clear();
        mPreferences.edit().putString("LAST_SELECTED_LOCATION_ID", "newcastle").commit();
        MainActivity activity = launch();
        // With a single region the "list" tag holds a List2Fragment of that region's locations
        // instead of the region list.
        assertTrue(fragment(activity, "list") instanceof List2Fragment);
        assertEquals(Arrays.asList("Sydney", "Newcastle", "Port Kembla"), items(activity, "list"));
        assertEquals("Newcastle", text(fragment(activity, "location").requireView(), R.id.name));
    }

    @Test
    public void favouritesAreAddedSavedRestoredAndRemoved()
    {
        MainActivity activity = launch();
        tap(activity, "list", "New South Wales");
        // Each pass opens the location, checks its favourite box and goes back, so both are added
        // in this order.
        for (String name : new String[]{"Newcastle", "Port Kembla"})
        {
            tap(activity, "list2", name);
            CheckBox favourite = fragment(activity, "location").requireView().findViewById(R.id.favourite);
            favourite.performClick();
            assertTrue(favourite.isChecked());
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
        }
        selectTab(activity, R.id.navigation_favourites);
        assertEquals(Arrays.asList("Newcastle", "Port Kembla"), items(activity, "favourites"));
        // Saved as a JSON array of location ids in the order they were added.
        assertEquals("[\"newcastle\",\"port_kembla\"]", mPreferences.getString("FAVOURITES", null));

        // Reloading the Model from preferences before launching proves that the favourites come
        // from storage, not from memory.
        Application.doCreate();
        activity = launch();
        selectTab(activity, R.id.navigation_favourites);
        assertEquals(Arrays.asList("Newcastle", "Port Kembla"), items(activity, "favourites"));
        tap(activity, "favourites", "Newcastle");
        CheckBox favourite = fragment(activity, "location").requireView().findViewById(R.id.favourite);
        assertTrue(favourite.isChecked());
        favourite.performClick();
        // Unchecking on the tide screen takes the location out of the favourites list and the
        // saved array at once.
        assertFalse(favourite.isChecked());
        assertEquals(Arrays.asList("Port Kembla"), items(activity, "favourites"));
        assertEquals("[\"port_kembla\"]", mPreferences.getString("FAVOURITES", null));
    }

    @Test
    public void aStartDropsSavedFavouritesThatNameNoLocation()
    {
        // Of the three saved ids, the one that names no location is dropped and the others keep
        // their saved order, shown by name.
        mPreferences.edit().putString("FAVOURITES", "[\"albany\",\"nowhere\",\"sydney\"]").commit();
        Application.doCreate();
        assertEquals("[Albany, Sydney]", Application.getModel().favourites.toString());
    }

    @Test
    public void statisticsShowTheHighestAndLowestTideAndTheCount()
    {
        MainActivity activity = launch();
        tap(activity, "list", "New South Wales");
        tap(activity, "list2", "Newcastle");
        // The statistics button opens the fragment tagged statistics, whose text gives the name,
        // the highest and lowest events in the tide-line format, and the event count.
        fragment(activity, "location").requireView().findViewById(R.id.statistics).performClick();
        idle();
        assertEquals("Newcastle\n\nHighest tide:\nSat 19 Dec 02:59, 2.18 m, High\n\nLowest tide:\nSat 19 Dec 09:12, -0.40 m, Low\n\nTides in the data: 12",
                ((TextView) fragment(activity, "statistics").requireView()).getText().toString());
    }

    @Test
    public void everyTenthTideScreenPromptsForAReview()
    {
        // Starting at 9, the one tide screen opened below brings the count to 10; then direct
        // calls give 11 to 19, all false, and 20, true, since 20 % 10 == 0.
        mPreferences.edit().putInt("TIDE_SCREENS_SHOWN", 9).commit();
        MainActivity activity = launch();
        tap(activity, "list", "Queensland");
        tap(activity, "list2", "Brisbane Bar");
        assertEquals(10, mPreferences.getInt("TIDE_SCREENS_SHOWN", 0));
        for (int shown = 11; shown <= 20; shown++)
        {
            assertEquals(shown == 20, Utils.shouldPromptForReview());
        }
    }

    @Test
    public void aFixListsTheLocationsNearestFirstOnlyWithALocationPermission()
    {
        MainActivity activity = launch();
        // Lets work delayed by up to two seconds run before the first fix.
        idleFor(2);
        simulateFix(activity, -32.9, 151.7);
        selectTab(activity, R.id.navigation_nearest);
        // Without the location permission the fix gives an empty list.
        assertEquals(new ArrayList<String>(), items(activity, "nearest"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming after the grant lets the resume work run again with the permission
        // held, so the second fix orders all seven locations by distance, Newcastle first.
        mController.pause().resume();
        simulateFix(activity, -32.9, 151.7);
        assertEquals(Arrays.asList("Newcastle", "Sydney", "Port Kembla", "Gold Coast Seaway", "Brisbane Bar", "Albany", "Fremantle"), items(activity, "nearest"));
        tap(activity, "nearest", "Newcastle");
        assertEquals("Newcastle", text(fragment(activity, "location").requireView(), R.id.name));
    }

    @Test
    public void theMapTabOpensItsMap()
    {
        MainActivity activity = launch();
        selectTab(activity, R.id.navigation_map);
        Fragment map = fragment(activity, "map");
        assertTrue(map.isVisible());
        // The map tab's fragment hosts a SupportMapFragment in its child fragment manager under
        // R.id.map.
        assertTrue(map.getChildFragmentManager().findFragmentById(R.id.map) instanceof com.google.android.gms.maps.SupportMapFragment);
    }

    @Test
    public void theMoreTabOpensHelpAndTips()
    {
        MainActivity activity = launch();
        selectTab(activity, R.id.navigation_more);
        fragment(activity, "more").requireView().findViewById(R.id.help).performClick();
        idle();
        assertEquals(activity.getString(R.string.help_text), ((TextView) fragment(activity, "help").requireView()).getText().toString());
        // Back returns to the more tab so that its tips button can be clicked.
        activity.getOnBackPressedDispatcher().onBackPressed();
        fragment(activity, "more").requireView().findViewById(R.id.tips).performClick();
        idle();
        // Numbered texts show that no SKU details had arrived by then.
        assertEquals(Arrays.asList("Tip 1", "Tip 2", "Tip 3"), tipTexts(activity, "tips_on_more_tab"));
    }

    @Test
    public void aBoughtTipRemovesTheAdsUntilItIsNoLongerOwned() throws Exception
    {
        MainActivity activity = launch();
        tap(activity, "list", "Western Australia");
        tap(activity, "list2", "Albany");
        View removeAds = fragment(activity, "location").requireView().findViewById(R.id.remove_ads);
        removeAds.performClick();
        idle();
        // The remove-ads button on a tide screen adds the tips over root_view under the tag
        // tips_over_tidal_location.
        assertEquals(R.id.root_view, ((View) fragment(activity, "tips_over_tidal_location").requireView().getParent()).getId());

        // A purchase in state 4 leaves the ads and the flag as they were; the state 0 purchase
        // below sets the flag and hides the ads and the button.
        activity.onPurchasesUpdated(billingResult(BillingResponseCode.OK), purchase(Globals.TIP_SKU_02, 4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_holder).getVisibility());
        assertFalse(Utils.getIsTipPurchased(Globals.TIP_SKU_02));

        activity.onPurchasesUpdated(billingResult(BillingResponseCode.OK), purchase(Globals.TIP_SKU_01, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_holder).getVisibility());
        assertEquals(View.GONE, removeAds.getVisibility());
        // Only tip 1 gets the bought suffix; the others keep their numbered text.
        assertEquals(Arrays.asList("Tip 1: bought, thank you", "Tip 2", "Tip 3"), tipTexts(activity, "tips_over_tidal_location"));
        // The flag is kept in preferences, so after a restart the ads stay hidden from the start.
        mController.pause().stop().destroy();
        activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_holder).getVisibility());

        // An ITEM_NOT_OWNED result for tip 1 clears its flag, while fakeAPurchase sets tip 3's
        // flag directly.
        activity.onPurchasesUpdated(billingResult(BillingResponseCode.ITEM_NOT_OWNED), purchase(Globals.TIP_SKU_01, 0));
        assertFalse(Utils.getIsTipPurchased(Globals.TIP_SKU_01));
        activity.fakeAPurchase(Globals.TIP_SKU_03);
        assertTrue(Utils.getIsTipPurchased(Globals.TIP_SKU_03));
    }

    @Test
    public void eachTabKeepsTheScreensOpenedOnItAndItsReselectionPopsThem()
    {
        MainActivity activity = launch();
        tap(activity, "list", "Queensland");
        selectTab(activity, R.id.navigation_more);
        // Another tab takes the region's list out of the fragment manager; selecting the list tab
        // again brings it back with its items.
        assertNull(fragment(activity, "list2"));
        fragment(activity, "more").requireView().findViewById(R.id.help).performClick();
        idle();

        selectTab(activity, R.id.navigation_list);
        assertNull(fragment(activity, "help"));
        assertEquals(Arrays.asList("Brisbane Bar", "Gold Coast Seaway"), items(activity, "list2"));
        assertTrue(fragment(activity, "list2").isVisible());
        // While a tab's screens are popped, they leave without their slide.
        FragmentUtils.sDisableFragmentAnimations = true;
        // With the flag set, the slide passed as nextAnim is replaced by an animation of zero
        // duration.
        assertEquals(0, fragment(activity, "list2").onCreateAnimation(0, false, R.anim.slide_right).getDuration());
        FragmentUtils.sDisableFragmentAnimations = false;

        selectTab(activity, R.id.navigation_more);
        assertNull(fragment(activity, "list2"));
        assertTrue(fragment(activity, "help").isVisible());
        // Selecting the tab already shown pops the screens opened on it.
        selectTab(activity, R.id.navigation_more);
        assertNull(fragment(activity, "help"));
    }

    @Test
    public void theAdProviderConfigurationIsRequestedAfterTwoSecondsAndStored() throws Exception
    {
        List<Request<?>> requests = new ArrayList<>();
        // Records each request as it is queued, so they can be counted before and after the
        // two-second delay.
        Application.getVolleyRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
            {
                requests.add(request);
            }
        });
        launch();
        // Nothing is queued at launch; after two seconds exactly one GET for the configuration
        // file.
        assertEquals(0, requests.size());
        idleFor(2);
        assertEquals(1, requests.size());
        assertEquals(Request.Method.GET, requests.get(0).getMethod());
        assertTrue(requests.get(0).getUrl().endsWith("/ad_provider_configuration.xml"));

        // The host can't be reached here: hand the request the answer that it would get.
        Method deliverResponse = StringRequest.class.getDeclaredMethod("deliverResponse", String.class);
        // deliverResponse is not public, so reflection opens it; calling it hands the body to the
        // request's listener, which stores it under AD_PROVIDER_CONFIGURATION_XML.
        deliverResponse.setAccessible(true);
        deliverResponse.invoke(requests.get(0), "<providers/>");
        assertEquals("<providers/>", mPreferences.getString("AD_PROVIDER_CONFIGURATION_XML", null));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void globalsConvertTheirDpSizesToPixels()
    {
        // xhdpi has a density of 2, so 50 px is what a 25 dp size gives when multiplied by the
        // density.
        assertEquals(50f, Globals.getTimeBandHeight(), 0.001f);
    }

    private MainActivity launch()
    {
        // setup takes the activity through create, start, resume and visible; idle then runs the
        // work they posted.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mController.get();
    }

    private static void idle()
    {
        // Runs the tasks due now but none that are delayed; idleFor also moves the clock forward
        // by the given time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Fragment fragment(MainActivity activity, String tag)
    {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static ListView listView(MainActivity activity, String tag)
    {
        // Each tag passed here must name a ListFragment, or the cast fails.
        return ((androidx.fragment.app.ListFragment) fragment(activity, tag)).getListView();
    }

    private static List<String> items(MainActivity activity, String tag)
    {
        ListView listView = listView(activity, tag);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++)
        {
            // Each adapter item's toString, which gives the region and location names the asserts
            // compare.
            items.add(listView.getItemAtPosition(i).toString());
        }
        return items;
    }

    private static void tap(MainActivity activity, String tag, String item)
    {
        ListView listView = listView(activity, tag);
        int position = items(activity, tag).indexOf(item);
        // The item must be listed; getChildAt counts laid-out rows, which matches the adapter
        // position only while the list starts at its first row.
        listView.performItemClick(listView.getChildAt(position), position, position);
        idle();
    }

    private static void selectTab(MainActivity activity, int id)
    {
        // Tab ids are menu item ids, and clicking the view with that id selects the tab as a touch
        // would.
        activity.<View>findViewById(id).performClick();
        idle();
    }

    private static void simulateFix(MainActivity activity, double latitude, double longitude)
    {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time; the shadow hands the fix to the listeners that the
        // activity registered, and idle runs the work they post.
        fix.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    private static BillingResult billingResult(int responseCode)
    {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private static List<Purchase> purchase(String sku, int purchaseState) throws Exception
    {
        // The Purchase is built from JSON holding only productId, purchaseState and purchaseToken.
        return Arrays.asList(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"token\"}", "signature"));
    }

    private static List<String> tipTexts(MainActivity activity, String tag)
    {
        ViewGroup tips = (ViewGroup) fragment(activity, tag).requireView();
        List<String> texts = new ArrayList<>();
        // Starts at child 1 because the layout's own first child comes before the buttons that
        // TipsFragment appends.
        for (int i = 1; i < tips.getChildCount(); i++)
        {
            texts.add(((TextView) tips.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static String text(View view, int id)
    {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
