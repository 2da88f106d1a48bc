/*
 * Measures the image normally, then passes the measured size to RatioFrameLayout.ratioSpecs and
 * measures again with the exact specs it returns. With adjustWidth and the default ratio 0.6, a
 * measured height of 300 gives a width of round(300 / 0.6) = 500.
 */
package com.solrolix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView sized like RatioFrameLayout: height / width kept at the given ratio. */
public class RatioImageView extends ImageView {
    private boolean _adjustWidth = true;
    private float _aspectRatio = 0.6f;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdjustWidth(boolean adjustWidth) {
        _adjustWidth = adjustWidth;
        requestLayout();
    }

    public void setAspectRatio(float aspectRatio) {
        _aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] specs = RatioFrameLayout.ratioSpecs(_adjustWidth, _aspectRatio, getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(specs[0], specs[1]);
    }
}
