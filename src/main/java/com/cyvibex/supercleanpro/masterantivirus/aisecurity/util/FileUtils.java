/*
 * Copies files and directory trees and measures their sizes on disk. copyFile recurses through
 * directories using buffered streams. doCopyFile copies one file through channel transfers in
 * slices and compares the lengths afterwards. Both print errors rather than throw them, and
 * copyFile returns true in every case, including when the source is neither a file nor a
 * directory.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {

    /**
     * The number of bytes in a kilobyte.
     */
    public static final long ONE_KB = 1024;

    /**
     * The number of bytes in a megabyte.
     */
    public static final long ONE_MB = ONE_KB * ONE_KB;

    /**
     * A file source is copied through an 8 KB buffer, overwriting the target. A directory source
     * creates the target directory and recurses into each child, using the same name under the
     * target.
     */
    public static boolean copyFile(File source, File target) {

        if (source.isFile()) {

            InputStream fis = null;
            OutputStream fos = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {

                fis = new FileInputStream(source);
                fos = new FileOutputStream(target);
                bis = new BufferedInputStream(fis);
                bos = new BufferedOutputStream(fos);
                int len = 0;
                byte[] buf = new byte[1024 * 8];
                while ((len = bis.read(buf)) != -1)
                    bos.write(buf, 0, len);
                bos.flush();


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases all four streams on both success and failure.
                IoUtils.closeQuietly(bis, bos, fis, fos);
            }

        } else if (source.isDirectory()) { // copy the directory's children recursively

            File[] list = source.listFiles();

            // mkdir creates only the last path element, so the parent of target must already
            // exist.
            target.mkdir();

            if (list != null) {
                for (int i = 0; i < list.length; i++) {

                    copyFile(list[i].getAbsoluteFile(), new File(
                            target.getAbsoluteFile() + File.separator
                                    + list[i].getName()));
                }
            }
        }
        return true;
    }

    /**
     * Refuses an existing directory as the destination, then copies through channels in slices of
     * at most 30 MB. For example, a 70 MB file is sent as 30, 30 and 10 MB.
     */
    public static void doCopyFile(File srcFile, File destFile) {
        try {
            if (destFile.exists() && destFile.isDirectory()) {
                throw new IOException("Destination '" + destFile
                        + "' exists but is a directory");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            try {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(destFile);
                input = fis.getChannel();
                output = fos.getChannel();
                long size = input.size();
                long pos = 0;
                long count = 0;
                while (pos < size) {
                    count = size - pos > 30 * ONE_MB ? 30 * ONE_MB : size - pos;
                    long transferred = output.transferFrom(input, pos, count);
                    // stop when nothing more could be transferred
                    if (transferred == 0) {
                        break;
                    }
                    pos += transferred;
                }
            } finally {
                IoUtils.closeQuietly(output, fos, input, fis);
            }

            // Lengths are compared only after the channels close, so the destination length
            // reflects everything written. A mismatch is raised as an IOException and then
            // printed.
            long srcLength = srcFile.length();
            long destLength = destFile.length();
            if (srcLength != destLength) {
                throw new IOException("Failed to copy full contents from '"
                        + srcFile + "' to '" + destFile + "' Expected length: "
                        + srcLength + " Actual: " + destLength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * file size
     *
     * @param path path
     * @return file size
     */
    public static long getFileSize(String path) {
        // File.length returns 0 when the path does not exist.
        long size = 0;
        File file = new File(path);
        size += file.length();

        return size;
    }

    /**
     * size of a file or folder including its contents
     *
     * @param f file or folder
     * @return size
     */

    public static long getFolderSize(File f) {

        long size = 0;

        // Recurses into each child by building its path from this folder's absolute path.
        if (f.isDirectory()) {

            String[] children = f.list();

            if (children != null && children.length > 0) {
                for (String sub : children)

                    size += getFolderSize(new File(f.getAbsolutePath() + "/"
                            + sub));
            }
        }

        // Also adds f's own length. For a plain file this is the whole result, and a missing path
        // adds 0.
        size += f.length();
        return size;
    }

}
