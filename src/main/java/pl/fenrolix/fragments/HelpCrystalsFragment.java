/*
 * Help tab for the crystals: onCreateView inflates the layout, the four description views are
 * injected from it, and onViewCreated gives each of them the regular Roboto typeface.
 */
package pl.fenrolix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.fenrolix.R;
import pl.fenrolix.fonts.RobotoRegular;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Help tab that explains the diet, regularity and activity crystals. The texts come from the
 * layout; only their font is set here.
 */
public class HelpCrystalsFragment extends RoboFragment {

    @InjectView(R.id.txtvHelpCrystalsDesc1)
    private TextView mTxtvDesc1;

    @InjectView(R.id.txtvHelpCrystalsDesc2)
    private TextView mTxtvDesc2;

    @InjectView(R.id.txtvHelpCrystalsDesc3)
    private TextView mTxtvDesc3;

    @InjectView(R.id.txtvHelpCrystalsDesc4)
    private TextView mTxtvDesc4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_crystals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The injected fields are filled by the time onViewCreated runs; all four views share one
        // cached typeface instance.
        for (TextView textView : new TextView[]{mTxtvDesc1, mTxtvDesc2, mTxtvDesc3, mTxtvDesc4}) {
            textView.setTypeface(RobotoRegular.getTypeface());
        }
    }
}
