/*
 * Sets up process-wide state when the application starts. It publishes the files directory and the
 * path of a "boost" executable in static fields, copies that executable out of the assets and
 * makes it executable, then configures and updates the scanner engine and initialises the eup
 * components. It also fills AppConstants with version, package, APK and certificate digests and
 * language, and opens the database singletons. In debuggable builds it creates a coverage file,
 * which dumpCoverageData overwrites with execution data read by reflection from the jacoco agent.
 * onConfigurationChanged reapplies the language, and onTerminate releases DatabaseManager.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.database.DatabaseManager;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report.GameClickDatabase;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.IoUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.util.GameDatabase;
import com.cyvibex.supercleanpro.masterantivirus.setting.language.LanguageUtil;
import com.tencent.feedback.eup.c;
import com.tencent.tav.TavScanner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Wrapper class for application context.
 */

public class MyApplication extends Application {

	// files directory absolute path
	public static String sFilesDir = "";

	// path of the boost executable
	public static String sBoostExecutable = null;
	/**
	 * Streams the named asset to filePath in chunks of up to 3 * 1024 * 1024 = 3,145,728 bytes,
	 * truncating any existing file. It returns true only when the whole copy finished; any
	 * exception, including a missing asset, is printed and yields false.
	 */
	private boolean copyAsset(final String filename,final  String filePath) {
		boolean ret = false;
		InputStream inputStream = null;
		DataOutputStream out = null;
		try {
			AssetManager assets = this.getAssets();
			// If getAssets() returns null, nothing is written and false is returned.
			if (assets != null) {
				inputStream = assets.open(filename);
				out = new DataOutputStream(
						new FileOutputStream(filePath));
				int bufSize = 3 * 1024 * 1024;
				byte[] buffer = new byte[bufSize];
				// read returns -1 at end of stream, and each pass writes exactly the len bytes
				// read, so a short final chunk is not padded.
				int len = inputStream.read(buffer);
				while (len != -1) {
					out.write(buffer, 0, len);
					len = inputStream.read(buffer);
				}
				// Closing before setting ret means a failure while flushing the last bytes gives
				// false; the finally block then closes both streams quietly.
				out.close();
				ret = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			IoUtils.closeQuietly(inputStream, out);
		}
		return ret;
	}
	/***
	 * Determine if the application package is debug package according to
	 * whether application info flaginfo.flags & ApplicationInfo.FLAG_DEBUGGABLE
	 * != 0
	 * 
	 * @param myContext
	 *            of type Context
	 */
	public static boolean isApkInDebug(Context myContext)
	{
		// The answer comes from the manifest's debuggable flag, and any exception, such as a null
		// context, yields false.
		try {
			ApplicationInfo info = myContext.getApplicationInfo();
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e)
		{
			return false;
		}
	}

	/** Create jacoco coverage file. */
	public void createCoverageFile() {
		File coverageFile = new File("/mnt/sdcard/coverage.ec");
		// An existing file is left as it is; only dumpCoverageData replaces its contents.
		if (!coverageFile.exists()) {
			try {
				coverageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the jacoco execution data to the coverage file.
	 */
	public void dumpCoverageData() {
		OutputStream out = null;
		try {
			// Opening with append false truncates the file, so each dump replaces the previous
			// data.
			out = new FileOutputStream("/mnt/sdcard/coverage.ec", false);
			// If the agent class is absent, Class.forName throws and the exception is only logged,
			// but the file opened on the previous line has already been truncated to empty.
			Object agent = Class.forName("org.jacoco.agent.rt.RT")
					.getMethod("getAgent").invoke(null);
			out.write((byte[]) agent.getClass()
					.getMethod("getExecutionData", boolean.class)
					.invoke(agent, false));
		} catch (Exception e) {
			Logger.d("Exception",e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// change to match language system
		LanguageUtil.switchLanguage(this.getBaseContext());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(isApkInDebug(this))
		{
			createCoverageFile();
		}
		// get files absolute path
		File fileDir = this.getFilesDir();
		if (fileDir != null) {
			sFilesDir = fileDir.getAbsolutePath();
		} else {
			sFilesDir = "/data/data/" + this.getPackageName();
		}
		// Must follow the sFilesDir assignment; for example, files dir /data/data/pkg/files gives
		// /data/data/pkg/files/boost.
		sBoostExecutable = sFilesDir + "/boost";
		// copy the boost executable out of the assets and make it executable
		try {
			// chmod runs only after a successful copy; the process is not waited on, and exec
			// failures are only logged.
			if (copyAsset("boost", sBoostExecutable)) {
				Runtime.getRuntime()
						.exec("chmod 755 " + sBoostExecutable);
			}
		} catch (Exception ex) {
			Logger.e("antivirus", "chmod", ex);
		}

		// init tav engine
		TavScanner scanner = new TavScanner();
		// All SetConfig calls come before UpdateLib, so the update runs with this configuration.
		scanner.SetConfig(4, 6);
		scanner.SetConfig(5, 8);
		scanner.SetConfig(8, 1);
		scanner.SetConfig(10, 12);
		scanner.UpdateLib(this);

		// init eup
		com.tencent.beacon.event.a.a(this);
		c.a(this);
		// getDir creates the private "tomb" directory if it does not exist yet.
		c.a(this, this.getDir("tomb", Context.MODE_PRIVATE)
				.getAbsolutePath(), true);
		TokenManager.init(this);

		AppConstants.sDefaultIcon = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.ic_default);

		try {
			// GET_SIGNATURES is needed for packageInfo.signatures to be filled. If any step
			// throws, the fields assigned before it keep their values and the rest stay unset.
			PackageInfo packageInfo = this.getPackageManager()
					.getPackageInfo(this.getPackageName(),
							PackageManager.GET_SIGNATURES);
			AppConstants.sVersionCode = packageInfo.versionCode;
			AppConstants.sVersionName = packageInfo.versionName;
			AppConstants.sPackageName = this.getPackageName();
			AppConstants.sApkMd5 = AppUtils
					.getFileMd5(packageInfo.applicationInfo.sourceDir);
			AppConstants.sCertMd5 = AppUtils
					.getByteMd5(packageInfo.signatures[0].toByteArray());
		} catch (Exception ex) {
			Logger.e("antivirus", "Get version", ex);
		}

		AppConstants.sLanguage = Locale.getDefault().getLanguage();

		DatabaseManager.getInstance(this.getBaseContext());

		GameDatabase.getInstance();
		GameClickDatabase.getInstance();
	}

	@Override
	public void onTerminate() {
		Logger.d("antivirus", "MyApplication onTerminate");
		// Android does not call onTerminate on production devices, so this release of the database
		// cannot be relied on.
		DatabaseManager.Uninit();
		super.onTerminate();
	}
}
