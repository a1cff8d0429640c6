/*
 * Animates a view's layout height between two pixel values by rewriting its layout params on every
 * frame and asking for a new layout pass. Call setRange before the animation starts, because both
 * the start height and the change default to zero.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation{

    private View view;
    private int startHeight;
    private int heightDelta;

    public HeightAnimation(View view){
        this.view = view;
    }

    public void setRange(int startHeight, int endHeight){
        this.startHeight = startHeight;
        this.heightDelta = endHeight - this.startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The height moves linearly with interpolated time. For example, start 100 and end 300
        // give a change of 200, so at 0.25 the height is 100 + 200 * 0.25 = 150.
        int height = (int) (startHeight + heightDelta * interpolatedTime);
        ViewGroup.LayoutParams l = view.getLayoutParams();
        l.height = height;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
