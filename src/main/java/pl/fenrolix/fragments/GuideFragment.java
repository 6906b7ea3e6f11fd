package pl.fenrolix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pl.fenrolix.R;

import roboguice.inject.InjectView;

/**
 * Guide fragment with displaying drawable, title and description.
 */
public class GuideFragment extends RoboEventFragment {
    /**
     * Drawable of element.
     */
    private int mDrawable;
    /**
     * Title of element.
     */
    private int mTitle;
    /**
     * Description of element.
     */
    private int mDescription;

    /**
     * ImageView of element.
     */
    @InjectView(R.id.imgvGuideDrawable)
    private ImageView mImgvDrawable;
    /**
     * Title TextView.
     */
    @InjectView(R.id.txtvGuideTitle)
    private TextView mTxtvTitle;
    /**
     * Description TextView.
     */
    @InjectView(R.id.txtvGuideDescription)
    private TextView mTxtvDescription;

    /**
     * Sets content of view.
     */
    private void setContent() {
        // The resource ids are read from the arguments in onCreate, which runs before
        // onViewCreated calls this.
        mImgvDrawable.setImageResource(mDrawable);
        mTxtvTitle.setText(getResources().getString(mTitle));
        mTxtvDescription.setText(getResources().getString(mDescription));
    }

    /**
     * @param drawable Drawable of element.
     * @param title Title of element.
     * @param description Description of element.
     * @return new GuideFragment instance.
     */
    public static GuideFragment getInstance(final int drawable, final int title, final int description) {
        // Values travel in the arguments bundle rather than fields, so they are still there when
        // the system recreates the fragment.
        GuideFragment guideFragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("description", description);
        bundle.putInt("drawable", drawable);
        bundle.putInt("title", title);
        guideFragment.setArguments(bundle);
        return guideFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys must match those written in getInstance. A missing key reads as 0, which is not a
        // valid resource id, so setContent would fail.
        mDescription = getArguments().getInt("description");
        mDrawable = getArguments().getInt("drawable");
        mTitle = getArguments().getInt("title");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, since it uses the injected views.
        setContent();
    }

}
