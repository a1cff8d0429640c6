/*
 * Fetches a theme list XML in the background and feeds it to the theme grid. The XML at the url is
 * stored in FileCache under the MD5 of the url plus ".xml" and downloaded again only when missing
 * or older than a day. Its text is read back and, on the UI thread, parsed by ThemeXmlParser. The
 * theme whose package matches the current lock theme is marked visible, and the array is handed to
 * the adapter.
 */
package com.pelterel.library.applock.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.pelterel.library.applock.adapter.ThemeGridAdapter;
import com.pelterel.library.applock.model.ApkThemeInfo;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.tools.net.HttpRequest;

import java.io.InputStream;

public class ThemeXmlLoader extends AsyncTask
{
	private Context context;
	private String url;
	private ThemeGridAdapter listener;
	private String fileName;

	public ThemeXmlLoader(Context context, String url, ThemeGridAdapter listener)
	{
		this.url = url;
		this.fileName = Md5Util.md5(this.url) + ".xml";
		this.listener = listener;
		this.context = context;
	}

	protected String fetchXml(Void... params)
	{
		FileCache fileCache = new FileCache(this.context);
		String xmlString = null;

		// If the download fails, the older cached file, if any, is still read below.
		if (! fileCache.isFresh(this.fileName))
		{
			HttpRequest httpRequest = new HttpRequest(this.url, HttpRequest.METHOD.GET);

			InputStream inputStream = null;

			try
			{
				inputStream = httpRequest.openStream();
			}
			catch (Exception ex){
			}

			if (inputStream != null)
			{
				fileCache.saveStream(this.fileName, inputStream);
			}
		}

		try
		{
			// Returns null when no cached file exists; handleXml then passes null to the parser.
			xmlString = fileCache.readText(this.fileName);
		}
		catch (Exception ex)
		{
		}

		return xmlString;
	}

	protected void handleXml(String xmlString)
	{
		// The parser returns null on any parse failure.
		ApkThemeInfo[] themes = ThemeXmlParser.parseThemes(xmlString);

		SettingShare settingShare = new SettingShare(this.context);
		String lockTheme = settingShare.getLockTheme();

		// Mark the apk theme that matches the current lock theme
		if (lockTheme != null && themes != null)
		{
			int size = themes.length;

			for (int i=0; i<size; ++i)
			{
				// Marks only the first matching theme, because the loop breaks after it.
				if (lockTheme.equals(themes[i].packageName))
				{
					themes[i].visible = true;
					break;
				}
			}

			// The adapter is updated only inside this branch, so a null lock theme or null themes
			// leaves it unchanged.
			listener.setApkThemes(themes);
		}
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return fetchXml();
	}

	@Override
	protected void onPostExecute(Object o)
	{
		handleXml((String) o);
	}
}
