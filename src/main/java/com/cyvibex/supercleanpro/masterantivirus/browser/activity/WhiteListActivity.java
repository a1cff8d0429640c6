/*
 * Shows the ignore list screen: a title, a back button that finishes the activity, and a ListView
 * whose rows come from WhiteListAdapter, which is built with this activity as its context. It
 * extends plain Activity rather than BaseActivity, unlike BrowserActivity.
 */
package com.cyvibex.supercleanpro.masterantivirus.browser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.browser.adapter.WhiteListAdapter;

public class WhiteListActivity extends Activity {

    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_white_list);

        TextView title = (TextView) findViewById(R.id.text_title);
        // The title comes from the antivirus_ignore_list string, which names this screen the
        // ignore list.
        title.setText(getResources().getString(R.string.antivirus_ignore_list));
        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listview = (ListView) findViewById(R.id.white_list);
        WhiteListAdapter adapter = new WhiteListAdapter(this);
        listview.setAdapter(adapter);
    }
}
