package com.pelterel.library.applock.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCache
{
	private File cacheDir;

	public FileCache(Context context)
	{
		// Find the dir to save cached files
		String sdState = android.os.Environment.getExternalStorageState();

		// Uses a folder named after the package on external storage when it is mounted, and
		// otherwise the app's internal cache dir.
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED))
		{
			File sdCardDir = Environment.getExternalStorageDirectory();
			cacheDir = new File(sdCardDir, context.getPackageName());
		}
		else
		{
			cacheDir = context.getCacheDir();
		}

		if ( ! cacheDir.exists())
		{
			// mkdir creates one level only, and its result is ignored.
			cacheDir.mkdir();
		}
	}

	public File getFile(String fileName)
	{
		return new File(cacheDir, fileName);

	}

	/**
	 * Copies byte by byte, then closes inputStream. Errors are dropped, so a partial file may stay
	 * behind.
	 */
	public void saveStream(String filename, InputStream inputStream)
	{
		File f = new File(cacheDir, filename);

		try
		{
			OutputStream outputStream = new FileOutputStream(f);

			int c;
			while ((c = inputStream.read()) != -1)
			{
				outputStream.write(c);
			}
			outputStream.flush();
			outputStream.close();

		}
		catch (Exception ex)
		{

		}
		finally
		{
			try
			{
				inputStream.close();
			}
			catch (Exception ex){
			}
		}
	}

	/**
	 * Check if the file is fresh(ONE day).
	 *
	 * @param filename The file name of the cache
	 * @return boolean
	 */
	public boolean isFresh(String filename)
	{
		File f = new File(cacheDir, filename);

		boolean val = false;

		if (f.exists())
		{
			long lastModified = f.lastModified();
			long diffTime     = System.currentTimeMillis() - lastModified;
			// 24 * 3600 * 1000 = 86,400,000 ms, well within int range.
			long oneDay		  = 24 * 3600 * 1000;

			// A modification time in the future counts as not fresh.
			if (diffTime <= oneDay && diffTime >=0)
			{
				val = true;
			}
		}

		return val;
	}

	public String readText(String filename)
	{
		File file = getFile(filename);

		String fileContent = null;

		try
		{
			FileInputStream filein = new FileInputStream(file);

			// Sized by available() and read in one call. Returns null if the file is missing or
			// unreadable, and decodes with the platform default charset.
			byte[] bytes = new byte[filein.available()];

			filein.read(bytes);

			filein.close();

			fileContent = new String(bytes);
		}
		catch (Exception ex)
		{

		}

		return fileContent;
	}
}
