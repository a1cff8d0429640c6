/*
 * Shows the chosen games in a grid that ends with an "add" cell. n apps give n+1 cells, and the
 * last cell shows the add image and label. Each call inflates a new cell, so no view state carries
 * over between positions. This adapter attaches no click handling.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;

import java.util.List;

public class MyGameAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<AppInfo> apps;
	
	public MyGameAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public void setApps(List<AppInfo> apps) {
		this.apps = apps;
	}
	
	// One extra slot at the end for the "add" button
	@Override
	public int getCount() {
		return apps != null ? apps.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// With 4 apps, positions 0 to 3 return apps and position 4 returns null for the add cell.
		if (position < apps.size()) {
			item = apps.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = this.inflater.inflate(R.layout.gb_my_game_item, parent, false);
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.gb_my_game_item_image);
		TextView tvName = (TextView) convertView.findViewById(R.id.gb_my_game_item_text);
		// getCount caps positions at the list size, so this equality alone picks out the add cell.
		if (position == apps.size()) {
			imgIcon.setImageResource(R.drawable.game_boost_add_in);
			tvName.setText(context.getResources().getString(R.string.gb_add));
		} else {
			AppInfo appInfo = apps.get(position);
			if (appInfo != null) {
				try {
					// The icon goes into the background; if building it from the stored bytes
					// throws, the default icon is used instead.
					imgIcon.setBackground(BitmapUtils.byteArrayToDrawable(appInfo.getIconBytes()));
				} catch (Exception e) {
					imgIcon.setBackgroundResource(R.drawable.ic_default);
				}
				tvName.setText(appInfo.getAppName());
			}
		}
		return convertView;
	}

}
