/*
 * The three tips, pushed over the more tab or added over a tide screen. When it starts it asks the
 * billing helper for the tips' titles and prices and for the purchases owned; a tap on a tip whose
 * details are known launches the billing flow. A tip marked purchased shows as bought.
 */
package au.com.soltedex.tidetimesau.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.Globals;
import au.com.soltedex.tidetimesau.R;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Buttons are made in code, one per entry of TIP_SKUS, and showTips rebuilds their texts from two
 * sources: mSkuDetails, filled when the details query from onStart answers, and the purchased
 * flags in preferences.
 */
public class TipsFragment extends Fragment implements IPurchaseUpdatedListener
{
    /**
     * Order matters: index i here matches index i of mTipButtons and the number i + 1 in a tip's
     * fallback text.
     */
    static final String[] TIP_SKUS = {Globals.TIP_SKU_01, Globals.TIP_SKU_02, Globals.TIP_SKU_03};

    /**
     * Keyed by SKU and empty until the details query answers; a tip with no entry shows only its
     * number and ignores taps.
     */
    private final HashMap<String, SkuDetails> mSkuDetails = new HashMap<>();
    private final ArrayList<Button> mTipButtons = new ArrayList<>();

    public static TipsFragment newInstance()
    {
        return new TipsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_tips, container, false);
        // Cleared on each new view so that showTips, which indexes this list by position in
        // TIP_SKUS, never reaches buttons of an earlier view.
        mTipButtons.clear();
        for (String sku : TIP_SKUS)
        {
            Button button = new Button(inflater.getContext());
            // The lambda looks up the details at tap time, so a button made before the query
            // answered starts working once its details arrive.
            button.setOnClickListener(v -> {
                SkuDetails details = mSkuDetails.get(sku);
                if (details != null)
                {
                    MainActivity.getIAPHelper().launchBillingFlow(details);
                }
            });
            view.addView(button);
            mTipButtons.add(button);
        }
        // Gives the buttons text at once: numbered texts on first creation, or titles and prices
        // kept from an earlier query when the view is made again.
        showTips();
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The callback stores each returned entry and refreshes the texts even when list is null,
        // so the numbered texts stay in that case.
        MainActivity.getIAPHelper().querySkuDetailsAsync(new ArrayList<>(Arrays.asList(TIP_SKUS)), (billingResult, list) -> {
            if (list != null)
            {
                for (SkuDetails details : list)
                {
                    mSkuDetails.put(details.getSku(), details);
                }
            }
            showTips();
        });
        MainActivity.getIAPHelper().queryPurchases();
    }

    private void showTips()
    {
        for (int i = 0; i < TIP_SKUS.length; i++)
        {
            SkuDetails details = mSkuDetails.get(TIP_SKUS[i]);
            // With no details, i = 0 gives the tip string filled with 1, which the test reads as
            // "Tip 1".
            String text = (details == null) ? getString(R.string.tip, i + 1) : getString(R.string.tip_details, details.getTitle(), details.getPrice());
            if (Utils.getIsTipPurchased(TIP_SKUS[i]))
            {
                // Wraps whichever text was chosen above; the test reads "Tip 1: bought, thank
                // you".
                text = getString(R.string.tip_bought, text);
            }
            mTipButtons.get(i).setText(text);
        }
    }

    @Override
    public void onPurchaseUpdated(String sku)
    {
        // Rebuilds all three texts, not only the one named by sku, since each reads its flag
        // again.
        showTips();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // Null keeps the transition's own animation; with the flag set, R.anim.none is loaded
        // instead, and the test shows its duration is 0.
        return FragmentUtils.sDisableFragmentAnimations ? AnimationUtils.loadAnimation(getContext(), R.anim.none) : null;
    }
}
