/*
 * Shows scanned APK files in a two-group expandable list, with installed ones in one group and
 * not-installed ones in the other, and tracks which of them the user has ticked. The two app lists
 * come in through setters and are held by reference. The selection lives in a separate list that
 * the adapter owns. Child-row ticks and group-header ticks both edit that list and then call
 * notifyDataSetChanged, so every row and header redraws its tick state. removeSelectedApps deletes
 * the ticked entries from the caller's own lists, while clearSelection only empties the ticks.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.dialog.ManagerInfoDialog;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class ManagerAdapter extends BaseExpandableListAdapter {
    // Group type 0 lists installed APKs, type 1 lists APKs that are not installed
    private List<Integer> groupTypes = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private List<AppInfo> installedApps;
    private List<AppInfo> notInstalledApps;
    /**
     * Holds ticked APKs from either group and is shared by the row and header click handlers.
     * Membership is checked with List.contains, so it relies on AppInfo equality.
     */
    private List<AppInfo> selectedApps = new ArrayList<>();

    public ManagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        // The order of these adds fixes the group order: position 0 is the installed group and
        // position 1 the not-installed one. Every switch in this class maps a position through
        // this list.
        groupTypes.add(0);
        groupTypes.add(1);
    }

    /**
     * Returns the list backing a group, or null if that list has not been set yet or the type is
     * neither 0 nor 1.
     */
    private List<AppInfo> getGroupList(int groupPosition) {
        List<AppInfo> list = null;
        switch (groupTypes.get(groupPosition)) {
            case 0:
                list = installedApps;
                break;
            case 1:
                list = notInstalledApps;
                break;
            default:
                break;
        }
        return list;
    }

    public List<AppInfo> getSelectedApps() {
        return selectedApps;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child = null;
        switch (groupTypes.get(groupPosition)) {
            case 0:
                child = installedApps.get(childPosition);
                break;
            case 1:
                child = notInstalledApps.get(childPosition);
                break;
            default:
                break;
        }
        return child;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All ids are 0 and hasStableIds returns false, so the list view cannot use ids to tell
        // rows apart.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final AppInfo appInfo = (AppInfo) getChild(groupPosition, childPosition);
        // A fresh row is inflated on every call and convertView is ignored, so the click listeners
        // below are attached anew each time and capture this row's AppInfo.
        convertView = inflater.inflate(R.layout.am_manager_in_child, parent, false);

        convertView.findViewById(R.id.am_manager_in_child_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(appInfo);
            }
        });

        ImageView iconImgView = (ImageView) convertView.findViewById(R.id.am_manager_in_child_icon);
        TextView titleTxtView = (TextView) convertView.findViewById(R.id.am_manager_in_child_title);
        TextView versionTxtView = (TextView) convertView.findViewById(R.id.am_manager_in_child_version);
        TextView sizeTxtView = (TextView) convertView.findViewById(R.id.am_manager_in_child_size);
        ImageView selectedImgView = (ImageView) convertView.findViewById(R.id.am_manager_in_child_selected);

        // A missing icon falls back to the default image resource; a present one is set as the
        // background instead.
        if (appInfo.getIcon() == null) {
            iconImgView.setImageResource(R.drawable.ic_default);
        } else {
            iconImgView.setBackground(appInfo.getIcon());
        }
        titleTxtView.setText(appInfo.getAppName());
        // The version text is a format string resource filled in with the version name.
        versionTxtView.setText(String.format(context.getResources().getString(R.string.am_dialog_version), appInfo.getVersionName()));
        sizeTxtView.setText(ConvertUtils.makeSizeToString(appInfo.getSize()));

        if (selectedApps.contains(appInfo)) {
            selectedImgView.setBackgroundResource(R.drawable.item_selected);
        } else {
            selectedImgView.setBackgroundResource(R.drawable.item_select);
        }
        ((ViewGroup) selectedImgView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedApps.contains(appInfo)) {
                    selectedApps.remove(appInfo);
                } else {
                    selectedApps.add(appInfo);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        switch (groupTypes.get(groupPosition)) {
            case 0:
                // A list that has not been set yet counts as an empty group.
                count = installedApps != null ? installedApps.size() : 0;
                break;
            case 1:
                count = notInstalledApps != null ? notInstalledApps.size() : 0;
                break;
            default:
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
        return groupTypes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // As with child rows, a new header view is inflated on every call and its listener is
        // bound to this group's list.
        convertView = inflater.inflate(R.layout.am_manager_in_group, parent, false);

        ImageView iconImgView = (ImageView) convertView.findViewById(R.id.am_manager_in_group_icon);
        if (isExpanded) {
            iconImgView.setImageResource(R.drawable.full_scan_up);
        } else {
            iconImgView.setImageResource(R.drawable.full_scan_down);
        }
        TextView titleTxtView = (TextView) convertView.findViewById(R.id.am_manager_in_group_title);
        TextView sizeTxtView = (TextView) convertView.findViewById(R.id.am_manager_in_group_size);
        ImageView selectedImgView = (ImageView) convertView.findViewById(R.id.am_manager_in_group_select);

        if (getChildrenCount(groupPosition) >= 0) {
            titleTxtView.setText(getGroupTitle(groupPosition));
            sizeTxtView.setText(getGroupSize(groupPosition));

            final List<AppInfo> groupList = getGroupList(groupPosition);
            if (groupList != null && groupList.size() > 0) {
                // Counts how many of this group's apps are ticked to pick one of three header
                // images. For example, with 3 apps and 1 ticked the count is neither 0 nor 3, so
                // the partial image is shown.
                int selectedCount = 0;
                for (AppInfo appInfo : groupList) {
                    if (selectedApps.contains(appInfo)) {
                        selectedCount++;
                    }
                }
                if (selectedCount == groupList.size()) {
                    selectedImgView.setBackgroundResource(R.drawable.item_selected);
                } else if (selectedCount == 0) {
                    selectedImgView.setBackgroundResource(R.drawable.item_select);
                } else {
                    selectedImgView.setBackgroundResource(R.drawable.item_selected_one);
                }
                selectedImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A header tap clears the group when every app in it is already ticked.
                        // Otherwise it adds only the missing ones, so a partly ticked group
                        // becomes fully ticked without duplicate entries.
                        if (selectedApps.containsAll(groupList)) {
                            selectedApps.removeAll(groupList);
                        } else {
                            for (AppInfo appInfo : groupList) {
                                if (!selectedApps.contains(appInfo)) {
                                    selectedApps.add(appInfo);
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                selectedImgView.setImageDrawable(null);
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
        return false;
    }

    /**
     * Builds the header text as the group's label followed by its row count in brackets, for
     * example the installed label plus " (3)" for three installed APKs.
     */
    private String getGroupTitle(int groupPosition) {
        String result = "";
        switch (groupTypes.get(groupPosition)) {
            case 0:
                result = context.getResources().getString(R.string.am_apk_installed) + " (" + getChildrenCount(groupPosition) + ")";
                break;
            case 1:
                result = context.getResources().getString(R.string.am_apk_not_installed) + " (" + getChildrenCount(groupPosition) + ")";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Sums the sizes of a group's apps, counting null entries as 0, and formats the total. Unlike
     * getChildrenCount it iterates the list directly, so both lists must be set before headers are
     * drawn.
     */
    private String getGroupSize(int groupPosition) {
        long size = 0L;
        String resultStr = "0MB";
        switch (groupTypes.get(groupPosition)) {
            case 0:
                for (AppInfo appInfo : installedApps) {
                    size += (appInfo != null ? appInfo.getSize() : 0);
                }
                resultStr = ConvertUtils.makeSizeToString(size);
                break;
            case 1:
                for (AppInfo appInfo : notInstalledApps) {
                    size += (appInfo != null ? appInfo.getSize() : 0);
                }
                resultStr = ConvertUtils.makeSizeToString(size);
                break;
            default:
                break;
        }
        return resultStr;
    }

    /**
     * Stores the caller's list itself, so later removals in removeSelectedApps also show up in
     * that list. No redraw is triggered here.
     */
    public void setInstalledApps(List<AppInfo> apps) {
        installedApps = apps;
    }

    public void setNotInstalledApps(List<AppInfo> apps) {
        notInstalledApps = apps;
    }

    public void removeSelectedApps() {
        if (selectedApps != null && selectedApps.size() > 0) {
            // Iterates over a snapshot of the selection, so removing from selectedApps inside the
            // loop does not disturb the iteration.
            List<AppInfo> toRemove = new ArrayList<AppInfo>();
            toRemove.addAll(selectedApps);
            for (AppInfo app : toRemove) {
                // An app is removed from whichever group list holds it. Each list is the caller's,
                // so the caller sees the removal too.
                if (installedApps.contains(app)) {
                    installedApps.remove(app);
                }
                if (notInstalledApps.contains(app)) {
                    notInstalledApps.remove(app);
                }
                if (selectedApps.contains(app)) {
                    selectedApps.remove(app);
                }
            }
            toRemove.clear();
            selectedApps.clear();
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        if (selectedApps != null && selectedApps.size() > 0) {
            selectedApps.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The context must be an Activity because of this cast. The dialog is shown only while that
     * Activity is not finishing.
     */
    private void showInfoDialog(AppInfo app) {
        ManagerInfoDialog dialog = new ManagerInfoDialog(context, app);
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
