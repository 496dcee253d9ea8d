/*
 * Builds the expandable video list panel and places it in the activity's main layout. It sizes the
 * panel for two screen resolution codes and fades the panel in and out. init inflates the panel,
 * adds it to the main layout and styles the list. It also creates two 100 ms alpha animations that
 * share this object as their listener, and onAnimationEnd sets the final visibility from two
 * flags. As the list's recycler listener, the class clears thumbnails of recycled rows. uninit
 * detaches the panel again.
 */
package com.sylerex.videoviewer3d.controller;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylerex.videoviewer3d.EntranceActivity;
import com.sylerex.videoviewer3d.R;
import com.sylerex.videoviewer3d.util.VideoItemView;

public class ExpandableLayoutController implements Animation.AnimationListener, AbsListView.RecyclerListener {

    private static final String TAG = "ExpandableLayoutController";

    private RelativeLayout mRelativeLayout = null;
    private ExpandableListView mListView = null;
    private EntranceActivity mActivity;
    private FrameLayout mMainLayout;
    private Bitmap mDefaultListBitmap = null;
    private Animation mAlphaFadeIn;
    private Animation mAlphaFadeOut;
    /**
     * These flags tell onAnimationEnd which fade just ended, because one listener serves both
     * animations and the Animation argument is never read.
     */
    private boolean mIsFadeIn = false;
    private boolean mIsFadeOut = false;

    private ImageView mTopImage = null;
    private ImageView mBottomImage = null;
    private Drawable mSelectorDrawable;

    public ExpandableLayoutController(EntranceActivity act) {
        mActivity = act;
        mMainLayout = mActivity.getMainLayout();
    }

    public void init() {

        XmlResourceParser parser = mActivity.getResources().getLayout(R.layout.expandable);

        // Inflating with the main layout as parent but attachToRoot false gives the panel layout
        // params of the main layout's type without attaching it; the addView below attaches it.
        mRelativeLayout = (RelativeLayout)
                LayoutInflater.from(mActivity).inflate(parser, mMainLayout, false);
        parser.close();
        if (mRelativeLayout != null) {
            mListView = (ExpandableListView) mRelativeLayout.findViewById(R.id.expandableview);
            mMainLayout.addView(mRelativeLayout);
            mRelativeLayout.setBackgroundColor(Color.BLACK);
            mListView.setBackgroundColor(Color.BLACK);
            mListView.setCacheColorHint(Color.TRANSPARENT);
            // Passing null removes the default expand/collapse indicator drawn beside each group.
            mListView.setGroupIndicator(null);
            // Registering this object routes recycled rows to onMovedToScrapHeap.
            mListView.setRecyclerListener(this);
            mListView.setSelectionAfterHeaderView();
            mTopImage = (ImageView) mRelativeLayout.findViewById(R.id.topimage);
            mBottomImage = (ImageView) mRelativeLayout.findViewById(R.id.bottomimage);
            mSelectorDrawable = mActivity.getResources().getDrawable(R.drawable.listitemp);
            mListView.setSelector(mSelectorDrawable);
            // Only resolution codes 2 and 3 resize the panel, to 800 and 480 pixels wide; any
            // other value keeps the sizes from the XML layout.
            if ( mActivity.getCurrentResolution() == 2 ){
                adjustLayout();
            }else if (  mActivity.getCurrentResolution() == 3 ){
                adjustLayoutNormal();
            }
        }
        // Both fades report to this object, whose onAnimationEnd then fixes the panel's
        // visibility.
        mAlphaFadeIn = new AlphaAnimation(0.0f, 1.0f);
        mAlphaFadeIn.setDuration(100);
        mAlphaFadeOut = new AlphaAnimation(1.0f, 0.0f);
        mAlphaFadeOut.setDuration(100);
        mAlphaFadeIn.setAnimationListener(this);
        mAlphaFadeOut.setAnimationListener(this);
    }

