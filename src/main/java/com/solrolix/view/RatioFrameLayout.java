package com.solrolix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps height / width at a given ratio. With adjustWidth (the default) the
 * width follows the measured height; without it the height follows the measured width.
 */
public class RatioFrameLayout extends FrameLayout {
    private boolean _adjustWidth = true;
    private float _aspectRatio = 0.6f;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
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
        int[] specs = ratioSpecs(_adjustWidth, _aspectRatio, getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(specs[0], specs[1]);
    }

    /** The exact width and height specs that give measured sizes the ratio height / width. */
    static int[] ratioSpecs(boolean adjustWidth, float aspectRatio, int width, int height) {
        if (adjustWidth) {
            width = Math.round(height / aspectRatio);
        } else {
            height = Math.round(width * aspectRatio);
        }
        return new int[] {MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)};
    }
}
