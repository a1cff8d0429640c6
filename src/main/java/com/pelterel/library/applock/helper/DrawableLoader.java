/*
 * Loads a remote image into a grid cell in the background. The image file is stored in FileCache
 * under the MD5 of its url and downloaded only when the cached copy is missing or older than a
 * day. The file is decoded into a Drawable that is kept in a static soft-reference cache. Back on
 * the UI thread, the drawable is set on the ImageView in the grid that carries the url as its tag.
 * execute must receive the GridView as its first argument. The url list and the drawable cache are
 * static, shared by all tasks, and created by the first constructor call.
 */
package com.pelterel.library.applock.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelterel.library.tools.net.HttpRequest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DrawableLoader extends AsyncTask
{
	/**
	 * Holds urls whose download has started; a url listed here skips the download step in later
	 * tasks.
	 */
	private static ArrayList<String> loadingUrls;
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; entries
	 * whose drawable was reclaimed are removed before a reload.
	 */
	private static HashMap<String, SoftReference<Drawable>> drawableCache = null;

	private GridView gridView;
	private Context context;
	private String url;

	public DrawableLoader(Context context, String url)
	{
		this.url = url;
		this.context = context;

		if (loadingUrls == null)
		{
			loadingUrls = new ArrayList<String>();
		}

		if (drawableCache == null)
		{
			drawableCache = new HashMap<String, SoftReference<Drawable>>();
		}
	}


	protected Drawable loadDrawable(GridView... params)
	{
		String fileName = Md5Util.md5(url);

		// Keeps the grid for onPostExecute, which looks up the target view in it.
		gridView = params[0];
		FileCache fileCache = new FileCache(context);

		// Downloads only when the cached file is missing or more than one day old and no earlier
		// task has started this url.
		if ( ! fileCache.isFresh(fileName) && !loadingUrls.contains(url))
		{
			loadingUrls.add(url);

			DebugLog.log("-----------", "-----------" + url);

			HttpRequest httpRequest = new HttpRequest(url, HttpRequest.METHOD.GET);

			InputStream inputStream = null;

			try
			{
				// Timeouts are in milliseconds: 20 s to connect and 60 s to read.
				httpRequest.setConnectTimeout(20000);
				httpRequest.setReadTimeout(60000);
				inputStream = httpRequest.openStream();
			}
			catch (Exception ex){

			}

			// If opening the stream failed, nothing is saved and an older cached file, if any, is
			// still used below.
			if (inputStream != null)
			{
				fileCache.saveStream(fileName, inputStream);
			}
		}

		// Drops an entry whose drawable was already reclaimed, so the next block decodes the file
		// again.
		if (drawableCache.containsKey(fileName) && drawableCache.get(fileName).get()== null)
		{
			DebugLog.log("=-------------11-------------------", "-----" + drawableCache.size());

			drawableCache.remove(fileName);

			DebugLog.log("=--------------22------------------", "-----" + drawableCache.size());
		}

		// A missing or unreadable file is swallowed here, which leaves no entry and makes the
		// method return null.
		if (! drawableCache.containsKey(fileName))
		{
			try
			{
				FileInputStream fileStream = new FileInputStream(fileCache.getFile(fileName));
				Bitmap bitmap = BitmapFactory.decodeStream(fileStream);
				fileStream.close();

				BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

				SoftReference<Drawable> cachedDrawableRef = new SoftReference<Drawable>(bitmapDrawable);

				drawableCache.put(fileName, cachedDrawableRef);
			}
			catch (Exception ex)
			{
				// File not found
			}
		}

		Drawable drawable = null;

		if (drawableCache.containsKey(fileName))
		{
			SoftReference<Drawable> cachedDrawableRef = drawableCache.get(fileName);
			DebugLog.log("=--------------------------------", "-----" + drawableCache.size() + drawableCache.containsKey(fileName)  + "----" + cachedDrawableRef.get());
			// This can still be null if the drawable was reclaimed between the checks above and
			// this call.
			drawable = cachedDrawableRef.get();
		}

		return drawable;
	}

	protected void applyDrawable(Drawable drawable)
	{
		// Looking the view up by its url tag means a recycled cell that now shows a different url
		// is not found, so the image never lands in the wrong cell.
		ImageView gridImageView = (ImageView) gridView.findViewWithTag(url);

		if (drawable != null && gridImageView != null)
		{
			try
			{
				gridImageView.setImageDrawable(drawable);
			}
			catch (Exception ex){

			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		// The first execute argument must be a GridView, or this cast throws.
		return loadDrawable((GridView) params[0]);
	}

	@Override
	protected void onPostExecute(Object o)
	{
		applyDrawable((Drawable) o);
	}
}
