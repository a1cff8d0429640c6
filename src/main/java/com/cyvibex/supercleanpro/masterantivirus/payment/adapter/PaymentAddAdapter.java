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

/**
 * List of installed apps the user can add; tapping the check image marks the app and stores its
 * package with state "1" in the payment database.
 */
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
		// No null check on items here; getCount returns 0 while items is unset, so no positions
		// are asked for then.
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2)
	{
		View itemView = inflater.inflate(R.layout.ps_add_lv_item, arg2, false);
		ImageView mImageView = (ImageView) itemView.findViewById(R.id.ps_add_lv_item_image);
		TextView mTextView = (TextView) itemView.findViewById(R.id.ps_add_lv_item_text);
		ImageView mImageApp = (ImageView) itemView.findViewById(R.id.ps_add_lv_item_isChecked);
		mImageApp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AppInfo item = items.get(position);
				// Selected entries get a disabled button below, so from the screen this only runs
				// for unselected apps. The stored state is "1" either way.
				item.setSelected(!item.isSelected());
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
				// Redraw so the tapped row switches to the added icon and its button is disabled.
				notifyDataSetChanged();
			}
		});
		AppInfo itemInfo = items.get(position);
		if (itemInfo != null)
		{

			try
			{
				mImageView.setBackground(BitmapUtils.byteArrayToDrawable(itemInfo.getIconBytes()));
			}
			catch (Exception e)
			{
				mImageView.setBackgroundResource(R.drawable.ic_default);
			}
			mTextView.setText(itemInfo.getAppName());

			if (itemInfo.isSelected())
			{
				mImageApp.setImageResource(R.drawable.gb_added_item);
				// Disabled so an app already added cannot be toggled from this list.
				mImageApp.setEnabled(false);
			}
			else
			{
				mImageApp.setImageResource(R.drawable.gb_add_item);
			}
		}
		return itemView;
	}
}
