/*
 * Shows scan results in an expandable list: group 0 is a header with the total count, and the
 * following groups hold danger items and realtime items. The groupTypes list maps each group
 * position to one of those three kinds, and every group and child lookup switches on it. Selection
 * lives in allItems; row and group clicks change it and then call notifyDataSetChanged, and each
 * getGroupCount call reports the all, some or none state to the proxy. Deletions come back through
 * notifyDelete and notifyRecord, after which empty groups are dropped and the screen switches to
 * FullScanSafeActivity once nothing is left.
 */
package com.cyvibex.supercleanpro.masterantivirus.fullscan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.activity.FullScanActivity;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.activity.FullScanProxy;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.activity.FullScanSafeActivity;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.dialog.FsInfoDialog;
import com.cyvibex.supercleanpro.masterantivirus.fullscan.model.FullScanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描列表
 */
public class FullScanListAdapter extends BaseExpandableListAdapter implements FullScanAdapterProxy {

    private Context context;
    private LayoutInflater inflater;
    private List<FullScanItem> dangerItems;
    private List<FullScanItem> realtimeItems;
    private FullScanProxy proxy;

    /**
     * Starts with every item passed to the constructor, so all results begin selected; a row is
     * drawn as selected only while its item is in this list.
     */
    private List<FullScanItem> allItems = new ArrayList<>();   //所有选择的项目
    /**
     * Filled by notifyDelete and emptied only by removePendingDelete.
     */
    public List<FullScanItem> pendingDelete = new ArrayList<>();    //等待删除的项
    /**
     * Kind codes: 0 is the header, 1 the danger group, 2 the realtime group. Index 0 is always the
     * header.
     */
    private List<Integer> groupTypes = new ArrayList<>();   //用于记录当前的Group类型

    /**
     * Groups are built only for non-empty lists. For example, 2 danger items and 0 realtime items
     * give groupTypes [0, 1], so the list shows a header and one group.
     */
    public FullScanListAdapter(Context context, List<FullScanItem> dangerItems, List<FullScanItem> realtimeItems, FullScanProxy proxy) {
        groupTypes.add(0);
        this.context = context;
        this.proxy = proxy;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dangerItems = dangerItems;
        this.realtimeItems = realtimeItems;

        allItems.addAll(this.dangerItems);
        allItems.addAll(this.realtimeItems);

        if (this.dangerItems.size() > 0) {
            groupTypes.add(1);
        }
        if (this.realtimeItems.size() > 0) {
            groupTypes.add(2);
        }
    }

    /**
     * 根据分组获取对应分组的选择列表
     *
     * @param groupPosition 分组位置
     * @return 对应选择列表
     */
    private List<FullScanItem> itemsForGroup(int groupPosition) {
        // Stays null for the header (kind 0), which has no items; getGroupView checks for that
        // null.
        List<FullScanItem> items = null;
        switch (groupTypes.get(groupPosition)) {
            case 1:
                items = this.dangerItems;
                break;
            case 2:
                items = this.realtimeItems;
                break;
        }
        return items;
    }

