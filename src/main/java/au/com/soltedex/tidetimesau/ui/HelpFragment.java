/*
 * The app's help text, pushed over the more tab.
 */
package au.com.soltedex.tidetimesau.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.R;

public class HelpFragment extends Fragment
{
    public static HelpFragment newInstance()
    {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // While the flag is set, every transition of this fragment uses R.anim.none; returning
        // null lets the fragment manager use whatever animation the transaction asked for.
        return FragmentUtils.sDisableFragmentAnimations ? AnimationUtils.loadAnimation(getContext(), R.anim.none) : null;
    }
}
