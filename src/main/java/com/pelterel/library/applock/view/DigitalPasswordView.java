/*
 * A numeric keypad view that collects a fixed number of digits, lights one dot per digit, and
 * hashes the entry with Md5Util once every dot is filled. Two modes share this entry path. With a
 * DigitalInputListener it runs a set-and-confirm flow: the first full entry is kept in
 * firstPassword and the next one is compared against it. With a DigitalCheckListener the entry is
 * compared against the password stored in SettingShare. After each full entry, a delayed handler
 * message clears the digits. Buttons and dots are found by reflective id lookup in
 * onFinishInflate, placed by hand in onLayout, and skinned by setTheme.
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelterel.library.R;
import com.pelterel.library.applock.model.ThemeInfo;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.data.ThemeRegistry;
import com.pelterel.library.applock.helper.DebugLog;
import com.pelterel.library.applock.helper.Md5Util;
import com.pelterel.library.applock.theme.ApkTheme;

import java.util.ArrayList;

public class DigitalPasswordView extends BaseView implements View.OnClickListener {

    /**
     * Fraction of the measured width and height that the content keeps; onMeasure turns the rest
     * into padding, and the default of 1 means no padding.
     */
    private float widthPercent = 1f;
    private DigitalCheckListener checkListener;
    private ImageButton[] digitButtons;
    private ArrayList<Integer> inputDigits;
    private DigitalInputListener digitalListener;

    /**
     * Button slots 1 to 11, stored at index slot minus 1; slot 10 has no button and slot 11
     * carries the digit 0.
     */
    private int buttonCount = 11;
    /**
     * Number of digits in one entry and number of dot views; entry length, dot lookup and theming
     * all loop up to this value.
     */
    private int dotCount = 4;
    private ImageView[] dotViews;
    /**
     * Hash of the first complete entry in confirm mode; null means the next full entry is treated
     * as the first one.
     */
    private String firstPassword;
    /**
     * Set by onMeasure and read by onLayout, so layout uses the padding from the latest measure
     * pass.
     */
    private int horizontalPadding;
    private Handler handler;
    private LinearLayout dotContainer;
    private int verticalPadding;

    public DigitalPasswordView(Context context) {
        super(context);
        initViews();
        // A view built in code is not inflated from XML, so the framework never calls
        // onFinishInflate; calling it here wires up the buttons and dots that initViews has just
        // inflated.
        onFinishInflate();
    }

    public DigitalPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ApplockPatternView);
        try {
            widthPercent = a.getFloat(R.styleable.ApplockPatternView_widthPercent, 1f);
        }
        catch (Exception e) {
        }
        a.recycle();
        initViews();
    }

    /**
     * Every press is reported through onDigitAdded, even when the entry is already full. Digits
     * past dotCount are dropped. Completion fires only on the press that fills the last slot,
     * because it needs the count before the add to be below dotCount and the size after it to
     * reach dotCount. With 4 dots, the fourth press goes from 3 to 4 and completes; a fifth press
     * before the delayed clear starts at 4 and does nothing.
     */
    private void addDigit(int digit)
    {

        int currentCount = inputDigits.size();
        if (digitalListener != null)
            digitalListener.onDigitAdded(digit);
        DebugLog.log("------------", "-----------------" + currentCount);
        if (currentCount < dotCount) {

            inputDigits.add(Integer.valueOf(digit));
            updateDots();
        }

        DebugLog.log("-----------", "-------" + inputDigits );
        if (currentCount < dotCount && inputDigits.size() >= dotCount) {
            // Hashes the list's string form, so digits 1, 2, 3, 4 are hashed as "[1, 2, 3, 4]"; a
            // stored value only matches if it was built from the same string.
            String password = Md5Util.md5(inputDigits.toString());
            if (digitalListener != null)
                digitalListener.onComplete(password);
            // The first complete entry is stored; the next one is compared against it
            if (firstPassword == null)
                firstPassword = password;
            else {

                if (password.equals(firstPassword)) {
                    if (digitalListener != null)
                        digitalListener.onMatch(password);
                }
                else {
                    if (digitalListener != null) {
                        // Shake effect: a 10 px horizontal shift, cycled four times over 200 ms,
                        // on the dot row.
                        TranslateAnimation shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
                        shakeAnimation.setInterpolator(new CycleInterpolator(4f));
                        shakeAnimation.setDuration(200l);
                        dotContainer.startAnimation(shakeAnimation);
                        digitalListener.onMismatch();
                    }
                }
                // Cleared after both a match and a mismatch, so the next full entry starts a new
                // set-and-confirm pair.
                firstPassword = null;
            }
            // Check mode runs on its own, separate from the input listener; if both listeners are
            // set, both are notified for the same entry.
            if (this.checkListener != null) {
                SettingShare settingShare = new SettingShare(getContext());
                if (settingShare.getString(SettingShare.PASSWORD_KEY).equals(password)) {
                    settingShare.login();
                    this.checkListener.onCorrect();
                }
                else {
                    TranslateAnimation shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
                    shakeAnimation.setInterpolator(new CycleInterpolator(4f));
                    shakeAnimation.setDuration(200l);
                    dotContainer.startAnimation(shakeAnimation);
                    this.checkListener.onWrong();
                }
            }
            // The clear runs 100 ms later, so the last dot is shown lit for a moment before every
            // dot goes dark.
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * Removes the head element once per original element, which leaves the list empty, then turns
     * every dot off.
     */
    private void clearDigits() {
        int size = inputDigits.size();
        for (int i=0; i<size; ++i)
            inputDigits.remove(0);
        updateDots();
    }

    /**
     * Backspace does nothing on an empty entry; otherwise it drops the newest digit and turns its
     * dot off.
     */
    private void removeLastDigit() {
        int currentCount = inputDigits.size();
        if (currentCount > 0) {
            inputDigits.remove(currentCount - 1);
            updateDots();
        }
    }

    private void updateDots() {
        // Dots with an index below the digit count are enabled and the rest are disabled, so the
        // enabled state marks the filled positions.
        int limit = Math.min(inputDigits.size(), dotCount);
        for (int i=0; i<dotCount; ++i) {
            if (i < limit)
                dotViews[i].setEnabled(true);
            else
                dotViews[i].setEnabled(false);
        }
    }

    public void reset() {
        this.firstPassword = null;
        clearDigits();
    }

    /**
     * Picks a theme name in this order: theme0 when the default is forced; the stored lock theme
     * when ApkTheme reports one available; otherwise the name from the saved ThemeInfo. Any
     * exception falls back to theme0.
     */
    public void refreshTheme(boolean useDefaultTheme) {
        SettingShare settingShare = new SettingShare(getContext());
        ThemeInfo themeInfo = settingShare.getThemeInfo();
        if (useDefaultTheme) {
            setTheme("theme0");
        }
        else {
            ApkTheme apkTheme = new ApkTheme(getContext());
            try {
                if (apkTheme.isThemeAvailable())
                    setTheme(settingShare.getLockTheme());
                else
                    setTheme(themeInfo.themeName);
            } catch (Exception e) {
                setTheme("theme0");
            }
        }
    }

    protected void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.applock_layout_digital, this, true);
        digitButtons = new ImageButton[buttonCount];
        dotViews = new ImageView[dotCount];
        inputDigits = new ArrayList<Integer>();
        // The no-argument Handler is bound to the looper of the thread that builds the view; every
        // message it gets clears the entry, whatever its what value.
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                clearDigits();
            }
        };
    }

    public void backspace() {
        removeLastDigit();
    }

    public void onClick(View v) {
        DebugLog.log("--------", "-----------onClick----------");
        int id = v.getId();
        // Maps button ids to digits; digital_11 stands for 0, and ids not listed here are ignored.
        if (id == R.id.digital_1)
            addDigit(1);
        else if (id == R.id.digital_2)
            addDigit(2);
        else if (id == R.id.digital_3)
            addDigit(3);
        else if (id == R.id.digital_4)
            addDigit(4);
        else if (id == R.id.digital_5)
            addDigit(5);
        else if (id == R.id.digital_6)
            addDigit(6);
        else if (id == R.id.digital_7)
            addDigit(7);
        else if (id == R.id.digital_8)
            addDigit(8);
        else if (id == R.id.digital_9)
            addDigit(9);
        else if (id == R.id.digital_11)
            addDigit(0);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Slot 10 has no button; slot 11 holds the digit 0
        for (int i=0; i<buttonCount; ++i) {
            if (i+1 == 10)
                continue;
            try {
                int id = R.id.class.getField("digital_" + (i + 1)).getInt(null);
                digitButtons[i] = (ImageButton) findViewById(id);
                digitButtons[i].setOnClickListener(this);
            } catch (Exception e) {
            }
        }
        dotContainer = (LinearLayout) findViewById(R.id.digital_dot);
        for (int i=0; i<dotCount; ++i) {
            try {
                // Dots use the same reflective lookup with "digital_dot_" plus the position, and
                // all start disabled, meaning empty.
                int id = R.id.class.getField("digital_dot_" + (i + 1)).getInt(null);
                dotViews[i] = (ImageView) findViewById(id);
                dotViews[i].setEnabled(false);
            } catch (Exception e) {
            }
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The dot row spans the full inner width at the top, and the button grid is centred in the
        // height left below it.
        int layoutWidth = getWidth() - horizontalPadding;
        int paddingVert = this.verticalPadding / 2;
        int paddingHorz = this.horizontalPadding / 2;

        int dotContainerHeight = dotContainer.getMeasuredHeight();
        dotContainer.layout(paddingHorz, paddingVert, paddingHorz + layoutWidth, paddingVert + dotContainerHeight);

        int layoutHeight = getHeight() - dotContainerHeight - this.verticalPadding;

        // Buttons form a 3-column grid of 4 rows below the dots
        int buttonSize = Math.min((layoutWidth * 3) / 11, layoutHeight / 5);
        // A margin of one third of a button makes three buttons plus two margins equal 11/3 button
        // widths, which is why the width term is 3/11. For example, a width of 330 and a height of
        // 600 give min(90, 120) = 90 with a margin of 30, filling 330 exactly.
        int buttonMargin = buttonSize / 3;

        // Centres a block of height 4 × size + 3 × margin inside the remaining height, and clamps
        // it to 0 if it does not fit. With 90 and 30 in 600, the block is 450 high and is offset
        // by 75.
        int top = paddingVert + dotContainerHeight + ((layoutHeight - (buttonSize * 4 + buttonMargin * 3)) / 2);
        if (top < 0) top = 0;
        int left = paddingHorz + ((layoutWidth - (buttonSize * 3 + buttonMargin * 2)) / 2);
        if (left < 0) left = 0;

        int horzGap = buttonSize + buttonMargin;
        int vertGap = buttonSize + buttonMargin / 2;

        for (int i=1; i<=buttonCount; ++i) {
            if (i == 10)
                continue;
            // Slot i goes to column (i-1)%3 and row (i-1)/3, so slot 11 lands in the middle of the
            // bottom row; slot 10, its left neighbour, is skipped.
            int x = left + ((i - 1) % 3) * horzGap;
            int y = top + ((i - 1) / 3) * vertGap;
            digitButtons[i - 1].layout(x, y, x + buttonSize, y + buttonSize);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The same fraction is applied to both axes. For example, 1080×1920 with a fraction of 0.8
        // gives 216 and 384, which is 108 and 192 of padding per side.
        horizontalPadding = ((int) (width * (1.0F - widthPercent)));
        verticalPadding = ((int) (height * (1.0F - widthPercent)));
        setPadding(horizontalPadding / 2, verticalPadding / 2, horizontalPadding / 2, verticalPadding / 2);
    }

    /**
     * Uses only the registry; a null or unknown name falls back to theme0. Drawable names are
     * built from the theme name as "applock_selector_digital_<name>_dot" and "_1" to "_11"; a
     * missing resource is logged and its view keeps its old image.
     */
    public void setLocalTheme(String theme) {
        ThemeInfo themeInfo;
        if ((theme != null) && (ThemeRegistry.themes.containsKey(theme)))
            themeInfo = ThemeRegistry.themes.get(theme);
        else
            themeInfo = ThemeRegistry.themes.get("theme0");
        String themeName = themeInfo.themeName;

        for (int i = 0; i < dotCount; ++i) {
            try {
                int dotResource = R.drawable.class.getField("applock_selector_digital_" + themeName + "_dot").getInt(null);
                dotViews[i].setImageResource(dotResource);
            }
            catch (Exception e) {
                DebugLog.log("-------------", "-----" + e.getMessage());
            }
        }
        for (int i = 0; i < buttonCount; ++i) {
            if (i + 1 == 10)
                continue;
            try {
                int buttonResource = R.drawable.class.getField("applock_selector_digital_" + themeName + "_" + (i + 1)).getInt(null);
                digitButtons[i].setImageResource(buttonResource);
            }
            catch (Exception e) {
                DebugLog.log("-------------", "-----" + e.getMessage());
            }
        }
    }

    public void setOnDigitalListener(DigitalInputListener digitalListener) {
        this.digitalListener = digitalListener;
    }

    public void setOnDigitalCheckListener(DigitalCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setTheme(String theme)
    {
        // Names starting with "theme" take their drawables from the registry, the same way as
        // setLocalTheme; any other name takes them from ApkTheme.
        if (theme.substring(0, 5).equals("theme")) {
            String themeName;
            if ((theme != null) && (ThemeRegistry.themes.containsKey(theme)))
                themeName = ThemeRegistry.themes.get(theme).themeName;
            else
                themeName = ThemeRegistry.themes.get("theme0").themeName;
            for (int i = 0; i < dotCount; ++i) {
                try {
                    int dotResource = R.drawable.class.getField("applock_selector_digital_" + themeName + "_dot").getInt(null);
                    dotViews[i].setImageResource(dotResource);
                }
                catch (Exception e) {
                    DebugLog.log("-------------", "-----" + e.getMessage());
                }
            }
            for (int i = 0; i < buttonCount; ++i) {
                if (i + 1 == 10)
                    continue;
                try {
                    int buttonResource = R.drawable.class.getField("applock_selector_digital_" + themeName + "_" + (i + 1)).getInt(null);
                    digitButtons[i].setImageResource(buttonResource);
                }
                catch (Exception e) {
                    DebugLog.log("-------------", "-----" + e.getMessage());
                }
            }
        }
        else {
            ApkTheme apkTheme = new ApkTheme(getContext());
            for (int i = 0; i < dotCount; ++i)
                dotViews[i].setImageDrawable(apkTheme.getDotDrawable());
            for (int i = 0; i < buttonCount; ++i) {
                // Slots 1 to 9 ask ApkTheme for the drawable of their own number, slot 10 is
                // skipped, and slot 11 asks for digit 0 to match the click mapping.
                switch (i + 1) {
                    default:
                        DebugLog.log("----------", "-------------" + digitButtons[i]);
                        digitButtons[i].setImageDrawable(apkTheme.getDigitalThemeDrawable(i + 1));
                        break;
                    case 10:
                        continue;
                    case 11:
                        DebugLog.log("----------", "-------------" + digitButtons[i]);
                        digitButtons[i].setImageDrawable(apkTheme.getDigitalThemeDrawable(0));
                }
            }
        }
    }

    /**
     * Used in check mode, where each full entry is tested against the stored password.
     */
    public interface DigitalCheckListener
    {
        void onCorrect();

        void onWrong();
    }

    /**
     * Used in set-and-confirm mode: onComplete fires for every full entry, while onMatch and
     * onMismatch fire only for the second entry of a pair.
     */
    public interface DigitalInputListener
    {
        void onComplete(String password);
        void onDigitAdded(int digit);
        void onMatch(String password);
        void onMismatch();
    }
}
