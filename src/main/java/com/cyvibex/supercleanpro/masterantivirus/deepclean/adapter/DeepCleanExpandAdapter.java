/*
 * Backs the expandable junk list with four fixed groups: logs, residual folders, APKs, and a last
 * group that holds the thumbnail summary and large archives. The constructor sorts the given
 * FileEntry list into per-group CleanItem lists and byte totals. It then builds one CheckState per
 * group from how many items exist and how many start selected. Selection is stored in the shared
 * FileEntry objects, reached through each item's category index. Child and group check taps flip
 * those flags and the group counts, redraw the list and ask scanView to recompute. Tapping a row's
 * body opens an info dialog instead.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.FileUtils;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.dialog.DcleanInfoDialog;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.CheckState;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.CleanItem;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.FileEntry;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.util.DeepCleanUtil;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.view.DeepCleanScanView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeepCleanExpandAdapter extends BaseExpandableListAdapter {

    private final Context    context;
    private final LayoutInflater inflater;

    /**
     * Each CleanItem's category is an index into this list. That is how a row finds the FileEntry
     * whose selected flag it shows and toggles.
     */
    private CopyOnWriteArrayList<FileEntry> fileInfos = new CopyOnWriteArrayList<FileEntry>();
    private DeepCleanScanView scanView;
    private DeepCleanUtil cleanUtil;
    //大小
    private long logSize = 0, folderSize = 0, apkSize = 0, thumbSize = 0;
    //子项
    private ArrayList<CleanItem> logItems = new ArrayList<CleanItem>();
    private ArrayList<CleanItem> folderItems = new ArrayList<CleanItem>();
    private ArrayList<CleanItem> apkItems = new ArrayList<CleanItem>();
    private ArrayList<CleanItem> thumbItems = new ArrayList<CleanItem>();

    /**
     * One CheckState per group, holding total and checked counts. Its getCheckState chooses the
     * all, none or partial icon.
     */
    private ArrayList<CheckState> groups = new ArrayList<CheckState>();
    /**
     * Child lists indexed by the Group constants, parallel to groups and groupTitles.
     */
    private ArrayList<ArrayList<CleanItem>> childLists = new ArrayList<ArrayList<CleanItem>>();
    private String[] groupTitles;

    public DeepCleanExpandAdapter(CopyOnWriteArrayList<FileEntry> fileInfos, String[] groups, Context context, DeepCleanScanView scanView) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fileInfos = fileInfos;
        groupTitles = groups;
        this.scanView = scanView;
        cleanUtil = new DeepCleanUtil(context);
        // With null or empty input no items load, and all four groups are still created with zero
        // counts.
        if (this.fileInfos != null) {
            if (this.fileInfos.size() > 0) {
                loadItems();
            }
        }

        // The add(index, …) calls must run in Group order 0..3, because add only accepts an index
        // up to the current size. The same order fixes which child list belongs to which title.
        this.groups.add(Group.GROUPLOGS, new CheckState(countItems(logItems), countChecked(logItems)));
        this.groups.add(Group.GROUPFOLDERS, new CheckState(countItems(folderItems), countChecked(folderItems)));
        this.groups.add(Group.GROUPAPKS, new CheckState(countItems(apkItems), countChecked(apkItems)));
        this.groups.add(Group.GROUPMEDIAS, new CheckState(countItems(thumbItems), countChecked(thumbItems)));

        childLists.add(Group.GROUPLOGS, logItems);
        childLists.add(Group.GROUPFOLDERS, folderItems);
        childLists.add(Group.GROUPAPKS, apkItems);
        childLists.add(Group.GROUPMEDIAS, thumbItems);
    }

    private int countItems(ArrayList<CleanItem> items) {
        return items == null ? 0 : items.size();
    }

    private Object itemAt(ArrayList<CleanItem> items, int pos) {
        // Only a null list yields null; a childIndex outside the list throws
        // IndexOutOfBoundsException.
        return items == null ? null : items.get(pos);
    }

    private void loadItems() {
        logSize = 0;
        folderSize = 0;
        apkSize = 0;
        thumbSize = 0;
        // The loop index is stored as each item's category, so the item can be mapped back to its
        // FileEntry.
        for (int i = 0; i < fileInfos.size(); i++) {
            FileEntry iEntry = fileInfos.get(i);
            if (iEntry == null) continue;
            // Entries whose suffix has no case below are skipped and appear in no group.
            switch (iEntry.suffix) {
                case FILE_SUFFIX_LOG:
                    // Entries without a file are skipped for the log, folder and APK groups.
                    if (iEntry.file != null) {
                        CleanItem item = cleanUtil.getFileInfo(context, iEntry.file, i);
                        logItems.add(item);
                        logSize += iEntry.file.length();
                    }
                    break;
                case FILE_SUFFIX_FOLDER:
                    if (iEntry.file != null) {
                        CleanItem item = cleanUtil.getResidualInfo(context, iEntry.file, i);
                        folderItems.add(item);
                        folderSize += FileUtils.getFolderSize(iEntry.file);
                    }
                    break;
                case FILE_SUFFIX_APK:
                    if (iEntry.file != null) {
                        CleanItem item = cleanUtil.getFileInfo(context, iEntry.file, i);
                        apkItems.add(item);
                        apkSize += iEntry.file.length();
                    }
                    break;
                // The thumbnail summary has no file. Its size is the stored picture total, added
                // once for each summary entry.
                case FILE_SUFFIX_THUM:
                    CleanItem item = cleanUtil.getThumbnailInfo(context, i);
                    thumbItems.add(item);
                    thumbSize += AppUtils.getPreferences(context, "DCLEAN_THUM_SIZE", 0L);
                    break;
                // Large archives share the fourth group with the thumbnail summary, and their
                // lengths add to the same total.
                case FILE_SUFFIX_ZIP:
                    CleanItem citem = cleanUtil.getFileInfo(context, iEntry.file, i);
                    thumbItems.add(citem);
                    thumbSize += iEntry.file.length();
                    break;
            }
        }
    }

    // Shows a dialog with the item's path, size and modification time.
    private boolean showItemInfo(CleanItem item) {
        boolean result = false;
        FileEntry entry = fileInfos.get(item.category);
        if (entry.file != null) {
            String path = entry.file.getAbsolutePath();
            if (path == null) path = "/";
            // Formats as day/month/year with 24-hour time, for example 03/03/2021 14:05:09.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String time = sdf.format(entry.file.lastModified());
            if (time == null) time = sdf.format(new Date());
            DcleanInfoDialog infoDialog = new DcleanInfoDialog(context);
            infoDialog.setInfoTitle(item.name);
            infoDialog.setInfoPath(context.getString(R.string.dclean_info_path) + "  " + path);
            infoDialog.setInfoSize(context.getString(R.string.dclean_info_size) + "  " + ConvertUtils.makeSizeToString(item.size));
            infoDialog.setInfoTime(context.getString(R.string.dclean_info_time) + "  " + time);
            infoDialog.setCancelButton(context.getString(R.string.dclean_info_cancel), null);
            infoDialog.setInfoIcon(item.icon);
            // The dialog is shown only while the activity is not finishing. result is true either
            // way.
            if (!((Activity) context).isFinishing()) {
                infoDialog.show();
            }
            result = true;
        }
        return result;
    }

    /**
     * Counts the items whose backing entry is selected. For example, an APK group of 3 with 2
     * installed-version APKs gives CheckState(3, 2).
     */
    private int countChecked(ArrayList<CleanItem> items) {
        int result = 0;
        for (CleanItem item : items) {
            FileEntry entry = fileInfos.get(item.category);
            if (entry.selected) result++;
        }
        return result;
    }

    // ===============================
    //       CHILD ITEM
    //
    @Override
    public Object getChild(int groupIndex, int childIndex) {
        // Group indices outside 0 to 3 yield null.
        return groupIndex < Group.GROUPLOGS || groupIndex > Group.GROUPMEDIAS ? null : itemAt(childLists.get(groupIndex), childIndex);
    }

    @Override
    public long getChildId(int groupIndex, int childIndex) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return (long) childIndex;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLast, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.deepclean_list_child_item, parent, false);
        }
        // Obtain child item.
        final CleanItem child = (CleanItem) getChild(groupPosition, childPosition);
        if (child == null) convertView = null;
        else {
            // The backing entry is looked up through category, so the check mark reflects and
            // edits the shared selected flag.
            final FileEntry entry = fileInfos.get(child.category);
            // find out title and detail of each item.
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.dp_child_layout);
            ((ImageView) convertView.findViewById(R.id.dp_child_icon)).setBackground(child.icon);
            ((TextView) (convertView.findViewById(R.id.dp_child_title))).setText(child.name);
            ((TextView) (convertView.findViewById(R.id.dp_child_desc))).setText(child.summary);
            ((TextView) (convertView.findViewById(R.id.dp_child_size))).setText(ConvertUtils.makeSizeToString(child.size));

            // check if this file is checked for cleaning.
            final ImageView check = (ImageView) convertView.findViewById(R.id.dp_child_select);
            if (entry.selected) {
                check.setBackgroundResource(R.drawable.item_selected);
            } else {
                check.setBackgroundResource(R.drawable.item_select);
            }
            ((ViewGroup) check.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole parent of the check icon is the tap target. Toggling also moves
                    // the group's checked count by one, so 2 of 3 checked becomes 3 of 3 and the
                    // group icon switches to all-checked.
                    entry.selected = !entry.selected;
                    if (entry.selected) {
                        groups.get(groupPosition).increment();
                    } else {
                        groups.get(groupPosition).decrement();
                    }
                    // Redraws so the row and group icons update, then lets scanView recompute its
                    // summary from the flags.
                    DeepCleanExpandAdapter.this.notifyDataSetChanged();
                    scanView.getCleanInfo();
                }
            });
            // show file information
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemInfo(child);
                }
            });
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupIndex) {
        // Out-of-range group indices report zero children.
        return groupIndex < Group.GROUPLOGS || groupIndex > Group.GROUPMEDIAS ? 0 : countItems(childLists.get(groupIndex));
    }

    // ===============================
    //           GROUP ITEM
    //
    @Override
    public Object getGroup(int groupPosition) {
        // The group object is just its title string.
        return groupTitles[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groupTitles.length;
    }

    @Override
    public long getGroupId(int groupIndex) {
        return (long) groupIndex;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.deepclean_list_group_item, parent, false);
        }
        TextView groupSize = (TextView) convertView.findViewById(R.id.dp_group_size);
        ImageView groupIcon = (ImageView) convertView.findViewById(R.id.dp_group_icon);
        final ImageView check = (ImageView) convertView.findViewById(R.id.dp_group_select);
        // set icon and size of each group
        switch (groupPosition) {
            case Group.GROUPLOGS:
                groupIcon.setImageResource(R.drawable.dclean_tmp);
                groupSize.setText(ConvertUtils.makeSizeToString(logSize));
                break;
            case Group.GROUPFOLDERS:
                groupIcon.setImageResource(R.drawable.dclean_delfile);
                groupSize.setText(ConvertUtils.makeSizeToString(folderSize));
                break;
            case Group.GROUPAPKS:
                groupIcon.setImageResource(R.drawable.dclean_apk);
                groupSize.setText(ConvertUtils.makeSizeToString(apkSize));
                break;
            case Group.GROUPMEDIAS:
                groupIcon.setImageResource(R.drawable.dclean_bigfile);
                groupSize.setText(ConvertUtils.makeSizeToString(thumbSize));
                break;
        }

        TextView groupTitle = (TextView) convertView.findViewById(R.id.dp_group_title);
        groupTitle.setText(groupTitles[groupPosition]);

        // Three states map to three icons: all checked, none checked, and partly checked.
        if (groups.get(groupPosition).getCheckState() == CheckState.ALLCHECK) {
            check.setImageResource(R.drawable.item_selected);
        } else if (groups.get(groupPosition).getCheckState() == CheckState.NOCHECK) {
            check.setImageResource(R.drawable.item_select);
        } else {
            check.setImageResource(R.drawable.item_selected_one);
        }

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An all-checked group becomes fully unchecked. A partly checked or unchecked
                // group becomes fully checked; for example, 1 of 4 turns into 4 of 4.
                if (groups.get(groupPosition).getCheckState() == CheckState.ALLCHECK) {
                    groups.get(groupPosition).checked = 0;
                    for (CleanItem item : childLists.get(groupPosition)) {
                        FileEntry entry = fileInfos.get(item.category);
                        entry.selected = false;
                    }
                } else {
                    // checked is set directly to total, matching the loop below that flags every
                    // child.
                    groups.get(groupPosition).checked = groups.get(groupPosition).total;
                    for (CleanItem item : childLists.get(groupPosition)) {
                        FileEntry entry = fileInfos.get(item.category);
                        entry.selected = true;
                    }
                }
                DeepCleanExpandAdapter.this.notifyDataSetChanged();
                scanView.getCleanInfo();
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Row taps are handled by listeners on the row's own views rather than by the list's child
        // click.
        return false;
    }

    /**
     * Indices of the four groups, in the order that groupTitles, groups and childLists are filled.
     */
    private static class Group {
        public static final int GROUPLOGS = 0;
        public static final int GROUPFOLDERS = 1;
        public static final int GROUPAPKS = 2;
        public static final int GROUPMEDIAS = 3;
    }
}
