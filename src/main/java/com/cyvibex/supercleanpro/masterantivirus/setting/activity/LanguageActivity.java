/*
 * Lists the selectable app languages, marks the one stored under "LANGUAGE_SELECTED", and on a tap
 * stores the tapped position and calls LanguageUtil. onCreate wires the title and back button,
 * then loadLanguages builds the SettingItem rows that the adapter renders. The click listener
 * edits those same rows and refreshes the adapter. The stored value is a position in
 * languageNames, so the order of the names is what a saved choice refers to.
 */
package com.cyvibex.supercleanpro.masterantivirus.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.main.activity.MainActivity;
import com.cyvibex.supercleanpro.masterantivirus.setting.adapter.LanguageListAdapter;
import com.cyvibex.supercleanpro.masterantivirus.setting.language.LanguageUtil;
import com.cyvibex.supercleanpro.masterantivirus.setting.model.SettingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageActivity extends BaseActivity {
	private ListView languageList = null;
	private LanguageListAdapter adapter = null;
	private List<SettingItem> items = null;
	/**
	 * Entry 0 only holds a place; the label it shows comes from a string resource in
	 * loadLanguages.
	 */
	private ArrayList<String> languageNames = new ArrayList<String>(Arrays.asList(
			 "Auto-detection",						//自动检测
			 "English",								//英语
			 "العربية",								//阿拉伯
			 "Deutsch",								//德语
			 "ελληνικά",							//希腊
			 "Español(España)",						//西班牙
			 "Français",							//法语
			 "Bahasa Indonesia",					//印尼
			 "Italiano",							//意大利
			 "日本語",								//日语
			 "한국의",								//韩语
			 "Polski",							    //波兰语
			 "Português(Brasil)",					//葡萄牙语
			 "русский",								//俄语
			 "ไทย",									//泰语
			 "Türkçe",								//土耳其语
			 "українська",							//乌克兰语
			 "Tiếng Việt",							//越南语
			 "中文(简体)",								//中文（简体）
			 "中文(繁体)"								//中文（繁体）
	 ));
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_language));
		((LinearLayout) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		languageList = (ListView) findViewById(R.id.lv_language);
		loadLanguages();
	}
	
	private void loadLanguages() {
		items = new ArrayList<SettingItem>();
		// Defaults to 0, the auto-detection entry, when nothing is stored; a stored value outside
		// the list leaves no row checked.
		int languageSelected = AppUtils.getPreferences(this, "LANGUAGE_SELECTED", 0);
		for(int i = 0; i < languageNames.size(); i++){
			String name = languageNames.get(i);
			if(i == 0){
				name = getResources().getString(R.string.language_detection);
			}
			
			if(i == languageSelected){
				// Here i always equals the list's current size, so add(i, ...) appends the rows in
				// order.
				items.add(i, new SettingItem(name, true));
			} else{
				items.add(i, new SettingItem(name, false));
			}
		}
		
		adapter = new LanguageListAdapter(LanguageActivity.this, items);
		languageList.setAdapter(adapter);
		languageList.setOnItemClickListener(new LanguageItemClickListener());
	}
	
	private class LanguageItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Exactly one row ends up checked: the tapped position.
			for(int i = 0; i < languageNames.size(); i++){
				if(i == position){
					items.get(i).checked = true;
				} else{
					items.get(i).checked = false;
				}
			}
			
			adapter.notifyDataSetChanged();
			// The choice is written before the LanguageUtil calls, which receive this activity and
			// MainActivity.class.
			AppUtils.setPreferences(LanguageActivity.this, "LANGUAGE_SELECTED", position);
			
			LanguageUtil.switchLanguage(LanguageActivity.this);
			LanguageUtil.restartApp(LanguageActivity.this, MainActivity.class);
		}
	}
}
