/*
 * Works out a view's natural size before layout and decides when to show a rate-the-app dialog
 * from the boost screen. The dialog appears only when IS_FIRST_RATE is false and RATE_CNT leaves 3
 * after dividing by 30. Its positive button opens the rating flow through a shared listener, and
 * each show or click is logged through the hosting BoostActivity.
 */
package com.cyvibex.supercleanpro.masterantivirus.boost.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog.ComDialogFormat;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.RateRecord;
import com.cyvibex.supercleanpro.masterantivirus.boost.activity.BoostActivity;

public class BoostUtil {
	private Context context;

	/**
	 * The context must be a BoostActivity, because showRateDialog and the click listener cast it
	 * to one.
	 */
	public BoostUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取View大小
	 */
	public static int[] unDisplayViewSize(View view) {
		int[] size = new int[2];
		//测量View
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
		// UNSPECIFIED in both directions lets the view report the size it wants, even before
		// layout, rather than a size its parent imposes.
		view.measure(width, height);
		
		//获取测量值
		size[0] = view.getMeasuredWidth();
		size[1] = view.getMeasuredHeight();
		return size;
	}

	public void showRateDialog() {
		/**
		 * SharedPreferences
		 */
		boolean isFirstRate = AppUtils.getPreferences(context, "IS_FIRST_RATE", false);
		int rateCnt = AppUtils.getPreferences(context, "RATE_CNT", 0);
		
		// Fires at counts 3, 33, 63 and so on; a negative count gives a negative remainder in Java
		// and never matches.
		if (!isFirstRate && rateCnt % 30 == 3) {
			// 弹出提示
			ComDialogFormat dialog = new ComDialogFormat(context);
			if(dialog != null) {
				//动态加载提示界面
				dialog.setViewIds(R.layout.rate_dialog, R.id.rate_title, R.id.rate_message, R.id.positive_button, R.id.negative_button);
				//动态获取提示消息
				dialog.setTitle(context.getResources().getString(R.string.rate_view_love));
				RateRecord rateRecord = new RateRecord(context);
				dialog.setMessage(rateRecord.getRandomBoostPrompt());
				//设置回调监听函数
				dialog.setPositiveButton(context.getResources().getString(R.string.rate_dialog_ok), rateClickListener);
				dialog.setNegativeButton(context.getResources().getString(R.string.rate_dialog_no), null);
				// Showing a dialog for a finishing activity can fail, so both the show and its log
				// event are skipped in that case.
				if(!((BoostActivity)context).isFinishing()) {
					dialog.show();
					((BoostActivity)context).logEvent("Rate", "boost_rate_show");
				}

			}
		}
	}
	
	/**
	 * Any exception from rating or logging is logged and swallowed, so a failed click leaves the
	 * dialog flow intact.
	 */
	private DialogInterface.OnClickListener rateClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			try {
				AppUtils.rateApp(context);
				((BoostActivity)context).logEvent("Rate", "boost_rate_click");
			} catch (Exception e) {
				Logger.e("antivirus", "", e);
			}
			
		}
	};

	public void onRateEvent(String adId) {
	}
}
