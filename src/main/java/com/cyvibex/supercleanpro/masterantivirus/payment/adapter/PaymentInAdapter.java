/*
 * Shows the apps in a grid and adds one trailing add cell, which opens PaymentAddActivity when
 * tapped. Tapping an app's icon opens PaymentDialogActivity with that package name. Tapping an
 * app's surrounding layout stores the app as selectedApp and pops up a one-entry remove menu.
 * Clicks on that menu go to the listener given through setMenuItemClickListener, which can call
 * getSelectedApp to learn which app the menu was opened for.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.BitmapUtils;
import com.cyvibex.supercleanpro.masterantivirus.payment.activity.PaymentAddActivity;
import com.cyvibex.supercleanpro.masterantivirus.payment.activity.PaymentDialogActivity;

import java.util.List;

public class PaymentInAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private Context context = null;
	private PopupMenu.OnMenuItemClickListener menuItemClickListener = null;
	/**
	 * Holds the app whose remove menu was opened most recently. It is kept after the menu closes
	 * and is replaced on the next layout tap.
	 */
	private AppInfo selectedApp = null;
	private List<AppInfo> items = null;

	public AppInfo getSelectedApp()
	{
		return selectedApp;
	}

	public void setMenuItemClickListener(PopupMenu.OnMenuItemClickListener menuItemClickListener)
	{
		this.menuItemClickListener = menuItemClickListener;
	}

	public void setItems(List<AppInfo> items)
	{
		this.items = items;
	}

	public PaymentInAdapter(Context context)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		// The index items.size() is the add cell, so it returns null; with two apps, position 2
		// gives null.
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
		View mView = inflater.inflate(R.layout.ps_in_gv_item, parent, false);

		ImageView mImageApp = (ImageView) mView.findViewById(R.id.ps_in_gv_item_image);
		mImageApp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// An index below items.size() is an app cell, and the single index equal to it is
				// the add cell.
				if (position < items.size())
				{
					AppInfo item = items.get(position);
					if (item != null)
					{
						Intent intentLaunch = new Intent();
						intentLaunch.setClass(context, PaymentDialogActivity.class);
						// The package name travels in the extra keyed by PaymentDialogActivity's
						// own constant, so both sides use the same key.
						intentLaunch.putExtra(PaymentDialogActivity.PAYMENT_PACKAGE_LAUNCH, item.getPackageName());
						context.startActivity(intentLaunch);
					}
				}
				else
				{
					Intent mIntent = new Intent(context, PaymentAddActivity.class);
					context.startActivity(mIntent);
				}
			}
		});
		TextView mText = (TextView) mView.findViewById(R.id.ps_in_gv_item_text);
		ImageView mPopupMore = (ImageView) mView.findViewById(R.id.ps_in_gv_item_menu);
		LinearLayout mLayout = (LinearLayout) mView.findViewById(R.id.ps_in_gv_item_ll);
		mLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (position < items.size())
				{
					// The app is stored before the menu is shown, so the menu listener can read it
					// back through getSelectedApp when the remove item is chosen.
					selectedApp = items.get(position);
					if (selectedApp != null)
					{
						PopupMenu popupMenu = new PopupMenu(context, view);
						Menu menu = popupMenu.getMenu();
						// The only entry uses group 0, id 0 and order 0, so the listener sees item
						// id 0 for remove.
						menu.add(0, 0, 0, context.getResources().getString(R.string.btn_app_remove));
						// The listener field is read at tap time, so a listener set after the grid
						// is drawn still applies to later popups.
						popupMenu.setOnMenuItemClickListener(menuItemClickListener);
						popupMenu.show();
					}

				}
				else
				{
					Intent mIntent = new Intent(context, PaymentAddActivity.class);
					context.startActivity(mIntent);
				}
			};
		});
		// App cells use the icon as a background, while the add cell below sets it as the image
		// resource.
		if (position < items.size())
		{
			AppInfo info = items.get(position);
			if (info != null)
			{

				try
				{
					mImageApp.setBackground(BitmapUtils.byteArrayToDrawable(info.getIconBytes()));
				}
				catch (Exception e)
				{
					mImageApp.setBackgroundResource(R.drawable.ic_default);
				}
				mText.setText(info.getAppName());
				mPopupMore.setBackgroundResource(R.drawable.gb_3dot);
			}
		}
		else
		{
			mImageApp.setImageResource(R.drawable.game_boost_add_in);
			mText.setText(context.getResources().getString(R.string.gb_add));
			// Resource 0 clears the background, so the add cell shows no three-dot menu marker.
			mPopupMore.setBackgroundResource(0);
		}

		return mView;
	}
}
