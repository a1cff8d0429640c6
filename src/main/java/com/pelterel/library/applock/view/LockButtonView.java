/*
 * A lock toggle made of two stacked images, lock and unlock, with exactly one visible at a time
 * and the locked flag tracking which. setLock and setUnlock do nothing when already in the
 * requested state. Otherwise they flip the flag and either switch visibility at once or run a
 * spin-and-fade swap. The image fields are assigned in onFinishInflate, so that must run before
 * either setter; the code-only constructor calls it itself.
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelterel.library.R;

public class LockButtonView extends RelativeLayout {

    private ImageView unlockImage;
    private ImageView lockImage;
    /**
     * Starts true, matching the lock image being visible after onFinishInflate.
     */
    private boolean locked = true;

    public LockButtonView(Context context) {
        super(context);
        inflateLayout();
        onFinishInflate();
    }

    public LockButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    /**
     * The outgoing image spins a full turn around the view's centre while fading out over 300 ms,
     * and keeps its end state. The incoming image does the same while fading in, starting 80 ms
     * later. Visibility is then set from locked, which the caller has already flipped, so the
     * image for the new state stays shown.
     */
    private void animateSwap(View animateOutView, float outEnd, View animateInView, float inStart) {
        RotateAnimation rotateOutAnimation = new RotateAnimation(0.0F, 360.0F, getWidth() / 2, getHeight() / 2);
        rotateOutAnimation.setDuration(300l);
        rotateOutAnimation.setFillAfter(true);
        AlphaAnimation alphaOutAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaOutAnimation.setDuration(300l);
        alphaOutAnimation.setFillAfter(true);
        AnimationSet animationSetOut = new AnimationSet(true);
        animationSetOut.addAnimation(rotateOutAnimation);
        animationSetOut.addAnimation(alphaOutAnimation);
        animateOutView.startAnimation(animationSetOut);
        RotateAnimation rotateInAnimation = new RotateAnimation(0.0F, 360.0F, getWidth() / 2, getHeight() / 2);
        rotateInAnimation.setDuration(300l);
        rotateInAnimation.setStartOffset(80);
        AlphaAnimation alphaInAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaInAnimation.setDuration(300l);
        alphaInAnimation.setStartOffset(80);
        AnimationSet animationSetIn = new AnimationSet(true);
        animationSetIn.addAnimation(rotateInAnimation);
        animationSetIn.addAnimation(alphaInAnimation);
        animateInView.startAnimation(animationSetIn);
        if (!this.locked)
            showUnlockImage();
        else
            showLockImage();
    }

    private void showLockImage() {
        unlockImage.setVisibility(View.GONE);
        lockImage.setVisibility(View.VISIBLE);
    }

    private void showUnlockImage() {
        unlockImage.setVisibility(View.VISIBLE);
        lockImage.setVisibility(View.GONE);
    }

    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.applock_item_lock_button, this, true);
    }

    /**
     * Resets locked to true as well, so the flag agrees with the visibility set here.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        lockImage = (ImageView) findViewById(R.id.lock_image);
        unlockImage = (ImageView) findViewById(R.id.unlock_image);
        lockImage.setVisibility(View.VISIBLE);
        unlockImage.setVisibility(View.GONE);
        locked = true;
    }

    /**
     * The early return means repeated calls do not replay the animation.
     */
    public void setLock(boolean animate) {
        if (locked)
            return;
        locked = true;
        if (animate)
            animateSwap(unlockImage, getHeight(), lockImage, -getHeight());
        else
            showLockImage();
    }

    public void setUnlock(boolean animate) {
        if (!locked)
            return;
        locked = false;
        if (animate)
            animateSwap(lockImage, -getHeight(), unlockImage, getHeight());
        else
            showUnlockImage();
    }
}
