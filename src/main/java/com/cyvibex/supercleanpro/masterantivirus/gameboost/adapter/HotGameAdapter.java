/*
 * Binds hot games into rows that show an icon, a name, up to three tags and a weekly count. Rows
 * are recycled through a view holder stored as each row's tag. Because of that, every field a row
 * can show is reset or overwritten on each bind. setGames stores the list reference, and getView
 * reads entries through getItem.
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
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.model.HotGame;

import java.util.List;

public class HotGameAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Null until setGames is called; getCount then reports 0.
	 */
	private List<HotGame> games;
	
	public HotGameAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public void setGames(List<HotGame> games) {
		this.games = games;
	}
	
	@Override
	public int getCount() {
		return games != null ? games.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotGameHolder holder = null;
		// Only a newly inflated row pays for the findViewById lookups; a recycled row reuses the
		// holder saved in its tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.gb_hot_game_item, parent, false);
			holder = new HotGameHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.gb_hot_game_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.gb_hot_game_item_title);
			holder.tag1 = (TextView) convertView.findViewById(R.id.gb_hot_game_item_tag1);
			holder.tag2 = (TextView) convertView.findViewById(R.id.gb_hot_game_item_tag2);
			holder.tag3 = (TextView) convertView.findViewById(R.id.gb_hot_game_item_tag3);
			holder.number = (TextView) convertView.findViewById(R.id.gb_hot_game_item_number);
			convertView.setTag(holder);
		} else {
			holder = (HotGameHolder) convertView.getTag();
		}
		// getItem returns the list entry at this position; a null entry leaves whatever the
		// recycled row showed before.
		HotGame hotGame = (HotGame) getItem(position);
		if (hotGame != null) {
			// A recycled row first drops the earlier game's icon, which may be an image or a
			// background. Icon sources are tried in order: stored bytes first, then a resource id
			// where 0 means none, then the default icon.
			holder.icon.setImageDrawable(null);
			holder.icon.setBackground(null);
			if (hotGame.getIconBytes() != null) {
				holder.icon.setBackground(BitmapUtils.byteArrayToDrawable(hotGame.getIconBytes()));
			} else if (hotGame.getIconRes() != 0) {
				holder.icon.setImageResource(hotGame.getIconRes());
			} else {
				holder.icon.setImageResource(R.drawable.ic_default);
			}
			holder.title.setText(hotGame.getName());
			// Tags are comma-separated; at most three are shown
			String tag = hotGame.getTags();
			// For example, "Action, RPG" splits to "Action" and " RPG", which are trimmed below. A
			// string of only commas such as "," splits to zero elements and takes the "funny"
			// fallback, while an empty string splits to one empty element and takes case 1.
			String[] tags = tag.split(",");
			// A recycled row may still show an earlier game's second and third tags.
			holder.tag2.setText("");
			holder.tag2.setBackgroundResource(0);
			holder.tag3.setText("");
			holder.tag3.setBackgroundResource(0);
			// tag1 is not cleared above because every branch here sets both its text and its
			// background.
			if (tags == null || tags.length <= 0) {
				holder.tag1.setText("funny");
				holder.tag1.setBackgroundResource(R.drawable.gb_shape_view_bg);
			} else {
				// More than three tags fall to default, so any past the third are dropped:
				// "a,b,c,d" shows a, b and c.
				switch (tags.length) {
					case 1:
						holder.tag1.setText(tags[0].trim());
						holder.tag1.setBackgroundResource(R.drawable.gb_shape_view_bg);
						break;
					case 2:
						holder.tag1.setText(tags[0].trim());
						holder.tag1.setBackgroundResource(R.drawable.gb_shape_view_bg);
						holder.tag2.setText(tags[1].trim());
						holder.tag2.setBackgroundResource(R.drawable.gb_shape_view_bg);
						break;
					default:
						holder.tag1.setText(tags[0].trim());
						holder.tag1.setBackgroundResource(R.drawable.gb_shape_view_bg);
						holder.tag2.setText(tags[1].trim());
						holder.tag2.setBackgroundResource(R.drawable.gb_shape_view_bg);
						holder.tag3.setText(tags[2].trim());
						holder.tag3.setBackgroundResource(R.drawable.gb_shape_view_bg);
						break;
				}
			}
			// The count is concatenated as is, so 1200 shows "1200 weekly".
			holder.number.setText(hotGame.getWeeklyCount() + " weekly");
		}
		return convertView;
	}
	
	/**
	 * Holds the six child views looked up once per inflated row, so recycled rows skip the
	 * lookups.
	 */
	static class HotGameHolder {
		public ImageView icon;
		public TextView title;
		public TextView tag1;
		public TextView tag2;
		public TextView tag3;
		public TextView number;
	}

}
