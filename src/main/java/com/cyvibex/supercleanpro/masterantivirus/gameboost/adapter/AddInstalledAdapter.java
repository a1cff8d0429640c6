/*
 * Lists installed apps with a per-row toggle that marks an app for game boost. Tapping a row's
 * check image flips that AppInfo's selected flag and sets its boost state to "1". It then writes
 * "1" for the package into the boost table through DatabaseManager, updating an existing entry or
 * inserting a new one, and redraws the list. Rows whose app is selected show the added image with
 * the toggle disabled, so a disabled toggle no longer receives taps.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;

import java.util.List;

public class AddInstalledAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Read by position both while drawing and inside click handlers; null until setApps, and
	 * getCount then reports 0.
	 */
	private List<AppInfo> apps;
	
	public AddInstalledAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public void setApps(List<AppInfo> apps) {
		this.apps = apps;
	}
	
	@Override
	public int getCount() {
		return apps != null ? apps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so the disabled state set for a selected app never
		// reaches an unselected app's row.
		convertView = this.inflater.inflate(R.layout.gb_item_installed_lv, parent, false);
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.gb_item_installed_lv_image);
		TextView tvName = (TextView) convertView.findViewById(R.id.gb_item_installed_lv_text);
		ImageView imgChecked = (ImageView) convertView.findViewById(R.id.gb_item_installed_lv_isChecked);
		imgChecked.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppInfo info = apps.get(position);
				// The flag flips, but the value stored below is "1" whichever way it goes.
				info.setSelected(!info.isSelected());
				info.setBoostState("1");
				// Update the stored entry if present, otherwise add it
				if (DatabaseManager.getInstance().boostDatabase.existsBoost(info.getPackageName())) {
					DatabaseManager.getInstance().boostDatabase.updateBoost(info.getPackageName(), "1");
				} else {
					DatabaseManager.getInstance().boostDatabase.insertBoost(info.getPackageName(), "1");
				}
				// Redraws so the tapped row rebinds and shows the added image with its toggle
				// disabled.
				notifyDataSetChanged();
			}
			
		});
		AppInfo appInfo = apps.get(position);
		// A null entry leaves the new row with its layout defaults and a toggle that stays
		// enabled.
		if (appInfo != null) {
			try {
				imgIcon.setBackground(BitmapUtils.byteArrayToDrawable(appInfo.getIconBytes()));
			} catch (Exception e) {
				imgIcon.setBackgroundResource(R.drawable.ic_default);
			}
			tvName.setText(appInfo.getAppName());
			if (appInfo.isSelected()) {
				imgChecked.setImageResource(R.drawable.gb_added_item);
				imgChecked.setEnabled(false);
			} else {
				imgChecked.setImageResource(R.drawable.gb_add_item);
			}
		}
		return convertView;
	}

}
