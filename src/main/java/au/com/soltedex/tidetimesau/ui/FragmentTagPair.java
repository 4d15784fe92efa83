/*
 * Keeps a fragment pushed on a tab together with its tag, which is also its back stack name, so
 * that MainActivity can re-add it under the same tag when the tab is chosen again.
 */
package au.com.soltedex.tidetimesau.ui;

import androidx.fragment.app.Fragment;

public class FragmentTagPair
{
    public Fragment mFragment;
    public String mTag;

    public FragmentTagPair(Fragment fragment, String tag)
    {
        mFragment = fragment;
        mTag = tag;
    }
}
