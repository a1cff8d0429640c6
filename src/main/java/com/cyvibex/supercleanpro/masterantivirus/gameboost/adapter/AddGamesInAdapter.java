/*
 * Backs a grid of chosen apps followed by one trailing "add" cell, so a list of n apps yields n+1
 * cells and position n is the add cell. The host passes the list in with setApps and a menu
 * listener with setMenuItemClickListener. Tapping an app's icon launches its package. Tapping an
 * app's cell records that app as selectedApp and opens a one-item remove menu whose clicks go to
 * the host listener, which can read the app back through getSelectedApp. Either tap on the
 * trailing cell opens AddInstalledActivity instead.
 */
package com.cyvibex.supercleanpro.masterantivirus.gameboost.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.activity.AddInstalledActivity;

import java.util.List;

public class AddGamesInAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<AppInfo> apps;
	/**
	 * Set on each app-cell tap just before its popup is shown, so a menu listener that reads it
	 * gets the app whose menu was opened; null until the first such tap.
	 */
	private AppInfo selectedApp;
	/**
	 * Handed unchanged to every popup this adapter creates.
	 */
	private OnMenuItemClickListener menuItemClickListener;
	
	public AddGamesInAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public AppInfo getSelectedApp() {
		return selectedApp;
	}

	public void setMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	/**
	 * Keeps the caller's list reference; this method does not call notifyDataSetChanged itself.
	 */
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
		// Positions at or past the list size belong to the add cell, which has no item; with 3
		// apps, position 3 returns null.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call and convertView is ignored, so listeners and
		// images from another position never carry over.
		convertView = this.inflater.inflate(R.layout.gb_item_add_gv_in, parent, false);
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.gb_item_add_gv_in_image);
		imgIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is captured when the cell is built, but it is compared with the
				// list size as it stands at click time.
				if (position < apps.size()) {
					AppInfo info = apps.get(position);
					if (info != null) {
						AppUtils.launchApp(context, info.getPackageName());
					}
				} else {
					Intent intent = new Intent(context, AddInstalledActivity.class);
					context.startActivity(intent);
				}
			}
		});
		TextView tvName = (TextView) convertView.findViewById(R.id.gb_item_add_gv_in_text);
		ImageView imgMore = (ImageView) convertView.findViewById(R.id.gb_item_add_gv_in_menu);
		LinearLayout cellLayout = (LinearLayout) convertView.findViewById(R.id.gb_item_add_gv_in_ll);
		cellLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (position < apps.size()) {
					selectedApp = apps.get(position);
					if (selectedApp != null) {
						PopupMenu popupMenu = new PopupMenu(context, v);
						// The single item uses group, id and order 0.
						popupMenu.getMenu().add(0, 0, 0, context.getResources().getString(R.string.btn_app_remove));
						popupMenu.setOnMenuItemClickListener(menuItemClickListener);
						popupMenu.show();
					}
				} else {
					Intent intent = new Intent(context, AddInstalledActivity.class);
					context.startActivity(intent);
				}
			}
		});
		if (position < apps.size()) {
			AppInfo appInfo = apps.get(position);
			if (appInfo != null) {
				try {
					// If building the drawable from the stored bytes throws, the default icon is
					// used instead.
					imgIcon.setBackground(BitmapUtils.byteArrayToDrawable(appInfo.getIconBytes()));
				} catch (Exception e) {
					imgIcon.setBackgroundResource(R.drawable.ic_default);
				}
				tvName.setText(appInfo.getAppName());
				imgMore.setBackgroundResource(R.drawable.gb_3dot);
			}
		} else {
			// The add cell sets the image source, while app cells set the background, and it
			// clears the menu image background to 0 so no dots appear.
			imgIcon.setImageResource(R.drawable.game_boost_add_in);
			tvName.setText(context.getResources().getString(R.string.gb_add));
			imgMore.setBackgroundResource(0);
		}
		return convertView;
	}

}
