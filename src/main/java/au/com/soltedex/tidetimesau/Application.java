/*
 * Keeps process-wide singletons: the application instance, one Volley request queue and the tide
 * Model. onCreate stores the instance and builds the queue, while the Model is built later by
 * doCreate, which getModel runs on first use. doCreate reads the package version and the saved
 * favourite ids from the default shared preferences and loads them into the Model. saveFavourites
 * and saveLastSelectedLocation write back to those same preferences, so onCreate must have run
 * before any of these static methods.
 */
package au.com.soltedex.tidetimesau;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import au.com.soltedex.tidetimesau.data.Location;
import au.com.soltedex.tidetimesau.data.Model;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.io.File;
import java.util.ArrayList;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

public class Application extends android.app.Application {
	public static int mVersionCode = -1;
	public static String mVersionName = "";

	/**
	 * Set only as the last step of doCreate, so if doCreate throws partway, the next getModel call
	 * runs it again.
	 */
	private static boolean mDoCreateHasBeenCalled;
	private static Application mInstance;
	private static RequestQueue mVolleyRequestQueue;
	private static Model mModel;

	public static Application getInstance() {
		return mInstance;
	}

	public static RequestQueue getVolleyRequestQueue() {
		return mVolleyRequestQueue;
	}

	public static Context getContext() {
		return mInstance;
	}

	public static Model getModel() {
		if (mDoCreateHasBeenCalled == false) {
			FirebaseCrashlytics.getInstance().log("Application.getModel: mDoCreateHasBeenCalled was false");
			doCreate();
		}
		return mModel;
	}

	public static void saveLastSelectedLocation() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		SharedPreferences.Editor editor = sp.edit();
		// The region id and the location id are stored under two separate keys, and commit writes
		// them before the method returns.
		editor.putString("LAST_SELECTED_REGION_ID", mModel.mSelectedLocation.region.id);
		editor.putString("LAST_SELECTED_LOCATION_ID", mModel.mSelectedLocation.id);
		editor.commit();
	}

	public static void saveFavourites() {
		// Only the ids are saved, as a JSON array such as ["a","b"]; doCreate reads the same
		// "FAVOURITES" key back into a list of ids.
		ArrayList<String> favsIds = new ArrayList<String>();
		for (Location loc : mModel.favourites) {
			favsIds.add(loc.id);
		}
		String serialisedFavourites = new Gson().toJson(favsIds);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("FAVOURITES", serialisedFavourites);
		editor.commit();
	}

	@Override
	public void onCreate() {
    
		try {
			// This block runs once per install, because the "fixed" flag is written only after the
			// three files are deleted. Any exception is swallowed so this cleanup can never stop
			// startup.
			final SharedPreferences prefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
			if (!prefs.contains("fixed")) {
				File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
				File corruptedSavedClientParams = new File(getFilesDir(), "SavedClientParameters.data.cs");
				File corruptedData = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());
				corruptedZoomTables.delete();
				corruptedSavedClientParams.delete();
				corruptedData.delete();
				prefs.edit().putBoolean("fixed", true).apply();
			}
		} catch (Exception e) {
		}
    
		// The instance is stored first because getContext and getInstance return it, and the
		// Volley queue below is built from it.
		mInstance = this;
		super.onCreate();
		MapsInitializer.initialize(this);
		FirebaseCrashlytics.getInstance().log("Application.onCreate");

		mVolleyRequestQueue = Volley.newRequestQueue(mInstance);
	}

  @Override
  public void onLowMemory() {
    super.onLowMemory();
   	FirebaseCrashlytics.getInstance().log("Application.onLowMemory");
  }
  
  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    FirebaseCrashlytics.getInstance().log("Application.onTrimMemory");
  }
  
  @Override
  public void onTerminate() {
    super.onTerminate();
    FirebaseCrashlytics.getInstance().log("Application.onTerminate");
  }

	/**
	 * Relies on onCreate having set mInstance, because it uses getInstance for the ThreeTen init,
	 * the package lookup and the preferences.
	 */
	public static void doCreate() {
		FirebaseCrashlytics.getInstance().log("Application.doCreate");
		Application app = Application.getInstance();
		AndroidThreeTen.init(app);
		try {
			PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			mVersionName = pi.versionName;
			mVersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			;
		}
		try {
			mModel = new Model();
		} catch (Exception e) {
			;
		}

		Gson gson = new Gson();
		ArrayList<String> emptyIds = new ArrayList<String>();
		// The default is the serialised empty list "[]", so on first launch the Model is loaded
		// with no favourite ids.
		String serialisedFavourites = PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getString("FAVOURITES", gson.toJson(emptyIds));

		for (int i = 0; i < 1; ++i) {
			// Parsing into a raw ArrayList still yields strings here, because saveFavourites
			// writes an array of id strings.
			ArrayList<String> favsIds = gson.fromJson(serialisedFavourites, ArrayList.class);
			Instant start = Instant.now();
			mModel.load(favsIds);
			Instant end = Instant.now();
			// The load time is logged in milliseconds under the tag MODEL_LOAD.
			Log.d("MODEL_LOAD", "" + Duration.between(start, end).toMillis());
		}
		mDoCreateHasBeenCalled = true;
	}
}
