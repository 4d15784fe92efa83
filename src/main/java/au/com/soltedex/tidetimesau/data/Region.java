/*
 * Keeps one region of the tide data: its id, its name, the time zone that its tide times are shown
 * in and its locations. toString gives the name, which the region list shows.
 */
package au.com.soltedex.tidetimesau.data;

import java.util.ArrayList;

public class Region {
	public String id;
	public String name;
	public String timeZone;
	public ArrayList<Location> locations;

	@Override
	public String toString() {
		return name;
	}
}
