/*
 * Forces its measured size to a square no larger than the space offered, then lets LinearLayout
 * measure its children against that exact size.
 */
package com.pelvovel.pdr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Keeps the layout square (aspect ratio 1:1)
 * aspect ratio (x/y) is held in mScale
 */
public class SquareLayout extends LinearLayout {

    private final double mScale=1.0;

    public SquareLayout(Context context) {
        super(context);
    }


    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The spec modes are ignored and only the sizes are used.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Change the view's dimensions to match the fractions

        int hPart =(int)( height * mScale + 0.5);
        // With mScale at 1 this keeps the smaller side: 400 by 300 gives hPart 300 and so width
        // 300, while 200 by 500 falls to the else branch and sets height to 200.
        if (width > hPart) {
            width = hPart;
        } else {
            height = (int) (width / mScale + 0.5);
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthSpec, heightSpec);
    }

}
