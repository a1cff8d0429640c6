/*
 * Robolectric test of FloatingGroupExpandableListView. It fills the list with two groups of 30
 * children, scrolls group 0's header partly off the top, and draws the list onto a bitmap canvas.
 * It then checks that the real header is hidden and tagged while the floating copy is drawn, that
 * the header shows again once scrolled away, and that a tap at the top collapses the group.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SimpleExpandableListAdapter;

import com.cyvibex.supercleanpro.masterantivirus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingGroupExpandableListViewTest {

    @Test
    public void headerOfTheTopGroupFloatsAndATapOnItCollapsesTheGroup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (int g = 0; g < 2; g++) {
            groups.add(Collections.singletonMap("t", "G" + g));
            // Thirty children make group 0 taller than the screen, so the list can scroll inside
            // it while its header floats.
            children.add(Collections.nCopies(30, Collections.singletonMap("t", "C" + g)));
        }
        int item = android.R.layout.simple_expandable_list_item_1;
        String[] from = {"t"};
        int[] to = {android.R.id.text1};
        FloatingGroupExpandableListView list = new FloatingGroupExpandableListView(activity, null);
        activity.setContentView(list);
        list.setAdapter(new ExpandableGroupStateAdapter(new SimpleExpandableListAdapter(activity,
                groups, item, from, to, children, item, from, to)));
        list.expandGroup(0);
        // An offset of -20 puts the first row, group 0's header, 20 px above the top edge.
        list.setSelectionFromTop(0, -20);
        // Idling runs the pending layout so the list has a nonzero width and height;
        // Bitmap.createBitmap throws IllegalArgumentException for a zero size.
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));

        // The real header, half scrolled away, hides under the floating copy.
        list.draw(canvas);
        View header = list.getChildAt(0);
        assertEquals(View.INVISIBLE, header.getVisibility());
        // The tag marks the view as hidden by the list itself, so the list knows to show it again
        // later.
        assertEquals(Boolean.TRUE, header.getTag(R.id.fgelv_tag_changed_visibility));

        // Scrolled off, it shows again; the floating copy stays for group 0.
        list.setSelectionFromTop(5, 0);
        shadowOf(Looper.getMainLooper()).idle();
        list.draw(canvas);
        assertEquals(View.VISIBLE, header.getVisibility());

        long now = SystemClock.uptimeMillis();
        // Down and up at (50, 10), inside the floating header at the top and 50 ms apart, form a
        // tap that must collapse group 0.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 10, 0));
        assertFalse(list.isGroupExpanded(0));
    }
}
