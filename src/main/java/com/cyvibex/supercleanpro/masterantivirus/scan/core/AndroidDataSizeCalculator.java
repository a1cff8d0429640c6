/*
 * Measures how many bytes the folders under Android/data on external storage take up by walking
 * the tree recursively. Calling cancel from another thread stops the walk: each later call then
 * adds zero, and the partial sum is returned.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.core;

import android.os.Environment;

import java.io.File;

public class AndroidDataSizeCalculator
{
  private boolean cancelled = false;
  
  public AndroidDataSizeCalculator()
  {
    cancelled = false;
  }
  
  // Sums the lengths of the file and, for a directory, of everything below it
  private long computeSize(File file)
  {
    long size = 0L;
    if (!cancelled) {
      try
      {
        if (file.isDirectory())
        {
          String[] children = file.list();
          if (children != null && children.length > 0)
          {
            for (String child : children) {
              size = computeSize(new File(file.getAbsolutePath() + "/" + child)) + size;
            }
          }
        }
      }
      catch (OutOfMemoryError error)
      {
        error.printStackTrace();
      }
      // The entry's own length is added for files and directories alike, so a folder holding two
      // 100-byte files sums to 200 plus the folder's length.
      size += file.length();
    }
    return size;
  }
  
  // Size of the contents of Android/data, without the directory entry itself
  public long getAndroidDataSize()
  {
    File storageDir = Environment.getExternalStorageDirectory();
    if (storageDir != null)
    {
      String path = storageDir.getPath() + "/Android/data/";
      File dataDir = new File(path);
      if (dataDir.exists()) {
        return computeSize(dataDir) - dataDir.length();
      }
    }
    return 0L;
  }
  
  public void cancel()
  {
    cancelled = true;
  }
}
