/*
 * Keeps one tide location: its id, its name, where it lies, its tide events in time order and the
 * region that holds it, which Model.load sets. toString gives the name, which the lists show.
 */
package au.com.soltedex.tidetimesau.data;

import java.util.ArrayList;

public class Location {
	public String id;
	public String name;
	public double latitude;
	public double longitude;
	public ArrayList<Tide> tides;
	public Region region;

	@Override
	public String toString() {
		return name;
	}
}
