/*
 * Shows one intro page: an image, a colored title and HTML-formatted content. createInstance packs
 * the values into the fragment's arguments, onCreate unpacks them into fields, and onViewCreated
 * applies them to the injected views. Whether the content text is shown is decided by an integer
 * resource rather than by the arguments.
 */
package pl.fenrolix.fragments;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import pl.fenrolix.R;
import pl.fenrolix.fonts.RobotoLight;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class IntroFragment extends RoboFragment {

    /**
     * These keys link createInstance to onCreate; changing one side without the other would make
     * onCreate read defaults.
     */
    private static final String EXTRA_IMAGE = "image";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_COLOR = "color";

    @InjectView(R.id.imgvIntroFragment)
    private ImageView mImageView;
    @InjectView(R.id.txtvIntroContent)
    private TextView mTxtvContent;
    @InjectView(R.id.txtvIntroTitle)
    private TextView mTxtvTitle;

    /**
     * Copied from the arguments in onCreate; a missing int key reads as 0 and a missing string as
     * null.
     */
    private int mImgId;
    private String mTitle;
    private String mContent;
    private int mColor;

    /**
     * Sets fonts to TextViews.
     */
    private void setFonts() {
        mTxtvContent.setTypeface(RobotoLight.getTypeface());
        mTxtvTitle.setTypeface(RobotoLight.getTypeface());
    }

    @NonNull
    public static IntroFragment createInstance(@DrawableRes int imgId, @NonNull String title, @NonNull String content,
                                               int color) {
        // Only the title is checked here, and a null title throws NullPointerException before any
        // bundle is built.
        Preconditions.checkNotNull(title);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IMAGE, imgId);
        bundle.putInt(EXTRA_COLOR, color);
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_CONTENT, content);
        IntroFragment fragment = new IntroFragment();
        // Values go through arguments rather than constructor fields, so the framework can restore
        // them when it recreates the fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFonts();
        mImageView.setImageResource(mImgId);
        mTxtvTitle.setText(mTitle);
        mTxtvTitle.setTextColor(mColor);
        // Html.fromHtml turns the markup in the content into styled text before display.
        mTxtvContent.setText(Html.fromHtml(mContent));
        // A positive value shows the content and zero or below hides it; for example, 1 makes it
        // VISIBLE and 0 makes it GONE.
        int splashText = getResources().getInteger(R.integer.splash_text);
        if (splashText > 0) {
            mTxtvContent.setVisibility(View.VISIBLE);
        } else {
            mTxtvContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads back what createInstance stored; if no arguments were set, getArguments returns
        // null and these reads fail.
        mImgId = bundle.getInt(EXTRA_IMAGE);
        mTitle = bundle.getString(EXTRA_TITLE);
        mContent = bundle.getString(EXTRA_CONTENT);
        mColor = bundle.getInt(EXTRA_COLOR);
    }

}
