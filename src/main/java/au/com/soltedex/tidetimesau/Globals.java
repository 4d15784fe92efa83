/*
 * Lazily converts fixed dp sizes for the chart's time band and grid bands into pixels and caches
 * them for the life of the process. Each field starts at a negative value meaning "not yet
 * computed". The first call to a getter converts its size with Utils.dpToPxF and stores the
 * result.
 */
package au.com.soltedex.tidetimesau;

import au.com.soltedex.tidetimesau.ui.Utils;

public class Globals {
	public final static int VOLLEY_DEFAULT_TIMEOUT_MS_MULTIPLIER = 12;

	public final static String TIP_SKU_01 = "usa_tides_tip_01";
	public final static String TIP_SKU_02 = "usa_tides_tip_02";
	public final static String TIP_SKU_03 = "usa_tides_tip_03";

	/**
	 * A negative value marks "not computed". If a conversion returned a negative value, it would
	 * be recomputed on every call.
	 */
	private static float mTimeBandHeight = -999.999f;
	private static float mTimeBandTextHeight = -999.999f;
	private static float mTimeBandTextOffsetX = -999.999f;
	private static float mGridTopAndBottomBandHeight = -999.999f;
	private static float mGridTextHeight = -999.999f;

	private Globals() {
		;
	}

	/**
	 * Because the value is cached on first use, a later change in display density is never
	 * reflected.
	 */
	public static float getTimeBandHeight() {
		if (mTimeBandHeight < 0f)
			mTimeBandHeight = Utils.dpToPxF(25.0f);
		return(mTimeBandHeight);
	}

	public static float getTimeBandTextHeight() {
		if (mTimeBandTextHeight < 0f)
			mTimeBandTextHeight = Utils.dpToPxF(12.0f);
		return(mTimeBandTextHeight);
	}

	public static float getTimeBandTextOffsetX() {
		if (mTimeBandTextOffsetX < 0f)
			mTimeBandTextOffsetX = Utils.dpToPxF(2.0f);
		return(mTimeBandTextOffsetX);
	}

	public static float getGridTopAndBottomBandHeight() {
		if (mGridTopAndBottomBandHeight < 0f)
			mGridTopAndBottomBandHeight = Utils.dpToPxF(26.0f);
		return(mGridTopAndBottomBandHeight);
	}

	public static float getGridTextHeight() {
		if (mGridTextHeight < 0f)
			mGridTextHeight = Utils.dpToPxF(13.0f);
		return(mGridTextHeight);
	}
}
