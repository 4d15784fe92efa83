/*
 * Keeps the flag that MainActivity sets while it pops the screens of a tab being left. The
 * fragments pushed into content_frame play no animation while it is set.
 */
package au.com.soltedex.tidetimesau.ui;

public class FragmentUtils
{
    public static boolean sDisableFragmentAnimations = false;
}