    /**
     * The dialog gets this adapter as its FullScanAdapterProxy so it can report back through
     * notifyDelete or notifyRecord. The context cast requires the adapter to be built with an
     * Activity.
     */
    private void showInfo(FullScanItem item) {
        final FsInfoDialog dialog = new FsInfoDialog(context, item, FullScanListAdapter.this);
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 检测某个结果是否存在于列表中，如果存在则可以忽略添加
     *
     * @param result 扫描结果
     * @return true则存在
     */
    private boolean containsDanger(AppScanResult result) {
        // Only type 1 entries are compared, by package name, so addDangerItems skips results
        // already listed as installed apps.
        for (FullScanItem item : dangerItems) {
            if (item.type == 1 && item.packageName.equals(result.packageName))
                return true;
        }
        return false;
    }

    /**
     * 更新分组
     */
    private void updateGroups() {
        // Requires the context to be a FullScanActivity. With no items left, the safe screen
        // replaces this one.
        if (getTotalCount() == 0) {
            context.startActivity(new Intent(context, FullScanSafeActivity.class));
            ((FullScanActivity) context).finish();
        }
        int size = groupTypes.size();
        // Walks from the last group down to index 1, so a removal never shifts a group that is
        // still to be checked, and the header at index 0 is never removed. For example, [0, 1, 2]
        // with an empty danger list becomes [0, 2].
        for (int i = size; i > 1; i--) {
            if (getChildrenCount(i - 1) == 0) {
                groupTypes.remove(i - 1);
            }
        }
    }

    /**
     * 更新按钮
     */
    private void updateCheckButton() {
        // Passes 2 when every item is selected, 0 when none is, and 1 otherwise. When the total is
        // 0 and nothing is selected, the first test matches and 2 is sent.
        if (allItems.size() == getTotalCount()) {
            proxy.checkButton(2);
        } else if (allItems.size() == 0) {
            proxy.checkButton(0);
        } else {
            proxy.checkButton(1);
        }
    }

    /**
     * Callers get the adapter's own selection list, so any change they make to it changes what is
     * drawn.
     */
    public List<FullScanItem> getSelected() {
        return allItems;
    }

    public void addDangerItems(List<AppScanResult> items) {
        for (AppScanResult item : items) {
            if (containsDanger(item)) continue;
            FullScanItem dangerItem = new FullScanItem(item, 1);
            dangerItems.add(dangerItem);
            // Selected, as the items given at the start are.
            allItems.add(dangerItem);
        }
        // Inserts the danger kind at index 1, right after the header and before any realtime
        // group. For example, [0, 2] becomes [0, 1, 2]. If index 1 is already the danger group,
        // nothing is inserted.
        if (groupTypes.size() < 2 || groupTypes.get(1) != 1) {
            groupTypes.add(1, 1);
        }
        notifyDataSetChanged();
    }

    public int getTotalCount() {
        return dangerItems.size() + realtimeItems.size();
    }

    public void removePendingDelete() {
        // Only dangerItems is searched here, and each removed item is also deselected.
        for (FullScanItem r : pendingDelete) {
            dangerItems.remove(r);
            if (allItems.contains(r)) {
                allItems.remove(r);
            }
        }
        pendingDelete.clear();

        updateGroups();
        notifyDataSetChanged();

        // Calls the proxy after the refresh, once the group list has been rebuilt.
        proxy.groupExpand();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for the header group; getChildView then returns null.
        Object child = null;
        switch (groupTypes.get(groupPosition)) {
            case 1:
                child = dangerItems.get(childPosition);
                break;
            case 2:
                child = realtimeItems.get(childPosition);
                break;
        }
        return child;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are all 0 and hasStableIds is false, so the list cannot tell items apart by id.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fullscan_list_child_item, parent, false);
        }

        ImageView child_icon = convertView.findViewById(R.id.fs_child_icon);
        TextView child_title = convertView.findViewById(R.id.fs_child_title);
        TextView child_desc = convertView.findViewById(R.id.fs_child_desc);
        TextView child_size = convertView.findViewById(R.id.fs_child_size);
        // Reset on every bind because a recycled row may still be hidden from an earlier type 4
        // item.
        child_size.setVisibility(View.VISIBLE);
        ImageView child_select = convertView.findViewById(R.id.fs_child_select);

        final FullScanItem item = (FullScanItem) getChild(groupPosition, childPosition);
        if (item == null) return null;

        // Types 1 to 3 fall back to a default icon when none is set. Type 4 uses its icon as it
        // is, shows its detail as the description, and hides the size field.
        switch (item.type) {
            case 1:
                if (item.icon != null) {
                    child_icon.setImageDrawable(item.icon);
                } else {
                    child_icon.setImageResource(R.drawable.ic_default);
                }
                child_title.setText(item.label);
                child_desc.setText(item.packageName);
                child_size.setText(item.detail);
                break;
            case 2:
                if (item.icon != null) {
                    child_icon.setImageDrawable(item.icon);
                } else {
                    child_icon.setImageResource(R.drawable.ic_default);
                }
                // APK items put a localized label in brackets before the package name and show the
                // file path underneath.
                child_title.setText("[" + context.getResources().getString(R.string.dclean_apk_file) + "] " + item.packageName);
                child_desc.setText(item.filePath);
                child_size.setText(item.detail);
                break;
            case 3:
                if (item.icon != null) {
                    child_icon.setImageDrawable(item.icon);
                } else {
                    child_icon.setImageResource(R.drawable.ic_default);
                }
                child_title.setText(item.label);
                child_desc.setText(item.filePath);
                child_size.setText(item.detail);
                break;
            case 4:
                child_icon.setImageDrawable(item.icon);
                child_title.setText(item.label);
                child_desc.setText(item.detail);
                child_size.setVisibility(View.GONE);
                break;
        }

        if (allItems.contains(item)) {
            child_select.setBackgroundResource(R.drawable.item_selected);
        } else {
            child_select.setBackgroundResource(R.drawable.item_select);
        }

        ((ViewGroup) child_select.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allItems.contains(item)) {
                    allItems.remove(item);
                } else {
                    allItems.add(item);
                }

