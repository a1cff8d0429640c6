/*
 * Pins the header of the topmost expanded group at the top of the list. Each frame, dispatchDraw
 * calls updateFloatingGroup, which binds and lays out a detached header view for that group,
 * computes how far the next group's header pushes it up, and hides the real header beneath it.
 * After the rows are drawn, the floating copy is drawn over them. dispatchTouchEvent follows each
 * gesture, and a tap that starts and ends on the floating header is cancelled for the rows and
 * sent to clickFloatingGroup. mFloatingGroupPosition -1 means nothing floats, and the touch and
 * click paths check it before using the view.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cyvibex.supercleanpro.masterantivirus.R;

/**
 * ExpandableListView that keeps the header of the group shown at the top pinned ("floating") there
 * while that group's children scroll under it; the next group's header pushes it up. It takes an
 * {@link ExpandableGroupStateAdapter}, which builds the floating header and makes visible again the
 * real headers this view hides under it. A tap on the floating header goes to the clickable view
 * under the finger, else expands or collapses the group.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    /**
     * Must be an ExpandableGroupStateAdapter; setAdapter casts to it and throws ClassCastException
     * for any other adapter.
     */
    private ExpandableGroupStateAdapter mAdapter;
    /**
     * A detached view that the adapter binds and this class measures and lays out by hand; it is
     * never added as a child.
     */
    private View mFloatingGroupView;
    private int mFloatingGroupPosition = -1;
    /**
     * Zero or negative; how far the next group's header has pushed the floating header up.
     */
    private int mFloatingGroupOffset;
    /**
     * The real header made invisible because the floating copy covers it; it is restored when
     * another header takes its place.
     */
    private View mHiddenGroupView;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * True while the current gesture began on the floating header and has not moved beyond the
     * touch slop.
     */
    private boolean mFloatingTap;

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The old floating view belongs to the previous adapter, so it is dropped and rebuilt on
        // the next draw.
        mAdapter = (ExpandableGroupStateAdapter) adapter;
        mFloatingGroupView = null;
        mFloatingGroupPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // This must run before the rows are drawn, so the real header is already invisible when
        // super draws it.
        updateFloatingGroup();
        super.dispatchDraw(canvas);
        if (mFloatingGroupPosition >= 0) {
            int save = canvas.save();
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            // The floating view is drawn after the rows so it sits above them, and the clip keeps
            // a pushed-up header out of the top padding.
            canvas.translate(mFloatingGroupView.getLeft(), mFloatingGroupView.getTop() + mFloatingGroupOffset);
            mFloatingGroupView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Finds the group of the first visible row, binds the floating header to it, works out how far
     * the next group's header pushes it up, and hides the real header of that group while it
     * sits under the floating one.
     */
    private void updateFloatingGroup() {
        // When no group qualifies, group stays -1, which the rest of the method treats as nothing
        // to float.
        int group = -1;
        View realHeader = null;
        if (mAdapter != null && getChildCount() > 0) {
            int first = getFirstVisiblePosition();
            long packed = getExpandableListPosition(first);
            group = getPackedPositionGroup(packed);
            // If the first row is a child, its group's header has scrolled off, so that group
            // floats and there is no real header to hide.
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP) {
                realHeader = getChildAt(0);
                // A header fully in view, or of a collapsed group, needs no floating copy.
                if (realHeader.getTop() >= getPaddingTop() || !mAdapter.isGroupExpanded(group)) {
                    group = -1;
                    realHeader = null;
                }
            } else if (packed == PACKED_POSITION_VALUE_NULL) {
                // A header or footer view of the list has no group, so nothing floats above it.
                group = -1;
            }
        }
        mFloatingGroupPosition = group;
        if (group >= 0) {
            // The view is passed back in for reuse, so the adapter rebinds the same floating view
            // rather than inflating a new one.
            mFloatingGroupView = mAdapter.getGroupView(group, true, mFloatingGroupView, this);
            if (mFloatingGroupView.getLayoutParams() == null) {
                mFloatingGroupView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int lpHeight = mFloatingGroupView.getLayoutParams().height;
            // MATCH_PARENT and WRAP_CONTENT are negative constants, so only an explicit pixel
            // height is measured exactly; everything else is measured at its natural height.
            int heightSpec = lpHeight > 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mFloatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int top = getPaddingTop();
            int height = mFloatingGroupView.getMeasuredHeight();
            mFloatingGroupView.layout(getPaddingLeft(), top, getPaddingLeft() + width, top + height);
            mFloatingGroupOffset = 0;
            // Only the first group header below the top row matters. For example, with top 0, a
            // header height of 48 and the next header's top at 30, the offset becomes 30 - 0 - 48
            // = -18, so the floating header is drawn 18px higher.
            for (int i = 1; i < getChildCount(); i++) {
                long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
                if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP) {
                    int nextTop = getChildAt(i).getTop();
                    if (nextTop < top + height) {
                        mFloatingGroupOffset = nextTop - top - height;
                    }
                    break;
                }
            }
        }
        // Visibility changes only when the header under the float changes, so the header hidden on
        // an earlier frame is restored first.
        if (mHiddenGroupView != realHeader) {
            if (mHiddenGroupView != null) {
                mHiddenGroupView.setVisibility(View.VISIBLE);
                // Clearing the tag stops the adapter from restoring a header that has already been
                // made visible again.
                mHiddenGroupView.setTag(R.id.fgelv_tag_changed_visibility, null);
            }
            if (realHeader != null) {
                realHeader.setVisibility(View.INVISIBLE);
                // The adapter makes a recycled header visible again by this tag.
                realHeader.setTag(R.id.fgelv_tag_changed_visibility, Boolean.TRUE);
            }
            mHiddenGroupView = realHeader;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // A gesture counts as a floating tap only if it begins inside the floating
                // header's current, possibly pushed-up, bounds.
                mFloatingTap = mFloatingGroupPosition >= 0 && inFloatingGroup(mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mFloatingTap && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    mFloatingTap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mFloatingTap && mFloatingGroupPosition >= 0 && inFloatingGroup(ev.getY())) {
                    mFloatingTap = false;
                    // The rows under the floating header must not take this tap as theirs.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // A copy with ACTION_CANCEL ends the gesture for the list and its rows, and is
                    // recycled right after use.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    // Returning true below keeps the real UP event away from the list, so only the
                    // floating header reacts to the tap.
                    clickFloatingGroup((int) ev.getX(), (int) ev.getY());
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean inFloatingGroup(float y) {
        // The offset is added so hit testing matches where the header is drawn, not where it was
        // laid out.
        int top = mFloatingGroupView.getTop() + mFloatingGroupOffset;
        return y >= top && y < top + mFloatingGroupView.getHeight();
    }

    /**
     * Clicks the deepest clickable view of the floating header under the point, or toggles the group.
     */
    private void clickFloatingGroup(int x, int y) {
        // Converts list coordinates into the floating view's own coordinates, including the
        // pushed-up offset.
        View target = findClickable(mFloatingGroupView, x - mFloatingGroupView.getLeft(),
                y - mFloatingGroupView.getTop() - mFloatingGroupOffset);
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        if (target != null) {
            target.performClick();
        } else if (isGroupExpanded(mFloatingGroupPosition)) {
            int group = mFloatingGroupPosition;
            collapseGroup(group);
            // After collapsing, selecting the group scrolls the list back to its header, which
            // would otherwise be out of view above.
            setSelectedGroup(group);
        } else {
            expandGroup(mFloatingGroupPosition);
        }
        invalidate();
    }

    /**
     * Returns the deepest visible clickable view under the point, or the view itself if only it is
     * clickable, or null.
     */
    private static View findClickable(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            Rect hit = new Rect();
            // Children are checked from last to first, so the child drawn on top wins where
            // siblings overlap.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                child.getHitRect(hit);
                if (hit.contains(x, y)) {
                    // The point is shifted into the child's coordinates before recursing, because
                    // getHitRect is in the parent's coordinates.
                    View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.isClickable() ? view : null;
    }
}
