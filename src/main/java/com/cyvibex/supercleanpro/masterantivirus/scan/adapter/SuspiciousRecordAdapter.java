/*
 * Turns each suspicious record into a list row with an icon and a line of text. The choice between
 * them is made by comparing the record's type string against four known types. The adapter keeps
 * the caller's list itself, so the activity's removals and clears show up after
 * notifyDataSetChanged.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.scan.struct.SuspiciousRecord;

import java.util.ArrayList;

public class SuspiciousRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<SuspiciousRecord> records = new ArrayList<SuspiciousRecord>();

	/**
	 * The list is assigned, not copied. The caller must keep it non-null and change it only on the
	 * UI thread, followed by a notify.
	 */
	public SuspiciousRecordAdapter(ArrayList<SuspiciousRecord> records, LayoutInflater li) {
		this.records = records;
		inflater = li;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows are inflated once and keep their views in a ViewHolder. A recycled row is only rebound.
	 */
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		if (converView == null) {
			converView = inflater.inflate(R.layout.item_suspect, null);
			ViewHolder item = new ViewHolder();

			item.icon = (ImageView) converView.findViewById(R.id.image_icon);
			item.info = (TextView) converView.findViewById(R.id.text_info);

			converView.setTag(item);
		}

		SuspiciousRecord record = records.get(position);
		if (record != null) {
			ViewHolder item = (ViewHolder) converView.getTag();
			// An unknown type keeps the launcher icon and an empty text.
			int icon_id = R.drawable.ic_launcher;
			String info_text = "";
			//clipboard
			if(record.type.equals("Clipboard Privacy")) {
				icon_id = R.drawable.ic_clipboard;
				// Count types print the number and then the info. For example, count 3 with info
				// "items" gives "3 items".
				info_text = String.format("%d %s", record.count, record.info);
			}
			//history
			if(record.type.equals("Browser History Privacy")) {
				icon_id = R.drawable.privacy;
				info_text = String.format("%d %s", record.count, record.info);
			}
			//search
			if(record.type.equals("Search History Privacy")) {
				icon_id = R.drawable.privacy;
				info_text = String.format("%d %s", record.count, record.info);
			}
			//cache
			if (record.type.equals("Junk Files")) {
				icon_id = R.drawable.ic_junk;
				// Junk records format count through makeSizeToString instead of printing it as a
				// plain number.
				info_text = String.format("%s %s", ConvertUtils.makeSizeToString(record.count), record.info);
			}

			item.icon.setImageResource(icon_id);
			item.info.setText(info_text);
		}
		return converView;
	}

	static class ViewHolder {
		public ImageView icon;
		public TextView info;
	};
}
