/*
 * Builds the settings list from a list of title strings and picks one of three row layouts by
 * position: section tags, switch rows with an on/off icon, and plain text rows. getItemViewType
 * fixes which positions get which layout, so the titles must be ordered to match. Switch rows read
 * their state from preferences on every getView. Rows whose title is in disabledItems are reported
 * to the ListView as disabled.
 */
package com.cyvibex.supercleanpro.masterantivirus.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;

import java.util.ArrayList;

public class SettingsListAdapter extends BaseAdapter {
	/**
	 * View type values; they must stay within 0..2 because getViewTypeCount returns 3.
	 */
	private int switchType = 0;
	private int tagType = 1;
	private int textType = 2;
	
	private LayoutInflater inflater = null;
	private Context context = null;
	private ArrayList<String> disabledItems = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();
	
	public SettingsListAdapter(Context context,ArrayList<String> disabledItems,ArrayList<String> titles) {
		this.context = context;
		this.disabledItems = disabledItems;
		this.titles = titles;
		inflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false tells the ListView that some rows may be disabled, and isEnabled decides
		// each one.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Matches by title text through equals, so rows with the same title are enabled or
		// disabled together.
		return !disabledItems.contains(getItem(position));
	}

	

	
	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0, 3, 5, 8 and 12 are tags and 1, 4, 9, 10 and 11 are switches. Every other
		// position, for example 2, 6, 7 or 13, is a text row.
		int type = textType;
		
		if(position == 0 || position ==3 || position ==5 
				|| position ==8 || position == 12 ){
			type = tagType;
		} else if(position == 1 || position == 4 || position == 9 
				|| position == 10 || position == 11){
			type = switchType;
		}
		
		return type;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwitchHolder switchHolder = null;
		TextHolder tagHolder = null, textHolder = null;
		int type = getItemViewType(position);
		
		if(convertView == null){
			if(type == tagType){
				convertView = inflater.inflate(R.layout.item_sets_tag, parent, false);
				tagHolder = new TextHolder();
				tagHolder.textView = (TextView) convertView.findViewById(R.id.lv_sets_tag_txt);
				convertView.setTag(tagHolder);
			} else if (type == switchType){
				convertView = inflater.inflate(R.layout.item_sets, parent, false);
				switchHolder = new SwitchHolder();
				switchHolder.textView = (TextView) convertView.findViewById(R.id.lv_sets_txt);
				switchHolder.imageView = (ImageView) convertView.findViewById(R.id.lv_sets_img);
				convertView.setTag(switchHolder);
			} else if (type == textType){
				convertView = inflater.inflate(R.layout.item_sets_text, parent, false);
				textHolder = new TextHolder();
				textHolder.textView = (TextView) convertView.findViewById(R.id.lv_sets_text_txt);
				convertView.setTag(textHolder);
			}
		} else{
			// The ListView hands back only a recycled view of the same type, so the class of the
			// tag's holder matches the type.
			if(type == tagType){
				tagHolder = (TextHolder) convertView.getTag();
			} else if (type == switchType){
				switchHolder = (SwitchHolder) convertView.getTag();
			} else if (type == textType){
				textHolder = (TextHolder) convertView.getTag();
			}
		}
		
		if(type == tagType){
			tagHolder.textView.setText(titles.get(position));
		} else if(type == switchType){
			// Defaults to on. Each switch position reads its own key; for example, position 4
			// reads "SETTING_AUTO_CLEAN_SWITCH", and an unset key also counts as on.
			boolean isOn = true;
			switchHolder.textView.setText(titles.get(position));
			if(position == 1 ){
				isOn = AppUtils.getPreferences(context, "SETTING_REAL_TIME_PROTECTION", true);
			}
			if(position == 4 ){
				isOn = AppUtils.getPreferences(context, "SETTING_AUTO_CLEAN_SWITCH", true);
			}
			if(position == 9 ){
				isOn = AppUtils.getPreferences(context, "SETTING_BROWER_HISTORY", true);
			}
	        if(position == 10){
	        	isOn = AppUtils.getPreferences(context, "SETTING_SEARCH_HISTORY", true);
			}
	        if(position == 11){
	        	isOn = AppUtils.getPreferences(context, "SETTING_CLIPBOARD", true);
			}
		
			if(switchHolder.imageView != null){
				if(isOn){
					switchHolder.imageView.setBackgroundResource(R.drawable.settings_btn_on);
				} else{
					switchHolder.imageView.setBackgroundResource(R.drawable.settings_btn_off);
				}
			}
		} else if(type == textType){
			textHolder.textView.setText(titles.get(position));
		}
		
			
		
		return convertView;
	}

	//标签
	static class TextHolder {
		public TextView textView;
	}
	
	//视图
	static class SwitchHolder {
		public TextView textView;
		public ImageView imageView;
	}
}
