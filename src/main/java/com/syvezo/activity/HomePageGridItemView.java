/*
 * Compound tile view that inflates main_page_grid_item into itself and sizes itself by tile type.
 * setup reads the caption, image and tileType XML attributes. setGridType switches the panel
 * orientation and caps the icon size. onMeasure then derives the height from the width given by
 * the parent: square for large tiles, half of the width minus the margin for small ones. A type of
 * 0 or below keeps plain LinearLayout measuring.
 */
package com.syvezo.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import insigma.waybook.jinan.R;

public class HomePageGridItemView extends LinearLayout {

    /**
     * Values match the integers of the tileType attribute.
     */
    public static final int HOME_PAGE_GRID_ITEM_LARGE = 1;
    public static final int HOME_PAGE_GRID_ITEM_SMALL = 2;

    private LinearLayout mPanelLayout;
    private TextView mLabelView;
    private ImageView mIconView;
    /**
     * Starts at 0; any value above 0 switches onMeasure to its own sizing.
     */
    private int mType;
    /**
     * Gap subtracted from the width before halving for small tiles.
     */
    private int mMargin;
    private int mLargeIconSize;
    private int mSmallIconSize;

    public HomePageGridItemView(Context context) {
        this(context, null);
    }

    public HomePageGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    /**
     * Called from the two-argument constructor; with null attrs the label, icon and type stay
     * unset.
     */
    public void setup(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.main_page_grid_item, this, true);
        mPanelLayout = (LinearLayout) findViewById(R.id.panel_content);
        mLabelView = (TextView) findViewById(R.id.label);
        mIconView = (ImageView) findViewById(R.id.icon);

        mMargin = getResources().getDimensionPixelSize(R.dimen.home_page_grid_item_margin);
        mLargeIconSize = getResources().getDimensionPixelSize(R.dimen.home_page_grid_large_icon_size);
        mSmallIconSize = getResources().getDimensionPixelSize(R.dimen.home_page_grid_small_icon_size);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.HomePageGridItemView);

            // The caption may be a string resource or a literal string; a resource id wins when set.
            int resouceId = a.getResourceId(R.styleable.HomePageGridItemView_caption, 0);
            mLabelView.setText(resouceId > 0 ? a.getResources().getText(resouceId) : a.getString(R.styleable.HomePageGridItemView_caption));
            // The icon is only set for a non-zero resource id, so the layout's own image stays
            // otherwise.
            resouceId = a.getResourceId(R.styleable.HomePageGridItemView_image, 0);
            if (resouceId > 0) {
                mIconView.setImageResource(resouceId);
            }
            // tileType defaults to 0, which keeps normal measuring even though setGridType still
            // runs.
            int type = a.getInteger(R.styleable.HomePageGridItemView_tileType, 0);
            setGridType(type);

            a.recycle();
        }

    }

    public void setLabel(String text) {
        mLabelView.setText(text);
    }

    public void setIcon(int resid) {
        mIconView.setImageResource(resid);
    }

    /**
     * An unknown type keeps the previous orientation and icon limits; requestLayout makes
     * onMeasure apply the new type.
     */
    public void setGridType(int type) {
        mType = type;
        switch (mType) {
            case HOME_PAGE_GRID_ITEM_LARGE:
                mPanelLayout.setOrientation(LinearLayout.VERTICAL);
                mIconView.setMaxHeight(mLargeIconSize);
                mIconView.setMaxWidth(mLargeIconSize);
                break;
            case HOME_PAGE_GRID_ITEM_SMALL:
                mPanelLayout.setOrientation(LinearLayout.HORIZONTAL);
                mIconView.setMaxHeight(mSmallIconSize);
                mIconView.setMaxWidth(mSmallIconSize);
                break;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mType > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // A type above 2 matches no case and keeps both sizes from the specs.
            switch (mType) {
                case HOME_PAGE_GRID_ITEM_LARGE:
                    height = width;
                    break;
                case HOME_PAGE_GRID_ITEM_SMALL:
                    // Example: width 300 with margin 20 gives height (300 - 20) / 2 = 140.
                    height = (width - mMargin) / 2;
                    break;
            }
            setMeasuredDimension(width, height);
            // Children get the parent's width spec and an exact height equal to the tile's height.
            measureChildren(widthMeasureSpec /* width */, MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY));
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
