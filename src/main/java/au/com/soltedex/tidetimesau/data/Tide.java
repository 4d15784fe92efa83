/*
 * Keeps one tide event: its time as an ISO-8601 instant, its height in metres and whether it is a
 * high or a low tide.
 */
package au.com.soltedex.tidetimesau.data;

import org.threeten.bp.Instant;

public class Tide {
	public String time;
	public double height;
	public boolean high;

	public Instant getTime() {
		return Instant.parse(time);
	}
}
