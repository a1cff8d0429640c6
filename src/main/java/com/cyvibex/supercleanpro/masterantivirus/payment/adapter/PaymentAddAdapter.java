/*
 * Shows every app in the list as a row with its icon, name and a check control, and has no
 * trailing add entry. Tapping the check control toggles the item's selected flag and records the
 * package in the payment database with state "1". It updates the entry if the package is already
 * stored and inserts it otherwise, then redraws the list. Rows whose item is selected show the
 * "added" image.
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
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;

import java.util.List;

public class PaymentAddAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<AppInfo> items;

	public PaymentAddAdapter(Context context)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItems(List<AppInfo> items)
	{
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View itemView = inflater.inflate(R.layout.ps_add_lv_item, parent, false);
		ImageView iconImage = (ImageView) itemView.findViewById(R.id.ps_add_lv_item_image);
		TextView nameText = (TextView) itemView.findViewById(R.id.ps_add_lv_item_text);
		ImageView checkImage = (ImageView) itemView.findViewById(R.id.ps_add_lv_item_isChecked);
		checkImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// position is captured from getView, so the click reads whichever item is at that
				// index in the current list when the tap happens.
				AppInfo item = items.get(position);
				item.setSelected(!item.isSelected());
				// The state written here and to the database is "1" whichever way the selected
				// flag was toggled.
				item.setPaymentState("1");

				// Update the stored entry if present, otherwise add it
				if (DatabaseManager.getInstance().paymentDatabase.existsPayment(item.getPackageName()))
				{
					DatabaseManager.getInstance().paymentDatabase.updatePayment(item.getPackageName(), "1");
				}
				else
				{
					DatabaseManager.getInstance().paymentDatabase.insertPayment(item.getPackageName(), "1");
				}
				// Redrawing makes getView run again, so the new selected flag is shown through the
				// added or add image.
				notifyDataSetChanged();
			}
		});
		AppInfo itemInfo = items.get(position);
		// A null entry leaves the icon, name and check image as inflated, but its click listener
		// is already attached.
		if (itemInfo != null)
		{

			try
			{
				iconImage.setBackground(BitmapUtils.byteArrayToDrawable(itemInfo.getIconBytes()));
			}
			catch (Exception e)
			{
				iconImage.setBackgroundResource(R.drawable.ic_default);
			}
			nameText.setText(itemInfo.getAppName());

			// A selected row disables its check control, so once an app has been added its row
			// can't be tapped again to toggle it back.
			if (itemInfo.isSelected())
			{
				checkImage.setImageResource(R.drawable.gb_added_item);
				checkImage.setEnabled(false);
			}
			else
			{
				checkImage.setImageResource(R.drawable.gb_add_item);
			}
		}
		return itemView;
	}
}