                notifyDataSetChanged();
            }
        });

        LinearLayout child_layout = convertView.findViewById(R.id.fs_child_layout);
        // Clicking the row body opens the info dialog instead of changing the selection.
        child_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo(item);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        switch (groupTypes.get(groupPosition)) {
            // The header group never has children, so it cannot expand.
            case 0:
                count = 0;
                break;
            case 1:
                count = dangerItems.size();
                break;
            case 2:
                count = realtimeItems.size();
                break;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Runs on every group count query, so the proxy's button follows each
        // notifyDataSetChanged.
        updateCheckButton();

        return groupTypes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (groupPosition == 0) {
            // Unlike the other rows, the header is inflated fresh on every call and never reuses
            // convertView. Its colour and the flag passed to checkContain both depend only on
            // whether any danger items remain.
            convertView = inflater.inflate(R.layout.full_scan_header, parent, false);
            TextView num_txt = convertView.findViewById(R.id.full_scan_header_num);
            LinearLayout color_bg = convertView.findViewById(R.id.full_scan_bg);

            if (dangerItems.size() > 0) {
                color_bg.setBackgroundColor(Color.parseColor("#FFDA4453"));
                proxy.checkContain(true);
            } else {
                color_bg.setBackgroundColor(Color.parseColor("#FFFC9551"));
                proxy.checkContain(false);
            }

            //设置数量
            num_txt.setText(String.format(context.getResources().getString(R.string.antivirus_risks), String.valueOf(getTotalCount())));
        } else {
            // The title shows the group's child count in parentheses after its localized name.
            convertView = inflater.inflate(R.layout.fullscan_list_group_item, parent, false);
            TextView group_title = convertView.findViewById(R.id.fs_group_title);
            ImageView group_select = convertView.findViewById(R.id.fs_group_select);
            ImageView group_icon = convertView.findViewById(R.id.fs_group_icon);

            if (isExpanded) {
                group_icon.setImageResource(R.drawable.full_scan_up);
            } else {
                group_icon.setImageResource(R.drawable.full_scan_down);
            }

            if (getChildrenCount(groupPosition) >= 0) {
                switch (groupTypes.get(groupPosition)) {
                    case 1:
                        group_title.setText(context.getResources().getString(R.string.antivirus_danger_malware) + " (" + getChildrenCount(groupPosition) + ")");
                        break;
                    case 2:
                        group_title.setText(context.getResources().getString(R.string.full_scan_realtime) + " (" + getChildrenCount(groupPosition) + ")");
                        break;
                }


                final List<FullScanItem> items = itemsForGroup(groupPosition);
                if (items != null && items.size() > 0) {
                    // Counts the selected items in this group to choose the icon. For example,
                    // with 1 of 3 selected, count is 1, which is neither 0 nor 3, so the partial
                    // icon is shown.
                    int count = 0;
                    for (FullScanItem r : items) {
                        if (allItems.contains(r)) count++;
                    }
                    if (count == items.size()) {
                        group_select.setBackgroundResource(R.drawable.item_selected);
                    } else {
                        if (count == 0) {
                            group_select.setBackgroundResource(R.drawable.item_select);
                        } else {
                            group_select.setBackgroundResource(R.drawable.item_selected_one);
                        }
                    }

                    group_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If every item in the group is selected, the click clears them all;
                            // otherwise it adds only the unselected ones, so allItems never holds
                            // the same item twice.
                            if (allItems.containsAll(items)) {
                                allItems.removeAll(items);
                            } else {
                                for (FullScanItem r : items) {
                                    if (!allItems.contains(r)) {
                                        allItems.add(r);
                                    }
                                }
                            }

                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // Groups with no items lose the icon image and get no click listener.
                    group_select.setImageDrawable(null);
                }
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves child clicks to the listeners set in getChildView.
        return false;
    }

    @Override
    public void notifyDelete(FullScanItem record) {
        // Only queues the item; nothing changes on screen until removePendingDelete runs.
        pendingDelete.add(record);
    }

    @Override
    public void notifyRecord(FullScanItem record) {
        // Types 1 to 3 are removed from dangerItems and type 4 from realtimeItems. An item that is
        // not in the list it is looked for in stays where it is.
        switch (record.type) {
            case 1:   //危险的去掉
                dangerItems.remove(record);
                break;
            case 2:
                dangerItems.remove(record);
                break;
            case 3:
                dangerItems.remove(record);
                break;
            case 4:
                realtimeItems.remove(record);
                break;
        }

        if (allItems.contains(record)) {
            allItems.remove(record);
        }

        // updateGroups runs before the refresh, so a group left empty is gone before the list
        // redraws; if both lists are empty, the safe screen is started first.
        updateGroups();
        notifyDataSetChanged();

        proxy.groupExpand();
    }
}