    /**
     * Adds 50 px to the list's top margin, or 60 px when the density is not DENSITY_MEDIUM. The margin
     * accumulates on each call: starting from 0 it goes 60, then 120.
     */
    public void setLiteLayout() {
        int mode = 0;
        if (mActivity.getResources().getDisplayMetrics().densityDpi != DisplayMetrics.DENSITY_MEDIUM) {
            mode++;
        }
        int enLargeSize = 50;
        if (mode != 0) {
            enLargeSize += 10;
        }
        if (mListView != null) {
            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
            params.topMargin += enLargeSize;
            mListView.setLayoutParams(params);
        }
    }

    /**
     * Sizes the panel for a 480-pixel-wide layout: a 16 px top strip, an 800 px tall list and a 15
     * px bottom strip raised 15 px from the bottom edge. The casts require the three children to
     * have RelativeLayout params.
     */
    public void adjustLayoutNormal() {
        RelativeLayout.LayoutParams params = null;
        ViewGroup.LayoutParams g_params = null;
        g_params = mRelativeLayout.getLayoutParams();
        g_params.width = 480;
        mRelativeLayout.setLayoutParams(g_params);
        params = (RelativeLayout.LayoutParams) mTopImage.getLayoutParams();
        params.width = 480;
        params.height = 16;
        params.topMargin = 0;
        mTopImage.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        params.width = 480;
        params.height = 800;
        params.topMargin = 0;
        mListView.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) mBottomImage.getLayoutParams();
        params.width = 480;
        params.height = 15;
        params.bottomMargin = 15;
        mBottomImage.setLayoutParams(params);
    }

    /**
     * Runs the same steps for an 800-pixel-wide layout. The list's 14 px top margin equals the top
     * strip's 14 px height, so the list starts just below the strip.
     */
    public void adjustLayout(){
        RelativeLayout.LayoutParams params = null;
        ViewGroup.LayoutParams g_params = null;
        g_params = mRelativeLayout.getLayoutParams();
        g_params.width = 800;
        mRelativeLayout.setLayoutParams(g_params);
        params = (RelativeLayout.LayoutParams) mTopImage.getLayoutParams();
        params.width = 800;
        params.height = 14;
        params.topMargin = 0;
        mTopImage.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        params.width = 800;
        params.height = 1170;
        params.topMargin = 14;
        mListView.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) mBottomImage.getLayoutParams();
        params.width = 800;
        params.height = 14;
        params.bottomMargin = 14;
        mBottomImage.setLayoutParams(params);
    }
    public void startFadeIn(){
        mRelativeLayout.startAnimation(mAlphaFadeIn);
        mIsFadeIn = true;
        // A fade-out it replaces may not report its end, so its flag is cleared here.
        mIsFadeOut = false;
    }

    /**
     * mIsFadeIn is left as it is here, but onAnimationEnd tests mIsFadeOut first, so a fade-out
     * still ends with the panel GONE.
     */
    public void startFadeOut() {
        mRelativeLayout.startAnimation(mAlphaFadeOut);
        mIsFadeOut = true;
    }


    public ExpandableListView getListView() {
        return mListView;
    }

    /**
     * Removes the panel's children and then the panel from the main layout, and drops both
     * references, so setVisibilty does nothing afterwards.
     */
    public void uninit() {
        if (mRelativeLayout != null) {
            mRelativeLayout.removeAllViews();
            mMainLayout.removeView(mRelativeLayout);
        }
        mRelativeLayout = null;
        mMainLayout = null;
    }

    public void setVisibilty(int Visibility) {
        if (mRelativeLayout != null) {
            mRelativeLayout.setVisibility(Visibility);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A fade-out wins when both flags are set. Clearing the animation and both flags
        // afterwards readies the panel for the next fade.
        if (mIsFadeOut) {
            mRelativeLayout.setVisibility(View.GONE);
        } else if (mIsFadeIn) {
            mRelativeLayout.setVisibility(View.VISIBLE);
        }
        mRelativeLayout.clearAnimation();
        mIsFadeOut = false;
        mIsFadeIn = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    // Releases the thumbnail of a list item when it is recycled
    @Override
    public void onMovedToScrapHeap(View view) {
        // Rows of other view types are left untouched; for a VideoItemView only the image drawable
        // is cleared while the row itself is reused.
        if (view instanceof VideoItemView) {
            VideoItemView videoItemView = (VideoItemView) view;
            videoItemView.getImageView().setImageDrawable(null);
        }
    }
}
