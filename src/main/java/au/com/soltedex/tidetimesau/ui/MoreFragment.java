/*
 * Root of the more tab: a Help and a Tips control, which go to onHelpClicked and onTipsClicked.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.R;

public class MoreFragment extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener
    {
        void onHelpClicked();

        void onTipsClicked();
    }

    public static MoreFragment newInstance(String param1, String param2)
    {
        // Both values go into the arguments Bundle, which the fragment manager keeps when it
        // re-creates the fragment.
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or this cast throws during
        // attach.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // mListener is read when a tap happens, not when the click listener is set, so each tap
        // reaches the activity this fragment is attached to at that moment.
        view.findViewById(R.id.help).setOnClickListener(v -> mListener.onHelpClicked());
        view.findViewById(R.id.tips).setOnClickListener(v -> mListener.onTipsClicked());
        return view;
    }
}
