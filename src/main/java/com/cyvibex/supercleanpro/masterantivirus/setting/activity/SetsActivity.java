/*
 * Builds the settings screen: onCreate sets the layout and wires the back button to finish. It
 * then finds the list view and fills it through populateList, which hands two string lists to
 * SettingsListAdapter and registers the activity as the click listener. onItemClick then acts on
 * the clicked position. Depending on the row, it flips a boolean preference and refreshes the
 * adapter, creates a home-screen shortcut, or opens another screen.
 */
package com.cyvibex.supercleanpro.masterantivirus.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.AboutActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.boost.activity.BoostActivity;
import com.cyvibex.supercleanpro.masterantivirus.clean.activity.CleanScanActivity;
import com.cyvibex.supercleanpro.masterantivirus.scan.activity.IgnorelistActivity;
import com.cyvibex.supercleanpro.masterantivirus.setting.adapter.SettingsListAdapter;
import com.cyvibex.supercleanpro.masterantivirus.setting.language.ShortcutHelper;

import java.util.ArrayList;

public class SetsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Stays null until onCreate looks it up. populateList dereferences it, so it must be set
     * before that call.
     */
    private ListView listView = null;
    /**
     * Kept as a field so the click handler can call notifyDataSetChanged after toggling a
     * preference.
     */
    private SettingsListAdapter adapter;

    /**
     * Every label is read from resources, so the rows follow the current configuration's language.
     * itemGroup holds the five section titles. itemChild holds seventeen rows, with each section
     * title repeated before its entries. Those row indices, 0 to 16, are the case numbers that
     * onItemClick switches on, so adding or reordering rows here means renumbering that switch.
     */
    private void populateList() {
        ArrayList<String> itemGroup = new ArrayList<>();
        itemGroup.add(getResources().getString(R.string.sets_tag_antivirus));
        itemGroup.add(getResources().getString(R.string.sets_tag_shortcut));
        itemGroup.add(getResources().getString(R.string.sets_tag_privacy));
        itemGroup.add(getResources().getString(R.string.sets_tag_boost));
        itemGroup.add(getResources().getString(R.string.sets_tag_general));
        ArrayList<String> itemChild = new ArrayList<>();
        itemChild.add(getResources().getString(R.string.sets_tag_antivirus));
        itemChild.add(getResources().getString(R.string.sets_antivirus_protection));
        itemChild.add(getResources().getString(R.string.sets_antivirus_ignore));
        itemChild.add(getResources().getString(R.string.sets_tag_boost));
        itemChild.add(getResources().getString(R.string.sets_boost_auto));
        itemChild.add(getResources().getString(R.string.sets_tag_shortcut));
        // The same format string is filled with the Boost title here and with the junk clean title
        // on the next line, giving one create-shortcut row for each.
        itemChild.add(String.format(getResources().getString(R.string.sets_shortcut_create), getResources().getString(R.string.title_boost)));
        itemChild.add(String.format(getResources().getString(R.string.sets_shortcut_create), getResources().getString(R.string.title_junk_clean)));
        itemChild.add(getResources().getString(R.string.sets_tag_privacy));
        itemChild.add(getResources().getString(R.string.sets_privacy_browser));
        itemChild.add(getResources().getString(R.string.sets_privacy_search));
        itemChild.add(getResources().getString(R.string.sets_privacy_clipboard));
        itemChild.add(getResources().getString(R.string.sets_tag_general));
        itemChild.add(getResources().getString(R.string.sets_tag_notification));
        itemChild.add(getResources().getString(R.string.sets_general_language));
        itemChild.add(getResources().getString(R.string.menu_update));
        itemChild.add(getResources().getString(R.string.menu_about));
        adapter = new SettingsListAdapter(this, itemGroup, itemChild);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sets);

        ((TextView) this.findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_settings));
        ((LinearLayout) this.findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lv_sets_content);

        // Must run after listView is found, because populateList calls setAdapter on it; in the
        // other order it throws a NullPointerException.
        populateList();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Read before the switch so that the shortcut cases can echo the row's text in a toast.
        // The text is whatever toString returns for the adapter's item.
        String selectedFromList = parent.getItemAtPosition(position).toString();

        // Positions 0, 3, 5, 8 and 12 are the section-title rows and do nothing. Any position
        // above 16 also matches no case and has no effect.
        switch (position) {
            case 0:
                break;
            case 1://real-time protection
                // Each toggle reads with a default of true, so on a fresh install the first tap
                // writes false and a second tap reads false and writes true. notifyDataSetChanged
                // follows so the row can redraw with the new value.
                boolean isRPChecked = AppUtils.getPreferences(this, "SETTING_REAL_TIME_PROTECTION", true);
                AppUtils.setPreferences(this, "SETTING_REAL_TIME_PROTECTION", !isRPChecked);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                Intent intent = new Intent(this, IgnorelistActivity.class);
                startActivity(intent);
                break;
            case 3:
                break;
            case 4:
                boolean isAutoCleanChecked = AppUtils.getPreferences(this, "SETTING_AUTO_CLEAN_SWITCH", true);
                AppUtils.setPreferences(this, "SETTING_AUTO_CLEAN_SWITCH", !isAutoCleanChecked);
                adapter.notifyDataSetChanged();
                break;
            case 5://shortcut
                break;
            case 6://shortcut boost
                // A new helper is made for each tap. It gets the application context, an explicit
                // intent for the activity the shortcut should open, the label and the icon.
                ShortcutHelper shortcutBoost = new ShortcutHelper();
                Intent boostIntent = new Intent(this, BoostActivity.class);
                String nameBoost = getResources().getString(R.string.shortcut_boost);
                shortcutBoost.createShortcut(getApplicationContext(), boostIntent, nameBoost, R.drawable.shortcut_boost_icon);
                Toast.makeText(this, selectedFromList, Toast.LENGTH_SHORT ).show();
                break;
            case 7://shortcut clean
                ShortcutHelper shortcutCleaner = new ShortcutHelper();
                Intent cleanIntent = new Intent(this, CleanScanActivity.class);
                String nameCleaner = getResources().getString(R.string.shortcut_clean);
                shortcutCleaner.createShortcut(getApplicationContext(), cleanIntent, nameCleaner, R.drawable.shortcut_clean_icon);
                Toast.makeText(this, selectedFromList, Toast.LENGTH_SHORT ).show();
                break;
            case 8:
                break;
            case 9://Browser history
                boolean isBrowserChecked = AppUtils.getPreferences(this, "SETTING_BROWER_HISTORY", true);
                AppUtils.setPreferences(this, "SETTING_BROWER_HISTORY", !isBrowserChecked);
                adapter.notifyDataSetChanged();
                break;
            case 10://Search History
                boolean isSearchChecked = AppUtils.getPreferences(this, "SETTING_SEARCH_HISTORY", true);
                AppUtils.setPreferences(this, "SETTING_SEARCH_HISTORY", !isSearchChecked);
                adapter.notifyDataSetChanged();
                break;
            case 11://Clipboard
                boolean isClipboardChecked = AppUtils.getPreferences(this, "SETTING_CLIPBOARD", true);
                AppUtils.setPreferences(this, "SETTING_CLIPBOARD", !isClipboardChecked);
                adapter.notifyDataSetChanged();
                break;
            case 12:
                break;
            case 13://notification
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case 14:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case 15:
                trackEvent("Settings", "settings_update");
                // getPackageName supplies this app's own package, so this row points openAppUrl at
                // this app rather than at a fixed name.
                AppUtils.openAppUrl(SetsActivity.this, getPackageName());
                break;
            case 16:
                trackEvent("Settings", "settings_about");
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }
}
