/*
 * Turns a list of SettingItem rows into language rows that show a name and, for checked rows, a
 * selection mark. The constructor keeps the caller's list object itself. So the checked flags
 * LanguageActivity changes show up here after notifyDataSetChanged.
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
import com.cyvibex.supercleanpro.masterantivirus.setting.model.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class LanguageListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<SettingItem> items = new ArrayList<SettingItem>();
	
	public LanguageListAdapter(Context context, List<SettingItem> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Inflates only when the ListView has no view to recycle; the holder stored as the tag
		// saves the findViewById lookups on reuse.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_language, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.lv_language_txt);
			holder.imageView = (ImageView) convertView.findViewById(R.id.lv_language_img);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(items.get(position).name);
		
		if(items.get(position).checked){
			holder.imageView.setBackgroundResource(R.drawable.lang_select);
		}else {
			// Resource 0 removes the background; without it, a recycled row that was checked would
			// keep its mark.
			holder.imageView.setBackgroundResource(0);
		}
	
		return convertView;
	}

	//视图
	static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
	}
}
