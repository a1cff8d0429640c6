/*
 * Shows an installed app's icon, found by package name through PackageManager, in two stacked
 * image views: the icon itself and a separate drawable copy used as its background.
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelterel.library.R;
import com.pelterel.library.applock.helper.DebugLog;

public class IconView extends RelativeLayout {

    private ImageView iconImage;
    private ImageView iconBackground;

    public IconView(Context context) {
        super(context);
        initViews();
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.applock_item_icon, null));
        iconImage = (ImageView) findViewById(R.id.lock_icon);
        iconBackground = (ImageView) findViewById(R.id.lock_icon_background);
    }

    public void setPackageName(String packageName) {
        try {
            // For an unknown package, getApplicationIcon throws; the catch logs the error and both
            // views keep whatever they showed before.
            Drawable iconDrawable = getContext().getPackageManager().getApplicationIcon(packageName);
            iconImage.setImageDrawable(iconDrawable);
            // newDrawable on the constant state makes a second drawable instance, so the two views
            // do not share one drawable object.
            iconBackground.setImageDrawable(iconDrawable.getConstantState().newDrawable());
            return;
        } catch (Exception e) {
            DebugLog.log("-----------", "---" + e.getMessage());
        }
    }
}
