/*
 * Guides the user to grant usage-access permission, then continues to a given activity.
 * waitForUsagePermission opens the system usage-access screen, watches the usage-stats app-op for
 * this package and lays a PermissionView overlay over the screen. When the permission turns on,
 * the watcher stops itself, starts the target activity and calls login on SettingShare. The
 * overlay is registered with PermissionView so it can be taken down through removePermissionView.
 */
package com.pelterel.library.applock.helper;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.view.PermissionView;

public class SettingUtil
{
	private Context context;
	private WindowManager windowManager;
	private PermissionView permissionView;

	public SettingUtil(Context context)
	{
		this.context = context;
	}

	/**
	 * The window manager and the view are created lazily and reused, so calling this again without
	 * removal adds the same view again.
	 */
	private void addPermissionView()
	{
		Context appContext = this.context.getApplicationContext();

		if (windowManager == null)
		{
			windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
		}

		if (permissionView == null)
		{
			permissionView = new PermissionView(this.context);
		}

		// Sets up a full-screen translucent window covering the whole screen.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_TOAST,
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						PixelFormat.TRANSLUCENT
		);

		windowManager.addView(permissionView, params);
		// Hands this instance to PermissionView so the overlay can reach removePermissionView.
		PermissionView.setPermitWindow(this);
	}

	public void waitForUsagePermission(final Class targetActivity)
	{
		// Opens the settings screen first so the overlay added below appears on top of it.
		openUsageSettings();

		// The op-change watcher needs API 19 or later, while hasUsagePermission only really checks
		// on API 21 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			try
			{
				final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

				final AppOpsManager.OnOpChangedListener opchangedListener = new AppOpsManager.OnOpChangedListener()
				{
					@Override
					public void onOpChanged(String op, String packageName)
					{
						// The callback can fire for any change of the watched op, so it acts only
						// once the permission is actually allowed.
						if (hasUsagePermission())
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
							{
								// Stops watching so later op changes do not launch the target
								// activity again.
								appOps.stopWatchingMode(this);
							}

							Intent lockSettingIntent = new Intent(context, targetActivity);
							context.startActivity(lockSettingIntent);
							new SettingShare(context).login();

						}
					}

				};

				// Watches only the usage-stats op for this app's own package.
				appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), opchangedListener);
				addPermissionView();
			}
			catch (Exception ex)
			{

			}
		}
	}

	/**
	 * Only MODE_ALLOWED counts as granted; every other mode gives false.
	 */
	public boolean hasUsagePermission()
	{
		boolean passedUsageCheck = true;

		// Below API 21 there is no usage-access check, so the result is always true.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());

			if (mode == AppOpsManager.MODE_ALLOWED)
			{
				passedUsageCheck = true;
			}
			else
			{
				passedUsageCheck = false;
			}
		}

		return  passedUsageCheck;
	}

	public void openUsageSettings()
	{
		// The usage-access settings screen exists from API 21; a failure to start it is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				Intent usage = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
				context.startActivity(usage);
			}
			catch (Exception ex)
			{
			}
		}
	}

	public void removePermissionView()
	{
		// The fields are cleared only after a successful removal, so a failed call can be retried,
		// and a second call after success does nothing.
		if (permissionView != null && windowManager != null)
		{
			try
			{
				windowManager.removeView(permissionView);
				permissionView = null;
				windowManager = null;
			}
			catch (Exception ex)
			{
				//failed to remove..
			}
		}
	}
}
