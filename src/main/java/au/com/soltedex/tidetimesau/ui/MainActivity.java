/*
 * Hosts the five bottom navigation tabs (favourites, nearest, map, list, more) as fragments that
 * stay in content_frame for the activity's life and are switched by show and hide. It acts as the
 * view for an IMainPresenter: navigation listeners and fragment callbacks forward to the
 * presenter, and the presenter calls the show methods here. Screens pushed on top of a tab are
 * saved with their tags into that tab's stack when another tab is chosen, then popped from the
 * FragmentManager and re-added when the tab is chosen again. It also wires up in-app purchases,
 * banner ads, delayed location updates, the Play review prompt and a delayed download of ad
 * provider configuration. onCreate must create the tab fragments and attach the presenter before
 * the list tab is selected, because that selection calls the presenter at once.
 */
package au.com.soltedex.tidetimesau.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.IAPHelper;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Region;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Implements each fragment's interaction listener so fragments reach the presenter through this
 * activity. It also implements PurchasesUpdatedListener to take billing results.
 */
public class MainActivity extends AppCompatActivity implements IMainView, PurchasesUpdatedListener,
        NearestFragment.OnFragmentInteractionListener,
        ListFragment.OnFragmentInteractionListener,
        List2Fragment.OnFragmentInteractionListener,
        MapFragment.OnFragmentInteractionListener,
        TideLocationFragment.OnFragmentInteractionListener,
        FavouritesFragment.OnFragmentInteractionListener,
        StatisticsFragment.OnFragmentInteractionListener,
        MoreFragment.OnFragmentInteractionListener
{
    /**
     * Root fragment of the favourites tab. It is created once in onCreate and afterwards only
     * shown or hidden, never popped, like the other tab roots below.
     */
    private FavouritesFragment mFavouritesFragment;
    private NearestFragment mNearestFragment;
    private MapFragment mMapFragment;
    /**
     * Only one of mListFragment and mList2Fragment is created, chosen by mRegionsCount, and the
     * other stays null. Reach the list tab's root through getListFragment.
     */
    private ListFragment mListFragment;
    private List2Fragment mList2Fragment;
    private MoreFragment mMoreFragment;
    /**
     * The latest tide location screen pushed by showLocationInternal or
     * showLastSelectedLocationInternal. The back stack listener resets it to the last
     * TideLocationFragment still in the manager, or to null when none is left. favouriteAdded and
     * favouriteRemoved call into it.
     */
    private TideLocationFragment mTideLocationFragment;

    /**
     * Created and attached in onCreate before any tab is selected. Every navigation event and
     * fragment callback is forwarded to it.
     */
    private IMainPresenter mPresenter = null;

    /*
     * Extra fragments (those added on top of a tab's root fragment), saved per bottom navigation tab.
     */
    private ArrayList<Stack<FragmentTagPair>> mExtraFragmentStacks = new ArrayList<>();

    /**
     * Number of regions in the model, read once in onCreate. More than one means the list tab's
     * root is ListFragment; otherwise it is List2Fragment for the single region.
     */
    private int mRegionsCount = 0;

    private BottomNavigationView mBottomNavigationView;

    /**
     * Set to the most recently created instance in onCreate and handed out by getInstance.
     */
    private static MainActivity mMainActivity;
    /**
     * Replaced with a new helper on every onCreate; getIAPHelper returns it.
     */
    private static IAPHelper mIAPHelper;

    /**
     * Container for all banner ads.
     */
    private ConstraintLayout mAdViewHolder;

    /**
     * Banner ad.
     */
    private AdView mBannerAd;

    /**
     * Order matters here. The five extra stacks must exist and the tab fragments must be committed
     * before the list tab is selected near the end. Selecting it calls mPresenter.onShowList,
     * which leads to the show methods that hide the other roots and index mExtraFragmentStacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The saved state is not passed on; the fragments are recreated below.
        super.onCreate(null);
        FirebaseCrashlytics.getInstance().log("MainActivity.onCreate savedInstanceState " + (savedInstanceState != null ? "is not null" : "is null"));

        mMainActivity = this;

        // The helper receives this activity. The three tip SKUs set up here are the same ones
        // checked further down to decide whether banner ads are shown.
        mIAPHelper = new IAPHelper(this);
        ArrayList<String> purchasable_skus = new ArrayList<String>();
        purchasable_skus.add("usa_tides_tip_01");
        purchasable_skus.add("usa_tides_tip_02");
        purchasable_skus.add("usa_tides_tip_03");
        mIAPHelper.setupBillingClient(purchasable_skus);


        // Keep a count for restoring the stack and for set-up decisions
        mRegionsCount = Application.getModel().regions.size();

        // One stack per tab, in the index order of getIndexFromBottomNavigationViewId: 0
        // favourites, 1 nearest, 2 map, 3 list, 4 more. All five must exist before any show method
        // runs, since restoreExtraFragments reads them by index.
        for (int i = 0; i < 5; i++)
        {
            mExtraFragmentStacks.add(new Stack<FragmentTagPair>());
        }

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_main);

        mBottomNavigationView = findViewById(R.id.navigation);
        // Selection and reselection are handled apart. Choosing a new tab goes to the presenter,
        // while tapping the current tab pops that tab's extra fragments.
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        mBottomNavigationView.setOnNavigationItemReselectedListener(mOnNavigationItemReselectedListener);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        // Both ids are null when nothing has been saved yet. The list tab's root receives them at
        // creation.
        String lastSelectedRegionId = sharedPreferences.getString("LAST_SELECTED_REGION_ID", null);
        String lastSelectedLocationId = sharedPreferences.getString("LAST_SELECTED_LOCATION_ID", null);

        registerFragmentLifecycleCallbacks();

        mFavouritesFragment = FavouritesFragment.newInstance();
        mNearestFragment = NearestFragment.newInstance();
        mMapFragment = MapFragment.newInstance();
        // With several regions the list tab starts with the region list; with one region its
        // locations are listed directly. The else branch needs at least one region, since get(0)
        // on an empty list throws IndexOutOfBoundsException.
        if (mRegionsCount > 1)
        {
            mListFragment = ListFragment.newInstance(lastSelectedRegionId);
        }
        else
        {
            // With a single region, select it here for List2Fragment.
            Application.getModel().mSelectedRegion = Application.getModel().regions.get(0);
            mList2Fragment = List2Fragment.newInstance(lastSelectedLocationId, true);
        }
        mMoreFragment = MoreFragment.newInstance("MoreFragment", "");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Tab roots never enter the back stack, so the back key and popBackStack only ever remove
        // extra fragments, never a tab.
        ft.disallowAddToBackStack();

        // The five tab fragments take indices 0 to 4 of getFragments(); extra fragments start at index 5.
        ft.add(R.id.content_frame, mMoreFragment, "more");
        ft.add(R.id.content_frame, getListFragment(), "list");
        ft.add(R.id.content_frame, mMapFragment, "map");
        ft.add(R.id.content_frame, mNearestFragment, "nearest");
        ft.add(R.id.content_frame, mFavouritesFragment, "favourites");
        // commit is asynchronous. The five fragments join the manager when this transaction runs,
        // ahead of the show and hide transaction queued by the first tab selection.
        ft.commit();

        // The presenter must be attached before onViewInitialized and before any navigation
        // listener fires, as both call into it.
        mPresenter = new MainPresenter();
        mPresenter.attach(this);
        mPresenter.onViewInitialized();

        // Drop fragments that the FragmentManager has restored from the saved extra fragment stacks.
        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);

        // Delay registering for location updates
        Handler handler = new Handler();
        // Runs two seconds later on the main thread's looper. Until then mLocationService is null,
        // so onResume and onPause skip it.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // A destroyed activity would never pause the service.
                if (!isDestroyed())
                {
                    registerForLocationUpdates();
                }
            }
        }, 2000);

        // The holder wraps the banner so the whole ad area can be hidden at once.
        mAdViewHolder = findViewById(R.id.ad_holder);
        mBannerAd = findViewById(R.id.adView);

        // Ads are loaded only when none of the three tip SKUs is marked purchased. Owning any one
        // of them hides the ad area, both here and in onSKUPurchased.
        if ((Utils.getIsTipPurchased("usa_tides_tip_01") == false) &&
            (Utils.getIsTipPurchased("usa_tides_tip_02") == false) &&
            (Utils.getIsTipPurchased("usa_tides_tip_03") == false))
        {
            // The listener only leaves crash report breadcrumbs for ad events.
            mBannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded()
                {
                    // Code to be executed when an ad finishes loading.
                    FirebaseCrashlytics.getInstance().log("MainActivity.onAdLoaded");
                }

                @Override
                public void onAdOpened()
                {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    FirebaseCrashlytics.getInstance().log("MainActivity.onAdOpened");
                }

                @Override
                public void onAdClosed()
                {
                    // Code to be executed when the user has done something that will cause
                    // them to return to the current app, such as a tap on an ad and then closes the ad.
                    FirebaseCrashlytics.getInstance().log("MainActivity.onAdClosed");
                }
            });

            // The banner request is built only after the Mobile Ads SDK reports that
            // initialisation is complete.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mBannerAd.loadAd(adRequest);
                }
            });
        }
        else
        {
            // GONE rather than INVISIBLE, so the ad area takes no space in the layout.
            mAdViewHolder.setVisibility(View.GONE);
        }

        // Now enable the initially selected tab.
        mBottomNavigationView.setSelectedItemId(R.id.navigation_list);

        // Fetch the ad provider configuration after a delay
        handler = new Handler();
        // A second Handler on the main looper posts the ad configuration download with the same
        // two-second delay, apart from the location registration.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAdProviderConfiguration();
            }
        }, 2000);
    }

    /**
     * The lifecycle overrides below only add a Crashlytics breadcrumb after the framework call.
     * The exceptions are onResume and onPause, which also resume and pause the location service.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        FirebaseCrashlytics.getInstance().log("MainActivity.onStart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("MainActivity.onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        FirebaseCrashlytics.getInstance().log("MainActivity.onSaveInstanceState");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        FirebaseCrashlytics.getInstance().log("MainActivity.onRestart");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Null until registerForLocationUpdates has run two seconds after onCreate, so an earlier
        // resume or pause does nothing here.
        if (mLocationService != null)
        {
          mLocationService.resume();
        }
        FirebaseCrashlytics.getInstance().log("MainActivity.onResume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mLocationService != null)
        {
            mLocationService.pause();
        }
        FirebaseCrashlytics.getInstance().log("MainActivity.onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FirebaseCrashlytics.getInstance().log("MainActivity.onStop");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        FirebaseCrashlytics.getInstance().log("MainActivity.onDestroy");
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        FirebaseCrashlytics.getInstance().log("MainActivity.onAttachedToWindow");
    }

    /**
     * Two distinct request codes for the two permission requests; onRequestPermissionsResult
     * treats both alike.
     */
    private final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 1;
    private final int MY_PERMISSION_ACCESS_FINE_LOCATION = 2;
    private LocationService mLocationService = null;

    /**
     * Without coarse access both permissions are asked for in one request, as a second request
     * made while the first is pending is refused at once; with it, fine access is asked for alone.
     * requestPermissions only shows the system dialog and returns at once, so the service is
     * created and resumed straight away whether or not access is granted.
     */
    private void registerForLocationUpdates()
    {
        // Request the location permissions that have not been granted yet
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Required permission has not yet been granted, so request it.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_ACCESS_COARSE_LOCATION);
        }
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Required permission has not yet been granted, so request it.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_ACCESS_FINE_LOCATION);
        }

        // From here on, onResume and onPause resume and pause this same service for the rest of
        // the activity's life.
        mLocationService = new LocationService(this);
        mLocationService.resume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Both codes fall into one branch. grantResults is empty when the request is interrupted,
        // which is why its length is checked before element 0 is read.
        switch (requestCode)
        {
            case MY_PERMISSION_ACCESS_COARSE_LOCATION:
            case MY_PERMISSION_ACCESS_FINE_LOCATION:
            {
                if (grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        // permission granted
                    }
                    else
                    {
                        // permission denied
                    }
                }
            }
        }
    }

    /**
     * Moves the extra fragments of the tab being left out of the FragmentManager and into that
     * tab's saved stack. Indices 0 to 4 of getFragments are the tab roots, so anything from index
     * 5 on belongs to the visible tab. Example: on the list tab after opening a region and then a
     * location, getFragments is [more, list, map, nearest, favourites, list2, location]. The stack
     * becomes [list2, location]; the tag list2 starts with list, so the stack is stored at index
     * 3; popping list2 inclusive removes both fragments.
     */
    private void saveAndRemoveExtraFragments()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // If more than 5 fragments then remove the extra fragments from memory
        if (fragmentList.size() > 5)
        {
            Stack<FragmentTagPair> stack = new Stack<>();

            // Each pair keeps its fragment's tag, which restoreExtraFragments reuses both as the
            // tag and as the back stack name.
            for (int i = 5; i < fragmentList.size(); i++)
            {
                Fragment fragment = fragmentList.get(i);
                stack.add(new FragmentTagPair(fragment, fragment.getTag()));
            }

            // Extra fragments are added with the same string as tag and back stack name, so the
            // bottom fragment's tag names the back stack entry to pop to.
            String tag = fragmentList.get(5).getTag();

            int bottomNavigationIndex = -1;
            // The tab is recognised from the tag prefix of the bottom extra fragment. list2
            // matches list, and help and tips_on_more_tab both belong to the more tab.
            if (fragmentList.get(5).getTag().startsWith("favourites"))
            {
                bottomNavigationIndex = 0;
            }
            else if (fragmentList.get(5).getTag().startsWith("nearest"))
            {
                bottomNavigationIndex = 1;
            }
            else if (fragmentList.get(5).getTag().startsWith("map"))
            {
                bottomNavigationIndex = 2;
            }
            else if (fragmentList.get(5).getTag().startsWith("list"))
            {
                bottomNavigationIndex = 3;
            }
            else if ((fragmentList.get(5).getTag().startsWith("more")) ||
                     (fragmentList.get(5).getTag().startsWith("help")) ||
                     (fragmentList.get(5).getTag().startsWith("tips_on_more_tab")))
            {
                bottomNavigationIndex = 4;
            }
            // Replaces any stack saved earlier for that tab.
            mExtraFragmentStacks.set(bottomNavigationIndex, stack);

            // The flag is set only around the pop. popBackStackImmediate runs synchronously, so
            // the flag is back to false before any later transaction.
            FragmentUtils.sDisableFragmentAnimations = true;
            fragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentUtils.sDisableFragmentAnimations = false;
        }
    }


    /**
     * Registers callbacks that log each fragment lifecycle event to Crashlytics.
     */
    private void registerFragmentLifecycleCallbacks()
    {
        // Passing true also reports fragments nested in child fragment managers, not only those
        // added to this activity.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(FragmentManager fm, @NonNull Fragment fragment, @NonNull Context context) {
                super.onFragmentPreAttached(fm, fragment, context);
                FirebaseCrashlytics.getInstance().log(fragment.getClass().getSimpleName() + ".onFragmentPreAttached");
            }

            @Override
            public void onFragmentAttached(FragmentManager fm, @NonNull Fragment fragment, @NonNull Context context)
            {
                super.onFragmentAttached(fm, fragment, context);
                FirebaseCrashlytics.getInstance().log(fragment.getClass().getSimpleName() + ".onFragmentAttached");
            }

            @Override
            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment fragment, @Nullable Bundle savedInstanceState)
            {
                super.onFragmentCreated(fm, fragment, savedInstanceState);
                FirebaseCrashlytics.getInstance().log(fragment.getClass().getSimpleName() + ".onFragmentCreated");
            }

            @Override
            public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState)
            {
                super.onFragmentActivityCreated(fm, f, savedInstanceState);
                FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentActivityCreated");
            }

            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState)
            {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentViewCreated");
            }

            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment fragment)
            {
                super.onFragmentStarted(fm, fragment);
                FirebaseCrashlytics.getInstance().log(fragment.getClass().getSimpleName() + ".onFragmentStarted");
            }

            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment fragment)
            {
                super.onFragmentResumed(fm, fragment);
                FirebaseCrashlytics.getInstance().log(fragment.getClass().getSimpleName() + ".onFragmentResumed");
            }

            @Override
            public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment fragment)
            {
                super.onFragmentPaused(fm, fragment);
                FirebaseCrashlytics.getInstance().log(fragment.getClass().getSimpleName() + ".onFragmentPaused");
            }

            @Override
            public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment fragment)
            {
                super.onFragmentStopped(fm, fragment);
                FirebaseCrashlytics.getInstance().log(fragment.getClass().getSimpleName() + ".onFragmentStopped");
            }

            @Override
            public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment fragment, @NonNull Bundle outState)
            {
                super.onFragmentSaveInstanceState(fm, fragment, outState);
                FirebaseCrashlytics.getInstance().log(fragment.getClass().getSimpleName() + ".onFragmentSaveInstanceState");
            }

            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f)
            {
                super.onFragmentViewDestroyed(fm, f);
                FirebaseCrashlytics.getInstance().log(f.getClass().getSimpleName() + ".onFragmentViewDestroyed");
            }

            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment fragment)
            {
                super.onFragmentDestroyed(fm, fragment);
                FirebaseCrashlytics.getInstance().log(fragment.getClass().getSimpleName() + ".onFragmentDestroyed");
            }

            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment fragment)
            {
                super.onFragmentDetached(fm, fragment);
                FirebaseCrashlytics.getInstance().log(fragment.getClass().getSimpleName() + ".onFragmentDetached");
            }
        }, true);
    }

    /**
     * Returning true lets the bottom navigation mark the item as selected. Each branch only
     * forwards to the presenter.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener()
    {
        // This is called only when switching to a new bottom navigation. It is not called again if the
        // selected navigation icon is clicked.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
        {
            boolean result = true;

            switch (menuItem.getItemId())
            {
                case R.id.navigation_favourites:
                    mPresenter.onShowFavourites();
                    break;
                case R.id.navigation_nearest:
                    mPresenter.onShowNearest();
                    break;
                case R.id.navigation_map:
                    mPresenter.onShowMap();
                    break;
                case R.id.navigation_list:
                    mPresenter.onShowList();
                    break;
                case R.id.navigation_more:
                    mPresenter.onShowMore();
                    break;
                default:
                    break;
            }
            return result;
        }
    };

    /**
     * Tapping the tab already shown returns it to its root. Popping the bottom extra fragment's
     * back stack entry inclusive removes every extra fragment above the root, with normal
     * animations and without saving them.
     */
    private BottomNavigationView.OnNavigationItemReselectedListener mOnNavigationItemReselectedListener = new BottomNavigationView.OnNavigationItemReselectedListener()
    {
        @Override
        public void onNavigationItemReselected(@NonNull MenuItem item)
        {
            FirebaseCrashlytics.getInstance().log("BottomNavigationView.OnNavigationItemReselectedListener.onNavigationItemReselected");
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            // If more than 5 fragments then remove the extra fragments from memory
            if (fragmentList.size() > 5)
            {
                FirebaseCrashlytics.getInstance().log("BottomNavigationView.OnNavigationItemReselectedListener.onNavigationItemReselected (fragments.size() > 5) is true");
                fragmentManager.popBackStackImmediate(fragmentList.get(5).getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    };

    /**
     * Maps a bottom navigation item id to the index used by mExtraFragmentStacks and
     * restoreExtraFragments, and returns -1 for any other id.
     */
    private int getIndexFromBottomNavigationViewId(int id)
    {
        int result = -1;

        switch (id)
        {
            case R.id.navigation_favourites:
                result = 0;
                break;
            case R.id.navigation_nearest:
                result = 1;
                break;
            case R.id.navigation_map:
                result = 2;
                break;
            case R.id.navigation_list:
                result = 3;
                break;
            case R.id.navigation_more:
                result = 4;
                break;
            default:
                result = -1;
                break;
        }

        return result;
    }

    /**
     * Runs after each back stack change, including those from the back key, tab switches and
     * restoreExtraFragments. Any fragment in the selected tab's saved stack that is present in the
     * manager again is dropped from that stack.
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener()
    {
        @Override
        public void onBackStackChanged()
        {
            int bottomNavigationIndex = getIndexFromBottomNavigationViewId(mBottomNavigationView.getSelectedItemId());
            Stack<FragmentTagPair> stack = mExtraFragmentStacks.get(bottomNavigationIndex);


            /* Remove from the stack the extra fragments that are currently in the stack but are
             * already restored by FragmentManager
             */
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            // The loop keeps the last TideLocationFragment in getFragments order.
            // mTideLocationFragment therefore ends up null when no location screen remains, for
            // example after back pops the last one.
            TideLocationFragment foundFragment = null;

            for (int fragListIndex = 0; fragListIndex < fragmentList.size(); fragListIndex++)
            {
                Fragment fragment = fragmentList.get(fragListIndex);
                if (fragment instanceof TideLocationFragment)
                {
                    foundFragment = (TideLocationFragment) fragment;
                }
                // Extra fragment so remove it from the saved stack
                for (int stackIndex = 0; stackIndex < stack.size(); stackIndex++)
                {
                    if (stack.get(stackIndex).mFragment.equals(fragment))
                    {
                        stack.remove(stackIndex);
                    }
                }
            }
            mTideLocationFragment = foundFragment;
        }
    };

    /**
     * Shows this tab's root and hides the other four in one transaction. It then saves and pops
     * the extra fragments of the tab being left and re-adds those saved for tab 0. Hiding does not
     * touch extra fragments; they leave only through the pop in saveAndRemoveExtraFragments.
     */
    @Override
    public void showFavourites()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.disallowAddToBackStack();

        ft.show(mFavouritesFragment);
        ft.hide(mNearestFragment);
        ft.hide(mMapFragment);
        ft.hide(getListFragment());
        ft.hide(mMoreFragment);
        ft.commit();

        saveAndRemoveExtraFragments();
        restoreExtraFragments(0);
    }

    /**
     * Same steps as showFavourites, for the nearest tab at stack index 1.
     */
    @Override
    public void showNearest()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.disallowAddToBackStack();

        ft.show(mNearestFragment);
        ft.hide(mFavouritesFragment);
        ft.hide(mMapFragment);
        ft.hide(getListFragment());
        ft.hide(mMoreFragment);
        ft.commit();

        saveAndRemoveExtraFragments();
        restoreExtraFragments(1);
    }

    /**
     * Same steps as showFavourites for stack index 2, with initialiseMap called after the map root
     * has been set to show and the extras restored.
     */
    @Override
    public void showMap()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.disallowAddToBackStack();

        ft.show(mMapFragment);
        ft.hide(mFavouritesFragment);
        ft.hide(mNearestFragment);
        ft.hide(getListFragment());
        ft.hide(mMoreFragment);
        ft.commit();

        saveAndRemoveExtraFragments();
        restoreExtraFragments(2);
        mMapFragment.initialiseMap();
    }

    /**
     * Same steps for stack index 3. It uses getListFragment because the list tab's root depends on
     * the region count.
     */
    @Override
    public void showList()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.disallowAddToBackStack();

        ft.show(getListFragment());
        ft.hide(mFavouritesFragment);
        ft.hide(mNearestFragment);
        ft.hide(mMapFragment);
        ft.hide(mMoreFragment);
        ft.commit();

        saveAndRemoveExtraFragments();
        restoreExtraFragments(3);
    }

    /**
     * Same steps as showFavourites, for the more tab at stack index 4.
     */
    @Override
    public void showMore()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.disallowAddToBackStack();

        ft.show(mMoreFragment);
        ft.hide(mFavouritesFragment);
        ft.hide(mNearestFragment);
        ft.hide(mMapFragment);
        ft.hide(getListFragment());
        ft.commit();

        saveAndRemoveExtraFragments();
        restoreExtraFragments(4);
    }

    /**
     * Location updates are passed to the presenter unchanged.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        mPresenter.onLocationChanged(location);
    }

    /**
     * The nearest tab's root receives the list as given; this view does no sorting or filtering.
     */
    @Override
    public void showNearestLocations(ArrayList<au.com.soltedex.tidetimesau.data.Location> locations)
    {
        mNearestFragment.displayLocations(locations);
    }

    /**
     * Every location opened this way may lead to the review prompt; Utils.shouldPromptForReview
     * decides.
     */
    @Override
    public void showLocation(org.threeten.bp.Instant date)
    {

        showLocationInternal(date);

        PromptForReviewIfRequired();
    }

    /**
     * Requests review info from the Play review API and launches the flow only when that request
     * succeeds. A failed request ends there with nothing shown.
     */
    private void PromptForReviewIfRequired()
    {
        if (Utils.shouldPromptForReview())
        {
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful())
                {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                    });
                }
            });
        }
    }

    /**
     * A new TideLocationFragment is made each time, and mMaximumDate is set before the add so it
     * is in place when the fragment starts. It goes into root_view rather than content_frame. Its
     * tag and back stack name are both location, so a pop by tag reaches it. The four animations
     * are enter, exit, pop enter and pop exit.
     */
    private void showLocationInternal(org.threeten.bp.Instant date)
    {
        mTideLocationFragment = TideLocationFragment.newInstance();
        mTideLocationFragment.mMaximumDate = date;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right);
        ft.add(R.id.root_view, mTideLocationFragment, "location");
        ft.addToBackStack("location");
        ft.commit();
    }

    @Override
    public void showLastSelectedLocation(org.threeten.bp.Instant date)
    {
        showLastSelectedLocationInternal(date);

        PromptForReviewIfRequired();
    }

    /**
     * Same as showLocationInternal except that the entering animation is none, so the screen
     * appears without sliding in; it still slides out when popped.
     */
    private void showLastSelectedLocationInternal(org.threeten.bp.Instant date)
    {
        mTideLocationFragment = TideLocationFragment.newInstance();
        mTideLocationFragment.mMaximumDate = date;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.none, R.anim.slide_right, R.anim.none, R.anim.slide_right);
        ft.add(R.id.root_view, mTideLocationFragment, "location");
        ft.addToBackStack("location");
        ft.commit();
    }

    @Override
    public void showStatistics()
    {
        // Pushed over root_view under the name statistics, like the location screen.
        StatisticsFragment fragment = StatisticsFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right);
        ft.add(R.id.root_view, fragment, "statistics");
        ft.addToBackStack("statistics");
        ft.commit();
    }
    @Override
    public void showRegion()
    {
        // Opens a region's location list inside content_frame, tagged list2 so
        // saveAndRemoveExtraFragments files it under the list tab.
        Fragment fragment = List2Fragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right);
        ft.add(R.id.content_frame, fragment, "list2");
        ft.addToBackStack("list2");
        ft.commit();
    }

    @Override
    public void showHelp()
    {
        // Tagged help, which saveAndRemoveExtraFragments files under the more tab.
        Fragment fragment = HelpFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right);
        ft.add(R.id.content_frame, fragment, "help");
        // The following tag name can be anything unique provided there is no clash.
        ft.addToBackStack("help");
        ft.commit();
    }

    @Override
    public void showTips()
    {
        // The tag tips_on_more_tab ties this tips screen to the more tab and keeps it apart from
        // the one opened by showRemoveAds.
        TipsFragment fragment = TipsFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right);
        ft.add(R.id.content_frame, fragment, "tips_on_more_tab");
        // The following tag name can be anything unique provided there is no clash.
        ft.addToBackStack("tips_on_more_tab");
        ft.commit();
    }

    @Override
    public void showLastSelectedRegion()
    {
        // Both stored ids are read, but only the location id is passed on, with false as the
        // second argument where onCreate passes true. The screen has no entering animation and
        // slides out on pop.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        String lastSelectedRegionId = sharedPreferences.getString("LAST_SELECTED_REGION_ID", null);
        String lastSelectedLocationId = sharedPreferences.getString("LAST_SELECTED_LOCATION_ID", null);

        Fragment fragment = List2Fragment.newInstance(lastSelectedLocationId, false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.none, R.anim.slide_right, R.anim.none, R.anim.slide_right);
        ft.add(R.id.content_frame, fragment, "list2");
        ft.addToBackStack("list2");
        ft.commit();
    }

    @Override
    public void onLocationClicked(au.com.soltedex.tidetimesau.data.Location location)
    {
        // This and the interaction callbacks below forward to the presenter and do no work of
        // their own.
        mPresenter.onLocationClicked(location);
    }

    @Override
    public void onLastSelectedLocationClicked(au.com.soltedex.tidetimesau.data.Location location)
    {
        mPresenter.onLastSelectedLocationClicked(location);
    }

    @Override
    public void onRegionClicked(Region region)
    {
        mPresenter.onRegionClicked(region);
    }

    @Override
    public void onLastSelectedRegionClicked(Region region)
    {
        mPresenter.onLastSelectedRegionClicked(region);
    }

    @Override
    public void onFavouriteClicked()
    {
        mPresenter.onFavouriteToggled();
    }

    @Override
    public void onRemoveAdsClicked()
    {
        mPresenter.onRemoveAdsClicked();
    }

    @Override
    public void favouriteAdded()
    {
        // Both the open location screen and the favourites tab are told, which keeps them in step.
        mTideLocationFragment.favouriteAdded();
        mFavouritesFragment.favouriteAdded();
    }

    @Override
    public void favouriteRemoved()
    {
        mTideLocationFragment.favouriteRemoved();
        mFavouritesFragment.favouriteRemoved();
    }

    @Override
    public void showRemoveAds()
    {
        // Tips opened from a location screen go over root_view under their own tag and back stack
        // name, separate from tips_on_more_tab.
        TipsFragment fragment = TipsFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right);
        ft.add(R.id.root_view, fragment, "tips_over_tidal_location");
        // The following tag name can be anything unique provided there is no clash.
        ft.addToBackStack("tips_over_tidal_location");
        ft.commit();
    }

    @Override
    public void onStatisticsClicked()
    {
        mPresenter.onStatisticsClicked();
    }

    @Override
    public void onHelpClicked()
    {
        mPresenter.onHelpClicked();
    }

    @Override
    public void onTipsClicked()
    {
        mPresenter.onTipsClicked();
    }

    private Fragment getListFragment()
    {
        // Returns whichever list root onCreate created. mRegionsCount is set only in onCreate, so
        // the choice stays fixed for the activity.
        return (mRegionsCount > 1) ? mListFragment : mList2Fragment;
    }

    private void restoreExtraFragments(int tabIndex)
    {
        // Re-adds a tab's saved fragments from bottom to top, each in its own transaction with a
        // back stack entry named after its tag, so the back key removes them one at a time. All go
        // into content_frame. The entering animation is none, so they reappear at once. Once the
        // transactions run, the back stack listener drops them from this saved stack.
        Stack<FragmentTagPair> stack = mExtraFragmentStacks.get(tabIndex);
        if (stack.size() > 0)
        {
            for (FragmentTagPair pair : stack)
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Animate in the fragments extra content (if any)
                ft.setCustomAnimations(R.anim.none, R.anim.slide_right, R.anim.none, R.anim.slide_right);
                ft.add(R.id.content_frame, pair.mFragment, pair.mTag);
                // Add the restored fragment to the back stack so that it can be popped again
                ft.addToBackStack(pair.mTag);
                ft.commit();
            }
        }
    }

    public static MainActivity getInstance()
    {
        // Static access to the latest created activity; it is null until the first onCreate.
        return mMainActivity;
    }

    public static IAPHelper getIAPHelper()
    {
        // The helper made in the latest onCreate; null before that.
        return mIAPHelper;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list)
    {
        // With OK or ITEM_ALREADY_OWNED and a non-empty list, each purchase in the PURCHASED state
        // is acknowledged and each of its SKUs is reported to the presenter; pending ones are
        // skipped. With ITEM_NOT_OWNED, the tip flag of each listed SKU is cleared. A null or
        // empty list changes nothing.
        int tmp = billingResult.getResponseCode();
        if (((tmp == BillingClient.BillingResponseCode.OK)||
            (tmp == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)) &&
            (list != null) && (list.isEmpty() == false))
        {
            for (int x = 0; x < list.size(); ++x)
            {
                Purchase item = list.get(x);

                // Invalid purchase
                if (item.getPurchaseState() != Purchase.PurchaseState.PURCHASED) { continue; }

                // Acknowledge the purchase
                mIAPHelper.acknowledgePurchase(item);

                // One purchase can carry several SKUs, and each is reported on its own.
                ArrayList<String> skus = item.getSkus();
                for (int y = 0; y < skus.size(); ++y)
                {
                    String sku = skus.get(y);

                    mPresenter.onSKUPurchased(sku);
                }
            }
        }
        else if ((tmp == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) &&
                 (list != null) && (list.isEmpty() == false))
        {
            for (int x = 0; x < list.size(); ++x)
            {
                Purchase item = list.get(x);
                ArrayList<String> skus = item.getSkus();
                for (int y = 0; y < skus.size(); ++y)
                {
                    String sku = skus.get(y);
                    Utils.setIsTipPurchased(sku, false);
                }
            }
        }
        // Ignore other responses
        // The user hitting the back key whist purchasing will normally result is BillingResponseCode.USER_CANCELED
    }

    @Override
    public void onSKUPurchased(String sku)
    {
        // Hides the ad area and passes the SKU to every top-level fragment in the manager that
        // implements IPurchaseUpdatedListener, tab roots and extras alike.
        mAdViewHolder.setVisibility(View.GONE);

        List<Fragment> list = getSupportFragmentManager().getFragments();
        for (int x = 0; x < list.size(); ++x)
        {
            Fragment fragment = list.get(x);
            if (fragment instanceof IPurchaseUpdatedListener)
            {
                ((IPurchaseUpdatedListener)(fragment)).onPurchaseUpdated(sku);
            }
        }
    }

    public void fakeAPurchase(String sku)
    {
        // Goes through the presenter exactly as a billing result would, without involving the
        // billing library.
        mPresenter.onSKUPurchased(sku);
    }

    private void updateAdProviderConfiguration()
    {
        // Downloads the ad provider configuration as text and stores it through Utils. Only a
        // successful response is stored; errors are dropped.
        String url ="https://tides.example/software/mobile-apps/ad_provider_configuration.xml";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Utils.setAdProviderConfigurationXml(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        });

        // The arguments are a 30000 ms initial timeout, 2 retries and a backoff multiplier of 1.0.
        // Each retry adds the current timeout times the multiplier, so the three attempts wait up
        // to 30 s, 60 s and 120 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the application's shared Volley queue, whose listeners run on the main thread.
        Application.getVolleyRequestQueue().add(stringRequest);
    }
}
