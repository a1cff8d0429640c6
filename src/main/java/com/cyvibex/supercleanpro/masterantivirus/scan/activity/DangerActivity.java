/*
 * Shows the result of a scan as two lists: blacklisted apps read from the record database, and
 * suspicious records read from a JSON preference. Each user action (uninstall, ignore, clean a
 * record, or fix all) changes dangerList or suspiciousRecords and then calls refreshState.
 * refreshState recomputes the issue count, the banner and the background, and it leaves for
 * SafeActivity once both counts reach zero. Uninstalls go out as ACTION_DELETE requests whose
 * results come back to onActivityResult. There, request code 2 continues a queue held in
 * pendingFixes, one package at a time.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog.ComDialogFormat;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.AppScanResult;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.scan.adapter.SuspiciousRecordAdapter;
import com.cyvibex.supercleanpro.masterantivirus.scan.core.SuspiciousRecordJson;
import com.cyvibex.supercleanpro.masterantivirus.scan.dialog.DangerInfoDialog;
import com.cyvibex.supercleanpro.masterantivirus.scan.struct.SuspiciousRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DangerActivity extends BaseActivity {
    private ListView riskList = null;
    private ListView suspiciousList = null;
    private LayoutInflater inflater = null;
    private SuspiciousRecordAdapter suspiciousAdapter = null;

    /**
     * The suspicious adapter is given this list itself, so the list is cleared and shrunk in place
     * to keep the adapter in step with it.
     */
    private ArrayList<SuspiciousRecord> suspiciousRecords = new ArrayList<SuspiciousRecord>();
    private ArrayList<AppScanResult> dangerList = new ArrayList<AppScanResult>();
    /**
     * This queue is filled by fix-all. Its head is taken by fixNext for each uninstall in the
     * chain.
     */
    private ArrayList<AppScanResult> pendingFixes = new ArrayList<AppScanResult>();

    /**
     * This holds the item from the last uninstall request, so that onActivityResult can check
     * whether its file is still on disk.
     */
    private AppScanResult currentItem = new AppScanResult();
    private TextView issueCountText = null;
    private TextView stateText = null;
    private View realtimeProtectionView = null;
    /**
     * This is set by an ignore button and then read by ignoreConfirmListener when the dialog is
     * confirmed.
     */
    private AppScanResult pendingIgnore = null;
    private LinearLayout container = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_danger);

        inflater = LayoutInflater.from(this);

        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Leaving by the back button clears the first-scan flag, the same as the hardware back
            // key in onKeyDown does.
            AppUtils.setPreferences(DangerActivity.this, "IS_FIRST_SCAN", false);

            finish();
            }
        });

        // The stored list is a JSON array of objects with type, count and info fields.
        String suspicious_list = AppUtils.getPreferences(this, "SUSPICIOUS LIST", null);
        try {
            // If parsing throws, the exception is printed and the records parsed up to that point
            // are kept, so the activity still opens.
            JSONArray array = new JSONArray(suspicious_list);
            for(int i = 0; i < array.length(); ++i) {
                JSONObject object = array.getJSONObject(i);
                suspiciousRecords.add(new SuspiciousRecord(object.getString("type"), object.getLong("count"), object.getString("info")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (suspiciousRecords == null) {
            suspiciousRecords = new ArrayList<SuspiciousRecord>();
        }

        riskList = (ListView) findViewById(R.id.listview_dangers);
        suspiciousList = (ListView) findViewById(R.id.listview_suspicious);
        issueCountText = (TextView) findViewById(R.id.text_issue_cout);
        stateText = (TextView) findViewById(R.id.text_state);
        realtimeProtectionView = findViewById(R.id.view_realtime_protection);
        Button fixAllButton = (Button) findViewById(R.id.button_fix_all);
        Button enableRealtimeButton = (Button) findViewById(R.id.button_realtime);
        ImageView dangerWhite = (ImageView) findViewById(R.id.danger_white);
        container = (LinearLayout) findViewById(R.id.layout_container);

        enableRealtimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //紧急保护
                AppUtils.setPreferences(DangerActivity.this, "SETTING_REAL_TIME_PROTECTION", true);
                // Turning protection on and clearing the first-scan flag hides the banner at the
                // next refreshState. It also removes the extra suspicious issue counted while
                // protection is off.
                AppUtils.setPreferences(DangerActivity.this, "IS_FIRST_SCAN", false);
                refreshState();
            }
        });


        dangerWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DangerActivity.this,IgnorelistActivity.class);
                startActivity(intent);
            }
        });

        fixAllButton.setOnClickListener(fixAllClickListener);
        riskList.setAdapter(dangerAdapter);
        riskList.setOnItemClickListener(new DangerInfoClickListener());
        // The adapter shares suspiciousRecords, so later removals only need notifyDataSetChanged.
        suspiciousAdapter = new SuspiciousRecordAdapter(suspiciousRecords, inflater);
        suspiciousList.setAdapter(suspiciousAdapter);
        suspiciousList.setOnItemClickListener(suspiciousItemClickListener);

        // onResume runs right after onCreate and calls loadDangers again. The first display is
        // therefore built twice.
        loadDangers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            AppUtils.setPreferences(this, "IS_FIRST_SCAN", false);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadDangers();
    }

    /**
     * Reloading on resume picks up apps that were removed or ignored on other screens, such as the
     * ignore list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDangers();
    }

    /**
     * This recomputes counts and UI from dangerList, suspiciousRecords and two preferences. Both
     * preferences default to true when unset.
     */
    private void refreshState() {
        boolean real_time_protection = AppUtils.getPreferences(this, "SETTING_REAL_TIME_PROTECTION", true);
        boolean first_scan = AppUtils.getPreferences(this, "IS_FIRST_SCAN", true);

        // When real-time protection is off, it counts as one extra suspicious issue. For example,
        // 2 records with protection off gives 3, and with 1 danger the header shows 4.
        int suspicious_cout = suspiciousRecords.size() + (real_time_protection ? 0 : 1);
        int danger_cout = dangerList.size();

        // The banner is hidden only when protection is on and this is not the first scan. Every
        // other combination shows it.
        if(real_time_protection) {
            if(first_scan)
                realtimeProtectionView.setVisibility(View.VISIBLE);
            else
                realtimeProtectionView.setVisibility(View.GONE);
        } else {
            realtimeProtectionView.setVisibility(View.VISIBLE);
        }
        // The suspicious total is stored so other screens can read it without rebuilding the
        // lists.
        AppUtils.setPreferences(this, "SUSPICIOUS_COUT", suspicious_cout);
        // With nothing left, the activity opens SafeActivity and finishes. finish does not return,
        // so the lines below still update the views of the closing activity.
        if(danger_cout == 0 && suspicious_cout == 0) {
            AppUtils.setPreferences(this, "IS_FIRST_SCAN", false);
            try {
                Intent activityIntent = new Intent(this, SafeActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(activityIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
        issueCountText.setText(String.format(getResources().getString(R.string.antivirus_risks), String.valueOf(danger_cout + suspicious_cout)));
        //change state
        if(danger_cout != 0) {
            // Any danger at all gives the red state. Suspicious issues alone give the yellow
            // state.
            stateText.setText(getResources().getString(R.string.antivirus_in_danger));
            container.setBackground(getResources().getDrawable(R.drawable.grad_red));
        }
        else {
            stateText.setText(getResources().getString(R.string.antivirus_in_suspicious));
            container.setBackground(getResources().getDrawable(R.drawable.grad_yellow));
        }

        dangerAdapter.notifyDataSetChanged();
    }

    /**
     * The request code tells onActivityResult how to go on: 1 is a single uninstall and 2 is a
     * step of the fix-all chain.
     */
    private void uninstallAt(int pos, int request) {
        try {
            // If pos is -1 or out of range, get throws and the exception is caught, so no
            // uninstall screen starts and currentItem keeps its old value.
            currentItem = dangerList.get(pos);
            if(currentItem != null) {
                // ACTION_DELETE with a package: URI asks the system to uninstall that package.
                Uri packageUri = Uri.parse("package:" + currentItem.packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                if(uninstallIntent != null)
                    startActivityForResult(uninstallIntent, request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clipboard and junk-file records trigger an action. Other types, such as the two history
     * types the adapter shows, are just removed by the callers.
     */
    private void cleanRecord(SuspiciousRecord record) {
        if(record.type.equals("Clipboard Privacy"))
            clearClipboard();
        if (record.type.equals("Junk Files"))
            deleteAppData();
    }

    /**
     * This starts the uninstall for the head of the queue. The chain continues only when
     * onActivityResult gets request code 2.
     */
    private void fixNext() {
        if(pendingFixes.size() > 0) {
            AppScanResult nextResult = pendingFixes.get(0);
            // The position is looked up again because dangerList may have lost entries since the
            // queue was filled.
            int pos = dangerList.indexOf(nextResult);
            uninstallAt(pos, 2);
            // The head is removed after the request is sent, so each queued app gets a single
            // attempt.
            pendingFixes.remove(0);
        }
    }

    /**
     * This rebuilds dangerList from the database each time, so it must run before refreshState
     * reads the list size.
     */
    private void loadDangers() {
        dangerList.clear();
        // Records whose apps are gone are pruned before the query, so uninstalled apps do not come
        // back.
        DatabaseManager.getInstance().recordDatabase.removeMissingRecords();
        // Only records of safe type "black" are shown. Packages on the ignore list are then
        // skipped one by one.
        List<AppScanResult> results = DatabaseManager.getInstance().recordDatabase.getRecordsBySafeType("black");
        for (AppScanResult result : results) {
            boolean ignore = DatabaseManager.getInstance().recordDatabase.existsIgnoredRecord(result.packageName);
            if (!ignore)
                dangerList.add(result);
        }
        refreshState();
    }

    private void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if(clipboard != null) {
        	// Setting an empty plain-text clip replaces whatever the clipboard held.
        	ClipData data = ClipData.newPlainText("","");
        	clipboard.setPrimaryClip(data);
        }
    }

    /**
     * The deletion runs on a new thread so that file I/O stays off the UI thread. Nothing waits
     * for it to end.
     */
    private void deleteAppData() {
        new Thread(deleteFilesTask).start();
    }

    /**
     * The delete buttons share this one listener. It gets the row position from the tag that
     * getView sets on each bind.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        Integer pos = (Integer)view.getTag();
            if(pos != null) {
                // The bounds check covers a tag from a row that was bound before the list shrank.
                if(pos >= 0 && pos < dangerList.size())
                    uninstallAt(pos, 1);
            }
        }
    };

    /**
     * Cleans every suspicious record, saves the now empty list, turns protection on and then
     * starts the uninstall chain over a copy of dangerList.
     */
    private View.OnClickListener fixAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (SuspiciousRecord record : suspiciousRecords)
                cleanRecord(record);
            suspiciousRecords.clear();
            suspiciousAdapter.notifyDataSetChanged();
            // The emptied list is saved so that a later onCreate does not show these records
            // again.
            AppUtils.setPreferences(DangerActivity.this, "SUSPICIOUS LIST", SuspiciousRecordJson.SuspiciousRecordToString(suspiciousRecords));
            pendingFixes.clear();
            // A copy is queued, because onActivityResult removes items from dangerList while the
            // chain runs.
            pendingFixes.addAll(dangerList);

            //enable realtime protection
            AppUtils.setPreferences(DangerActivity.this, "SETTING_REAL_TIME_PROTECTION", true);
            AppUtils.setPreferences(DangerActivity.this, "IS_FIRST_SCAN", false);
            // If dangerList is empty here, refreshState has already finished the activity, and
            // fixNext finds no queued apps.
            refreshState();

            fixNext();
        }
    };

    /**
     * This adapter reads dangerList directly, so any change to that list needs
     * notifyDataSetChanged or refreshState.
     */
    private BaseAdapter dangerAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return dangerList.size();
        }

        @Override
        public Object getItem(int i) {
            return dangerList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // New rows are inflated once and keep their views in a holder. Recycled rows reuse the
            // holder and only rebind the data.
            if (view == null) {
                view = inflater.inflate(R.layout.item_danger, null);

                DangerItemHolder dangerHolder = new DangerItemHolder();
                dangerHolder.icon = (ImageView) view.findViewById(R.id.item_danger_icon);
                dangerHolder.label = (TextView) view.findViewById(R.id.item_danger_label);
                dangerHolder.virusName = (TextView) view.findViewById(R.id.item_danger_virus_name);
                dangerHolder.deleteButton = (Button) view.findViewById(R.id.item_danger_delete);
                dangerHolder.ignoreButton = (Button) view.findViewById(R.id.item_danger_ignore);
                // The listeners are attached once per inflated row. Only the position tags change
                // when the row is rebound.
                dangerHolder.deleteButton.setOnClickListener(deleteClickListener);
                dangerHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the row view is recycled, so the position is read from the tag set on each bind
                        Integer pos = (Integer) v.getTag();
                        if (pos != null && dangerList.size() > pos) {
                            pendingIgnore = dangerList.get(pos);
                            showIgnoreDialog();
                        }
                    }
                });
                view.setTag(dangerHolder);
            }

            AppScanResult item = dangerList.get(position);
            if (item != null) {
                DangerItemHolder holder = (DangerItemHolder) view.getTag();

                holder.icon.setBackground(item.icon);
                holder.label.setText(item.label);
                holder.virusName.setText(getResources().getString(R.string.antivirus_danger_virus) + " " + item.virusName);
                // Both buttons get the current position on every bind, because a recycled row may
                // have shown a different item before.
                holder.deleteButton.setTag(position);
                holder.ignoreButton.setTag(position);
            }

            return view;
        }

        class DangerItemHolder {
            public ImageView icon;
            public TextView label;
            public TextView virusName;
            public Button deleteButton;
            public Button ignoreButton;
        }
    };

    /**
     * Deletes every entry under Android/data on external storage and keeps that folder itself. It
     * runs on the thread started by deleteAppData.
     */
    Runnable deleteFilesTask = new Runnable() {
        // This is depth-first. A directory's children are removed before the directory, because
        // File.delete fails on a directory that is not empty.
        private void deleteRecursively(File file)
        {
            if(file.isDirectory()) {
                String[] children = file.list();
                if (children != null) {
                    for (String child : children) {
                        File childFile = new File(file.getAbsolutePath() + "/" + child);
                        deleteRecursively(childFile);
                    }
                }
            }

            // A failed delete is only logged. The walk goes on with the next entry.
            if(!file.delete())
                Logger.e("DamgerActivity", "delete file false");
        }

        // This empties the folder but does not delete the folder itself. If the path is not a
        // directory, nothing happens.
        private void deleteChildren(File folder)
        {
            if(folder.isDirectory()) {
                String[] children = folder.list();
                if (children != null) {
                    for (String child : children) {
                        File childFile = new File(folder.getAbsolutePath() + "/" + child);
                        deleteRecursively(childFile);
                    }
                }
            }
        }

        @Override
        public void run() {
            File path = Environment.getExternalStorageDirectory();
            if(path != null) {
                deleteChildren(new File(path.getPath() + "/Android/data/"));
            }
        }
    };

    /**
     * Tapping a suspicious row cleans that record, removes it, saves the remaining list and
     * refreshes the counts.
     */
    AdapterView.OnItemClickListener suspiciousItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            SuspiciousRecord record = suspiciousRecords.get(i);
            cleanRecord(record);
            // The record is removed by index, and the shared list keeps the adapter in step.
            suspiciousRecords.remove(i);
            suspiciousAdapter.notifyDataSetChanged();
            AppUtils.setPreferences(DangerActivity.this, "SUSPICIOUS LIST", SuspiciousRecordJson.SuspiciousRecordToString(suspiciousRecords));
            refreshState();
        }
    };

    private class DangerInfoClickListener implements AdapterView.OnItemClickListener{

        /**
         * Returns false only when the result or its path is null. A result that is not "black"
         * returns true but shows no dialog.
         */
        private boolean showDangerInfo(Context context, AppScanResult result) {
            if(result == null)
                return false;
            if(result.safeType.equals("black")) {
                String path = result.filePath;
                if(path == null)
                    return false;
                File file = new File(path);
                if(file == null)
                    return false;

                // File.length and lastModified return 0 for a missing file. Such a file shows a
                // size of zero and a time at the epoch.
                long size = file.length();
                long time = file.lastModified();
                // The pattern gives day/month/year with 24-hour time, for example 05/03/2021
                // 14:07:09.
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String dateString = sdfDate.format(time);
                if(dateString == null)
                    dateString  = sdfDate.format(new Date());
                try {
                    DangerInfoDialog dialog = new DangerInfoDialog(context);
                    dialog.setName(result.label);
                    dialog.setVirusName(getResources().getString(R.string.antivirus_danger_virus) + "  " + result.virusName);
                    dialog.setPath(getResources().getString(R.string.dclean_info_path) + "  " + path);
                    dialog.setSize(getResources().getString(R.string.dclean_info_size) + "  " +  ConvertUtils.makeSizeToString(size));
                    dialog.setTime(getResources().getString(R.string.dclean_info_time) + "  " +  dateString);
                    dialog.setButton(getResources().getString(R.string.dclean_info_cancel), null);
                    dialog.setIcon(result.icon);

                    // The dialog is skipped while the activity is finishing, so it is never shown
                    // over a closing window.
                    if (!DangerActivity.this.isFinishing())
                        dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            AppScanResult item = dangerList.get(i);
            showDangerInfo(DangerActivity.this, item);
        }
    }

    /**
     * Confirming adds the app to the ignore database so that loadDangers skips it from then on,
     * and it also removes the app from the list on screen.
     */
    private DialogInterface.OnClickListener ignoreConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            try {
                if (pendingIgnore != null) {
                    DatabaseManager.getInstance().recordDatabase.addIgnoredRecord(pendingIgnore);
                    dangerList.remove(pendingIgnore);
                    dangerAdapter.notifyDataSetChanged();
                    refreshState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showIgnoreDialog() {
        final ComDialogFormat customDialog = new ComDialogFormat(DangerActivity.this);

        if (customDialog != null) {
            customDialog.setViewIds(
                    R.layout.danger_ignore_dialog,
                    R.id.danger_ignore_title,
                    R.id.danger_ignore_message,
                    R.id.danger_ignore_positive,
                    R.id.danger_ignore_negative);

            customDialog.setTitle(getResources().getString(R.string.antivirus_ignore_dialog_title));
            customDialog.setMessage(getResources().getString(R.string.antivirus_ignore_dialog_message));
            customDialog.setPositiveButton(getResources().getString(R.string.antivirus_ignore), ignoreConfirmListener);
            customDialog.setNegativeButton(getResources().getString(R.string.antivirus_dialog_cancel), null);

            // The dialog is shown only while the activity is not finishing, which matches
            // showDangerInfo.
            if (!isFinishing())
                customDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The entry is removed only if its file is gone. A cancelled uninstall leaves the file in
        // place, so the app stays listed. A path that is null or empty also keeps the entry.
        if(requestCode == 1 || requestCode == 2) {
            if(currentItem.filePath != null &&
                    currentItem.filePath.length() > 0 &&
                    !new File(currentItem.filePath).exists()) {
                dangerList.remove(currentItem);
                refreshState();
            }

            // The chain goes on after each step whether or not that app was removed. It ends when
            // pendingFixes is empty.
            if(requestCode == 2)
                fixNext();
        }
    }
}
