/*
 * Lists AppInfo entries as icon-and-name cells and adds one more cell at the end that shows an
 * "add" icon and label. setItems supplies the list, and until it is called getCount reports zero.
 * getCount and getItem treat the index items.size() as that trailing cell. getView builds either
 * the add cell or an app cell from the same layout.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment.adapter;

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

public class MyPaymentAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<AppInfo> items;

	public MyPaymentAdapter(Context context)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItems(List<AppInfo> items)
	{
		this.items = items;
	}

	// One extra slot at the end for the "add" entry
	@Override
	public int getCount()
	{
		return items != null ? items.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// The index equal to items.size() is the trailing add cell and has no AppInfo behind it,
		// so it returns null; with three apps, position 3 gives null.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View itemView = inflater.inflate(R.layout.ps_my_payment_item, parent, false);
		ImageView image = (ImageView) itemView.findViewById(R.id.ps_my_payment_item_image);
		TextView text = (TextView) itemView.findViewById(R.id.ps_my_payment_item_text);
		// This is the extra slot counted by getCount. For three apps it is position 3, and it gets
		// the add icon and label instead of app data.
		if (position == items.size())
		{
			image.setImageResource(R.drawable.game_boost_add_in);
			text.setText(context.getResources().getString(R.string.gb_add));
		}
		else
		{
			AppInfo info = items.get(position);
			// A null entry leaves the cell's icon and text as the layout inflated them.
			if (info != null)
			{
				// Decoding the stored icon bytes can fail, and any exception falls back to the
				// default icon so that one bad icon does not break the row.
				try
				{
					image.setBackground(BitmapUtils.byteArrayToDrawable(info.getIconBytes()));
				}
				catch (Exception e)
				{
					image.setBackgroundResource(R.drawable.ic_default);
				}
				text.setText(info.getAppName());
			}
		}
		return itemView;
	}
}
