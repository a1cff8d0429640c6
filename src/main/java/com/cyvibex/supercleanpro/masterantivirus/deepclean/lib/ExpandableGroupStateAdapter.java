/*
 * Wraps another ExpandableListAdapter, forwards each overridden adapter call to it, and remembers
 * for each group position whether that group was last seen expanded or collapsed. Three places
 * write the expand state: getGroupView records the isExpanded flag the list passes in, and
 * onGroupExpanded and onGroupCollapsed record true or false before forwarding. isGroupExpanded
 * reads that record back, so it only knows about groups whose view has been built or which have
 * been toggled. getGroupView also makes a recycled group view visible again when it was flagged as
 * having its visibility changed, before handing it to the delegate.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.lib;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

import com.cyvibex.supercleanpro.masterantivirus.R;

/**
 * Expandable Group State  Adapter for ExpandableListView.
 * <p/>
 * Wraps an ExpandableListAdapter, delegates every call to it and records
 * the expand state of each group.
 */
public class ExpandableGroupStateAdapter extends BaseExpandableListAdapter {
    // Record expand state, true if expanded, false if collapsed.
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

    /**
     * Supplies all data and views; this class only watches group expansion on top of it.
     */
    private final ExpandableListAdapter delegate;

    public ExpandableGroupStateAdapter(ExpandableListAdapter delegate) {
        this.delegate = delegate;
    }
    /**
     * Whether the group is expanded.
     */
    public boolean isGroupExpanded(int groupPosition) {
        // SparseBooleanArray.get yields false for a position never recorded, so untouched groups
        // read as collapsed.
        Boolean result = expandedGroups.get(groupPosition);
        return result == null ? false : result;
    }
    @Override
    public boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return delegate.getChild(groupPosition, childPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return delegate.getChildId(groupPosition, childPosition);
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        return delegate.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        return delegate.getChildrenCount(groupPosition);
    }
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return delegate.getCombinedChildId(groupId, childId);
    }
    @Override
    public long getCombinedGroupId(long groupId) {
        return delegate.getCombinedGroupId(groupId);
    }
    @Override
    public Object getGroup(int groupPosition) {
        return delegate.getGroup(groupPosition);
    }
    @Override
    public int getGroupCount() {
        return delegate.getGroupCount();
    }
    @Override
    public long getGroupId(int groupPosition) {
        return delegate.getGroupId(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // A recycled group view may carry a Boolean tag saying its visibility was altered
            // elsewhere; only a true value restores it.
            Object stored = convertView.getTag(R.id.fgelv_tag_changed_visibility);
            if ((stored instanceof Boolean) && ((Boolean) stored)) {
                // The view was tagged as having its visibility changed; make it visible again.
                convertView.setVisibility(View.VISIBLE);
            }
            // Clearing the tag means each flag causes one restore, so a later reuse of the same
            // view is not forced visible again.
            convertView.setTag(R.id.fgelv_tag_changed_visibility, null);
        }
        // Record the expand state.
        expandedGroups.put(groupPosition, isExpanded);
        // The state is recorded before delegating, so the delegate's view code can already query
        // isGroupExpanded for this position.
        return delegate.getGroupView(groupPosition, isExpanded, convertView, parent);
    }
    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return delegate.isChildSelectable(groupPosition, childPosition);
    }
    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }
    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Record the expand state.
        expandedGroups.put(groupPosition, false);
        // The record is updated before the delegate is told, so a call back into isGroupExpanded
        // from the delegate already reads collapsed.
        delegate.onGroupCollapsed(groupPosition);
    }
    @Override
    public void onGroupExpanded(int groupPosition) {
        // Record the expand state.
        expandedGroups.put(groupPosition, true);
        delegate.onGroupExpanded(groupPosition);
    }
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go straight to the delegate, so its change notifications reach the list
        // without passing through this wrapper.
        delegate.registerDataSetObserver(observer);
    }
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }
}
