/*
 * Keeps the tide data: the regions read from the tides.json asset, each with its locations and
 * their tide events, the favourite locations and the region and location currently selected.
 * load reads the asset and turns the saved favourite ids into Locations, dropping any id that
 * names no location.
 */
package au.com.soltedex.tidetimesau.data;

import au.com.soltedex.tidetimesau.Application;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;

public class Model {
	public ArrayList<Region> regions = new ArrayList<Region>();
	public ArrayList<Location> favourites = new ArrayList<Location>();
	public Region mSelectedRegion;
	public Location mSelectedLocation;

	public void load(ArrayList<String> favouriteIds) {
		try (Reader reader = new InputStreamReader(Application.getContext().getAssets().open("tides.json"), "UTF-8")) {
			regions = new ArrayList<Region>(Arrays.asList(new Gson().fromJson(reader, Region[].class)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		for (Region region : regions) {
			for (Location location : region.locations) {
				location.region = region;
			}
		}
		for (String id : favouriteIds) {
			Location location = findLocation(id);
			if (location != null) {
				favourites.add(location);
			}
		}
	}

	/**
	 * Returns the location with this id in any region, or null when none has it.
	 */
	public Location findLocation(String id) {
		for (Region region : regions) {
			for (Location location : region.locations) {
				if (location.id.equals(id)) {
					return location;
				}
			}
		}
		return null;
	}
}
