/*
 * Keeps an on-device virus definition library current by fetching a JSON config from a fixed
 * server, working out which listed files differ from the copies on disk, downloading them into a
 * private "download" directory, and copying that directory into the caller's library directory.
 * The config file virapk.json also serves as a completeness marker: downloads and asset copies
 * write it last, and CheckLibComplete only tests whether it exists. A "compatibleVer" number from
 * the server, the bundled asset config and the library directory decides whether stored libraries
 * are discarded and whether the server is used at all. When neither the download nor the copy
 * leaves a complete library, the bundled asset files are copied instead. Network steps that run
 * long are reported through a broadcast, not as failures.
 */
package com.tencent.tav;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.FileUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.IoUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TavDefManager
{

    /**
     * One file listed in a config: its name, expected MD5, version string and full download URL.
     * It is a non-static inner class, so instances exist only alongside a TavDefManager.
     */
    class LibEntry
    {

        public String fileName;
        public String md5;
        public String version;
        public String url;

        /**
         * Builds dir + separator + fileName and reports whether that path exists; any exception
         * thrown while checking yields false.
         */
        public boolean existsIn(String dir)
        {
            boolean exists = false;

            boolean fileExists;
            try
            {
                fileExists = (new File((new StringBuilder(String.valueOf(dir))).append(File.separator).append(fileName).toString())).exists();
                if (fileExists)
                    exists = true;
            }
            catch (Exception exception)
            {
                return false;
            }
            return exists;
        }

        // The entry differs from the other one and its version is not newer.
        public boolean needsUpdateFrom(LibEntry other)
        {
            boolean needsUpdate = false;
            // This is called on the local entry with the server entry as other. With local md5
            // "aa" and server md5 "bb", local version "3" against server "3" compares to 0, so the
            // result is true; with local version "4" it is false and the local copy is kept.
            if (md5.compareToIgnoreCase(other.md5) != 0 && version.compareToIgnoreCase(other.version) <= 0)
                needsUpdate = true;
            return needsUpdate;
        }

        /**
         * Names are compared ignoring case, so "VirApk.def" and "virapk.def" count as the same
         * file.
         */
        public boolean sameFileAs(LibEntry other)
        {
            boolean same = false;
            if (fileName.compareToIgnoreCase(other.fileName) == 0)
                same = true;
            return same;
        }

    }


    /**
     * Size of the read buffer that CopyFile allocates on every call.
     */
    private static final int APK_DEF_SIZE = 0x300000;
    /**
     * Connect timeout in milliseconds for requests that fetch the config.
     */
    private static final int CONFIG_TIME_OUT = 6000;
    public static final String FILE_MD5_KEY_NAME = "md5";
    public static final String FILE_NAME_KEY_NAME = "fileName";
    public static final String FILE_VERSION_KEY_NAME = "version";
    private static final String HEUR_LIB_NAME = "libheur.so";
    private static final String LIB_MD5_KEY_NAME = "libmd5";
    /**
     * Connect timeout in milliseconds for each listed file download.
     */
    private static final int LIB_TIME_OUT = 10000;
    /**
     * Base location for the config and the default file location; file names are appended
     * directly, so it must end with a slash.
     */
    private static final String LIB_URL = "https://glb.dldir2.qq.com/invc/xfspeed/tavupdate/";
    private static final String LIB_URL_KEY_NAME = "url";
    private static final String LIB_VERSION_KEY_NAME = "version";
    /**
     * Action of the broadcast sent when a network step runs long; the NETWORK_STATUS extra carries
     * false.
     */
    private static final String NETWORKEXCEPTION_BROADCAST = "com.tencent.tav.TavDefManager";
    private static final String NETWORK_STATUS = "NetWorkStatus";
    private static final String TAG = "TavDefUpdate";
    /**
     * Name of the config; its presence in a directory is what marks that directory's library as
     * complete.
     */
    private static final String TAV_VIRUS_LIB_CONFIG_NAME = "virapk.json";
    private static final String TAV_VIRUS_LIB_NAME = "virapk.def";
    private static final String UPDATE_FILES_KEY_NAME = "updateFiles";

    /**
     * Compares the server's compatibleVer with the bundled asset's. A failed read gives -1 on the
     * server side and -2 on the asset side, so a failure on either side never produces a match.
     * Only the server call is timed; running past 5500 ms sends the broadcast but does not change
     * the result.
     */
    private boolean CheckCompatible(Context context)
    {
        boolean compatible = false;
        long startTime = System.currentTimeMillis();
        int serverValue = getCompatValueFromServer();
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed != 0L && elapsed > 5500L)
            sendNetExceptionBroadCast(context);
        int localValue = getCompatValueFromLocal(context);
        Logger.d(TAG, (new StringBuilder("serverValue: ")).append(serverValue).append(" localValue: ").append(localValue).toString());
        if (serverValue == localValue)
        {
            compatible = true;
            Logger.d(TAG, (new StringBuilder("ret: ")).append(compatible).toString());
        }
        return compatible;
    }

    private boolean CheckLibComplete(String dir)
    {
        // Only the config is tested; the listed library files themselves are not checked here.
        File file = new File((new StringBuilder(String.valueOf(dir))).append(File.separator).append(TAV_VIRUS_LIB_CONFIG_NAME).toString());
        return file.exists();
    }

    /**
     * getVersion returns "" for a missing or unreadable config, so a library directory without a
     * config compares "" and the result is true. Versions are compared as plain strings, character
     * by character.
     */
    private boolean CheckVersion(Context context, String libDir, String downloadDir)
    {
        boolean result = false;
        String libVersion = getVersion(context, libDir);
        String downloadVersion = getVersion(context, downloadDir);
        if (libVersion != null && libVersion.compareTo(downloadVersion) <= 0)
            result = true;
        Logger.d(TAG, (new StringBuilder("CheckVersion return: ")).append(result).toString());
        return result;
    }

    /**
     * Has three outcomes: an incomplete download directory gives false without touching libDir;
     * nothing to copy gives true; otherwise it copies and then requires libDir's config to exist.
     */
    private boolean CopyDownloadFileToLibDir(Context context, String libDir, String downloadDir)
    {
        boolean success;
        if (!CheckLibComplete(downloadDir))
        {
            Logger.d(TAG, (new StringBuilder("Copy file from ")).append(downloadDir).append(" to ").append(libDir).append(" fail.").toString());
            success = false;
        } else
        if (!isNeedCopyFile(context, libDir, downloadDir))
        {
            Logger.d(TAG, (new StringBuilder("No need copy file form ")).append(downloadDir).append(" to ").append(libDir).toString());
            success = true;
        } else
        {
            // FileUtils.copyFile is given the two directories; success is judged afterwards only
            // by whether libDir now holds the config.
            FileUtils.copyFile(new File(downloadDir), new File(libDir));
            Logger.d(TAG, (new StringBuilder("Copy file from ")).append(downloadDir).append(" to ").append(libDir).append(" success.").toString());
            if (!CheckLibComplete(libDir))
            {
                Logger.d(TAG, (new StringBuilder("Copy file from ")).append(downloadDir).append(" to ").append(libDir).append(" fail.").toString());
                success = false;
            } else
            {
                success = true;
            }
        }
        return success;
    }

    /**
     * Writes the stream to path and closes the output on both paths, but leaves the input open for
     * the caller to close. It returns false on any exception or when the time limit is hit, and
     * whatever was already written stays at path.
     */
    private boolean CopyFile(InputStream input, String path)
    {
        DataOutputStream output = null;
        try
        {
            boolean completed = true;
            output = new DataOutputStream(new FileOutputStream(path));
            byte buffer[] = new byte[APK_DEF_SIZE];
            int read = input.read(buffer);
            // The clock starts after the first read, so waiting for the first chunk is not
            // counted; the chunk read after the limit has passed is not written.
            Long startTime = Long.valueOf(System.currentTimeMillis());
            do
            {
                if (read <= 0)
                    break;
                // Give up when copying takes too long.
                if (Long.valueOf(System.currentTimeMillis()).longValue() - startTime.longValue() > 6000L)
                {
                    completed = false;
                    break;
                }
                output.write(buffer, 0, read);
                read = input.read(buffer);
            } while (true);
            output.close();
            return completed;
        }
        catch(Exception exception)
        {
            IoUtils.closeQuietly(output);
            return false;
        }
    }

    /**
     * Copies libheur.so from assets only when it is not already in dir. A missing asset is logged
     * and ignored, and since nothing is returned callers cannot tell whether the copy happened.
     */
    private void CopyHeurLibFromAssets(Context context, String dir)
    {
        String libPath = (new StringBuilder(String.valueOf(dir))).append(File.separator).append(HEUR_LIB_NAME).toString();
        File file = new File(libPath);
        if (file.exists())
        {
            Logger.d(TAG, "No need copy heur lib.");
            return;
        }
        Logger.d(TAG, "Start copy heur lib");
        AssetManager assetmanager = context.getAssets();
        InputStream input = null;
        FileOutputStream output = null;
        try
        {
            input = assetmanager.open(HEUR_LIB_NAME);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[2048];
            do
            {
                int read;
                if ((read = input.read(buffer)) <= 0)
                    break;
                output.write(buffer, 0, read);
            } while (true);
            input.close();
            output.close();
            Logger.d(TAG, "Copy heur lib success.");
        }
        catch (FileNotFoundException filenotfoundexception)
        {
            Logger.d(TAG, "There is no libheur.so in assets.");
        }
        catch (IOException ioexception)
        {
            Logger.d(TAG, "Copy heur lib error.");
        }
        finally
        {
            if (input != null)
                try
                {
                    input.close();
                }
                catch (IOException ioexception) { }
            if (output != null)
                try
                {
                    output.close();
                }
                catch (IOException ioexception) { }
        }
    }

    /**
     * A null list gives false, and an empty list gives true without copying the config. Each entry
     * is copied from the asset of the same name, stopping at the first failure, and the config is
     * copied last so the directory counts as complete only once every listed file is in place.
     */
    private boolean CopyLib(Context context, String dir, List<LibEntry> list)
    {
        if (list == null)
            return false;
        if (list.isEmpty())
            return true;
        InputStream entryInput = null;
        InputStream configInput = null;
        try
        {
            AssetManager assetmanager = context.getAssets();
            Iterator<LibEntry> iterator = list.iterator();
            while (iterator.hasNext())
            {
                LibEntry libentry = iterator.next();
                String target = (new StringBuilder(String.valueOf(dir))).append(File.separator).append(libentry.fileName).toString();
                // Closes the previous entry's stream before opening the next; the finally block
                // closes the last one.
                IoUtils.closeQuietly(entryInput);
                entryInput = assetmanager.open(libentry.fileName);
                if (!CopyFile(entryInput, target))
                    return false;
            }
            String configPath = (new StringBuilder(String.valueOf(dir))).append(File.separator).append(TAV_VIRUS_LIB_CONFIG_NAME).toString();
            configInput = assetmanager.open(TAV_VIRUS_LIB_CONFIG_NAME);
            return CopyFile(configInput, configPath);
        }
        catch (IOException ioexception)
        {
            Logger.v("TavScanner", "copy tav virus lib failed");
            return false;
        }
        finally
        {
            if (entryInput != null)
                try
                {
                    entryInput.close();
                }
                catch (IOException ioexception) { }
            if (configInput != null)
                try
                {
                    configInput.close();
                }
                catch (IOException ioexception) { }
        }
    }

    /**
     * Keeps any complete library already in dir; otherwise it copies the asset list. If the asset
     * config cannot be opened, GetLibListFromPackage returns null, CopyLib returns false and so
     * does this method.
     */
    private boolean CopyLocalLib(Context context, String dir)
    {
        if (CheckLibComplete(dir))
        {
            Logger.d(TAG, (new StringBuilder("Use the last time update lib in the ")).append(dir).toString());
        } else
        {
            List<LibEntry> list = GetLibListFromPackage(context);
            if (!CopyLib(context, dir, list))
            {
                Logger.v(TAG, "Copy Failed");
                return false;
            }
            Logger.d(TAG, "Use the default lib in the package.");
        }
        return true;
    }

    /**
     * timeout bounds only the connection attempt; reading is bounded by CopyFile's own time check.
     * Any exception, including the one getInputStream throws for an error status, gives false.
     */
    private boolean DownloadFile(String url, String path, int timeout)
    {
        InputStream input = null;
        try
        {
            HttpURLConnection httpurlconnection = (HttpURLConnection)(new URL(url)).openConnection();
            httpurlconnection.setConnectTimeout(timeout);
            httpurlconnection.setRequestMethod("GET");
            input = httpurlconnection.getInputStream();
            return CopyFile(input, path);
        }
        catch (Exception exception)
        {
            Logger.v(TAG, (new StringBuilder("down load faile ")).append(exception.getMessage()).toString());
            return false;
        }
        finally
        {
            if (input != null)
                try
                {
                    input.close();
                }
                catch (IOException ioexception) { }
        }
    }

    private boolean DownloadLib(String dir, List<LibEntry> list)
    {
        if (list == null)
            return false;
        if (list.isEmpty())
            return true;
        // Deleting the config first means the directory counts as incomplete until every file has
        // been fetched and verified and the config has been written last, so an interrupted run
        // leaves it incomplete.
        File file = new File((new StringBuilder(String.valueOf(dir))).append(File.separator).append(TAV_VIRUS_LIB_CONFIG_NAME).toString());
        if (file.exists())
            file.delete();
        Iterator<LibEntry> iterator = list.iterator();
        while (iterator.hasNext())
        {
            LibEntry libentry = iterator.next();
            String fileUrl = (new StringBuilder(LIB_URL)).append(libentry.fileName).toString();
            // Entries built by GetLibInfo always carry a url, so LIB_URL plus the name is used
            // only for entries without one.
            if (libentry.url != null && libentry.url.length() != 0)
                fileUrl = libentry.url;
            String target = (new StringBuilder(String.valueOf(dir))).append(File.separator).append(libentry.fileName).toString();
            // A name such as "../x" in dir "/data/lib" resolves outside the directory, which
            // aborts the whole download before anything is written for that entry.
            if (!isInsideDir(dir, target))
            {
                Logger.v(TAG, (new StringBuilder("invalid file name ")).append(libentry.fileName).toString());
                return false;
            }
            // The file must match the MD5 that the config gives for it.
            if (!DownloadFile(fileUrl, target, LIB_TIME_OUT) || !libentry.md5.equalsIgnoreCase(AppUtils.getFileMd5(target)))
            {
                Logger.v(TAG, (new StringBuilder("down load file Failed ")).append(fileUrl).toString());
                return false;
            }
        }
        // The config is always fetched from LIB_URL, not from any url value given inside the
        // config.
        if (!DownloadFile(LIB_URL + TAV_VIRUS_LIB_CONFIG_NAME, (new StringBuilder(String.valueOf(dir))).append(File.separator).append(TAV_VIRUS_LIB_CONFIG_NAME).toString(), CONFIG_TIME_OUT))
        {
            Logger.v(TAG, (new StringBuilder("down load file Failed ")).append(LIB_URL + TAV_VIRUS_LIB_CONFIG_NAME).toString());
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths. With dir "/data/lib", "/data/lib/../x" becomes "/data/x" and
     * fails; the appended separator keeps "/data/lib2/x" from passing as inside "/data/lib". An
     * IOException from canonicalising gives false.
     */
    private boolean isInsideDir(String dir, String path)
    {
        try
        {
            String basePath = (new File(dir)).getCanonicalPath();
            if (!basePath.endsWith(File.separator))
                basePath = (new StringBuilder(basePath)).append(File.separator).toString();
            return (new File(path)).getCanonicalPath().startsWith(basePath);
        }
        catch (IOException ioexception)
        {
            return false;
        }
    }

    /**
     * Returns false when the compatibility check fails, which includes an unreachable server; the
     * server config is then fetched a second time for the file list. If that fetch fails the
     * needed list is null, so isNeedDownload reduces to !libComplete: a complete directory returns
     * true with no download, while an incomplete one calls DownloadLib with null, which returns
     * false.
     */
    private boolean DownloadLibFromServer(Context context, String dir, boolean libComplete)
    {
        if (!CheckCompatible(context))
            return false;
        List<LibEntry> list = GetNeedDownloadLibs(dir, GetDownloadListFromServer(context), GetLibListFromDir(dir));
        if (!isNeedDownload(list, libComplete))
        {
            Logger.d(TAG, (new StringBuilder("No need to download lib from server, use the last time update lib in the ")).append(dir).toString());
            return true;
        }
        long startTime = System.currentTimeMillis();
        boolean downloaded = DownloadLib(dir, list);
        long elapsed = System.currentTimeMillis() - startTime;
        // Running past the threshold only sends the broadcast; the outcome still depends on
        // downloaded.
        if (elapsed != 0L && elapsed > 11500L)
            sendNetExceptionBroadCast(context);
        if (downloaded)
        {
            Logger.d(TAG, "Download Success.");
            return true;
        }
        Logger.d(TAG, "Download Failed");
        return false;
    }

    private List<LibEntry> GetDownloadListFromServer(Context context)
    {
        List<LibEntry> list = GetServerLibMd5(context);
        if (list == null)
            Logger.v(TAG, "Get json Failed");
        return list;
    }

    /**
     * Parses a config whose top-level libmd5 and version describe virapk.def, followed by the
     * entries in its updateFiles array. Empty content gives an empty list. On a missing key or bad
     * JSON the exception is caught and the list built so far is returned, so a missing libmd5
     * gives an empty list and a missing updateFiles gives just the main entry.
     */
    private List<LibEntry> GetLibInfo(InputStream input)
    {
        List<LibEntry> list = null;
        try
        {
            list = new ArrayList<LibEntry>();
            String content = ReadFile(input);
            if (content.length() == 0)
                return list;
            JSONObject jsonobject = new JSONObject(content);
            String libMd5 = jsonobject.getString(LIB_MD5_KEY_NAME);
            if (libMd5 == null || libMd5.length() == 0)
                return list;
            String libVersion = jsonobject.getString(LIB_VERSION_KEY_NAME);
            if (libVersion == null || libVersion.length() == 0)
                return list;
            String baseUrl;
            String configUrl;
            // The config's url plus "/" becomes the base for every file; without it LIB_URL is
            // used. A url value X gives X/virapk.def for the main entry.
            if (!jsonobject.isNull(LIB_URL_KEY_NAME) && (configUrl = jsonobject.getString(LIB_URL_KEY_NAME)) != null && configUrl.length() != 0)
                baseUrl = (new StringBuilder(String.valueOf(configUrl))).append("/").toString();
            else
                baseUrl = LIB_URL;
            LibEntry libentry = new LibEntry();
            libentry.md5 = libMd5;
            libentry.version = libVersion;
            libentry.fileName = TAV_VIRUS_LIB_NAME;
            libentry.url = (new StringBuilder(String.valueOf(baseUrl))).append(libentry.fileName).toString();
            list.add(libentry);
            JSONArray jsonarray = jsonobject.getJSONArray(UPDATE_FILES_KEY_NAME);
            for (int i = 0; i < jsonarray.length(); i++)
            {
                LibEntry fileEntry = new LibEntry();
                fileEntry.md5 = jsonarray.getJSONObject(i).getString(FILE_MD5_KEY_NAME);
                fileEntry.version = jsonarray.getJSONObject(i).getString(FILE_VERSION_KEY_NAME);
                fileEntry.fileName = jsonarray.getJSONObject(i).getString(FILE_NAME_KEY_NAME);
                String fileUrl = (new StringBuilder(String.valueOf(baseUrl))).append(fileEntry.fileName).toString();
                // A per-file url replaces the base for that file only, giving entryUrl + "/" +
                // fileName.
                if (!jsonarray.getJSONObject(i).isNull("url"))
                {
                    String entryUrl = jsonarray.getJSONObject(i).getString("url");
                    if (entryUrl != null && entryUrl.length() != 0)
                        fileUrl = (new StringBuilder(String.valueOf(entryUrl))).append("/").append(fileEntry.fileName).toString();
                }
                fileEntry.url = fileUrl;
                list.add(fileEntry);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null when dir has no config or on any exception. The stream opened here is closed by
     * ReadFile through its reader.
     */
    private List<LibEntry> GetLibListFromDir(String dir)
    {
        List<LibEntry> list = null;
        try
        {
            String configPath = (new StringBuilder(String.valueOf(dir))).append(File.separator).append(TAV_VIRUS_LIB_CONFIG_NAME).toString();
            File file = new File(configPath);
            if (file.exists())
            {
                List<LibEntry> dirList = GetLibInfo(new FileInputStream(file));
                if (dirList != null)
                    list = dirList;
            }
        }
        catch (Exception exception) { }
        return list;
    }

    /**
     * Returns null when the asset config cannot be opened; otherwise it returns whatever
     * GetLibInfo parsed.
     */
    private List<LibEntry> GetLibListFromPackage(Context context)
    {
        InputStream input = null;
        List<LibEntry> list = null;
        try
        {
            input = context.getAssets().open(TAV_VIRUS_LIB_CONFIG_NAME);
            list = GetLibInfo(input);
        }
        catch (IOException ioexception) { }
        finally
        {
            if (input != null)
                try
                {
                    input.close();
                }
                catch (IOException ioexception) { }
        }
        return list;
    }

    /**
     * Returns null when serverList is null, serverList itself when localList is null, and
     * otherwise a new list of the server entries that IsNeedUpdate selects, so the caller may
     * receive the same object it passed in.
     */
    private List<LibEntry> GetNeedDownloadLibs(String dir, List<LibEntry> serverList, List<LibEntry> localList)
    {
        List<LibEntry> needList = new ArrayList<LibEntry>();
        if (!needList.isEmpty())
            needList.clear();
        if (serverList == null)
            return null;
        // Without a local list every server entry is needed.
        if (localList == null)
            return serverList;
        Iterator<LibEntry> iterator = serverList.iterator();
        while (iterator.hasNext())
        {
            LibEntry libentry = iterator.next();
            if (IsNeedUpdate(dir, localList, libentry))
                needList.add(libentry);
        }
        return needList;
    }

    /**
     * Network failures give null, while unusable content gives GetLibInfo's empty or partial list,
     * so callers can tell an unreachable server (null) from a config that lists nothing.
     */
    private List<LibEntry> GetServerLibMd5(Context context)
    {
        InputStream input = null;
        try
        {
            HttpURLConnection httpurlconnection = (HttpURLConnection)(new URL(LIB_URL + TAV_VIRUS_LIB_CONFIG_NAME)).openConnection();
            httpurlconnection.setConnectTimeout(CONFIG_TIME_OUT);
            httpurlconnection.setRequestMethod("GET");
            input = httpurlconnection.getInputStream();
            return GetLibInfo(input);
        }
        catch (Exception exception)
        {
            Logger.v(TAG, (new StringBuilder("GetJsonFailed:")).append(exception.getMessage()).toString());
            return null;
        }
        finally
        {
            if (input != null)
                try
                {
                    input.close();
                }
                catch (IOException ioexception) { }
        }
    }

    /**
     * A file missing from dir always needs an update. If it exists, the first local entry with the
     * same name decides through needsUpdateFrom; if no local entry has that name, the file is
     * updated. For example, server "virapk.def" present on disk with matching local md5 gives
     * false.
     */
    private boolean IsNeedUpdate(String dir, List<LibEntry> list, LibEntry libentry)
    {
        boolean needUpdate;
        if (!libentry.existsIn(dir))
        {
            needUpdate = true;
        } else
        {
            needUpdate = true;
            Iterator<LibEntry> iterator = list.iterator();
            while (iterator.hasNext())
            {
                LibEntry localEntry = iterator.next();
                if (localEntry.sameFileAs(libentry))
                    return localEntry.needsUpdateFrom(libentry);
            }
        }
        return needUpdate;
    }

    /**
     * Joins lines with no separator, which still suits JSON because line breaks are only
     * whitespace there. An IOException, including one from closing the reader, gives "", which
     * callers treat as empty or unparsable content.
     */
    private String ReadFile(InputStream input)
    {
        BufferedReader reader = null;
        String content = "";
        try
        {
            InputStreamReader streamReader = new InputStreamReader(input);
            reader = new BufferedReader(streamReader);
            String text = "";
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                text += line;

            streamReader.close();
            content = text;
        }
        catch (IOException ioexception)
        {
            content = "";
        }
        finally
        {
            if (reader != null)
                try
                {
                    reader.close();
                }
                catch (IOException ioexception)
                {
                    content = "";
                }
        }
        return content;
    }

    /**
     * Deletes only each directory's config and leaves the library files in place. Without a config
     * the directory counts as incomplete, and GetLibListFromDir returns null, so every server
     * entry is downloaded again.
     */
    private void RemoveAllLocalLibs(List<String> dirs)
    {
        try
        {
            Iterator<String> iterator = dirs.iterator();
            do
            {
                if (!iterator.hasNext())
                    break;
                String configPath = (new StringBuilder(String.valueOf(iterator.next()))).append(File.separator).append(TAV_VIRUS_LIB_CONFIG_NAME).toString();
                File file = new File(configPath);
                if (file.exists() && file.isFile())
                    file.delete();
            } while (true);
        }
        catch (Exception exception) { }
    }

    /**
     * Completeness is sampled before downloading. The result is true when the download succeeded
     * or when the directory already held a complete library to fall back on.
     */
    private boolean UpdateFromServer(Context context, String dir)
    {
        boolean libComplete = CheckLibComplete(dir);
        if (!DownloadLibFromServer(context, dir, libComplete))
        {
            if (!libComplete)
                return false;
            Logger.d(TAG, (new StringBuilder("Use the last time update lib in the ")).append(dir).toString());
        } else
        {
            Logger.d(TAG, "UpdateFromServer success.");
        }
        return true;
    }

    /**
     * Returns -1 when dir has no config, and -1 also when opening the file throws.
     */
    private int getCompatFromDir(Context context, String dir)
    {
        int value = -1;
        String configPath = (new StringBuilder(String.valueOf(dir))).append(File.separator).append(TAV_VIRUS_LIB_CONFIG_NAME).toString();
        File file = new File(configPath);
        if (file.exists())
        {
            try
            {
                value = getDataFromJSONString(ReadFile(new FileInputStream(file)), "compatibleVer");
                // A missing key counts as 1, as for the asset's and the server's config.
                if (value == 0)
                    value = 1;
            }
            catch (IOException ioexception)
            {
                Logger.d(TAG, (new StringBuilder("getVersion error ")).append(ioexception.getMessage()).toString());
            }
            Logger.d(TAG, (new StringBuilder("getVersion: ")).append("").toString());
        }
        return value;
    }

    private int getCompatValueFromLocal(Context context)
    {
        // A value of 0 comes from a missing key or bad JSON and is turned into 1; a failure to
        // open the asset gives -2.
        int value = 0;
        InputStream input = null;
        AssetManager assetmanager = context.getAssets();
        try
        {
            input = assetmanager.open(TAV_VIRUS_LIB_CONFIG_NAME);
            int compat = getDataFromJSONString(ReadFile(input), "compatibleVer");
            if (compat == 0)
                compat = 1;
            value = compat;
        }
        catch (IOException ioexception)
        {
            Logger.d(TAG, (new StringBuilder("getCompatValueFromLocal error ")).append(ioexception.getMessage()).toString());
            value = -2;
        }
        finally
        {
            if (input != null)
                try
                {
                    input.close();
                }
                catch (Exception exception) { }
        }
        Logger.d(TAG, (new StringBuilder("getCompatValueFromLocal: ")).append(value).toString());
        return value;
    }

    /**
     * Fetches the same server config as GetServerLibMd5 and maps any failure to -1.
     */
    private int getCompatValueFromServer()
    {
        InputStream input = null;
        int value;
        try
        {
            HttpURLConnection httpurlconnection = (HttpURLConnection)(new URL(LIB_URL + TAV_VIRUS_LIB_CONFIG_NAME)).openConnection();
            httpurlconnection.setConnectTimeout(CONFIG_TIME_OUT);
            httpurlconnection.setRequestMethod("GET");
            input = httpurlconnection.getInputStream();
            value = getDataFromJSONString(ReadFile(input), "compatibleVer");
            if (value == 0)
                value = 1;
        }
        catch (Exception exception)
        {
            value = -1;
            Logger.d(TAG, (new StringBuilder("Get compatible vale form server error:")).append(exception.getMessage()).toString());
        }
        finally
        {
            if (input != null)
                try
                {
                    input.close();
                }
                catch (IOException ioexception) { }
        }
        Logger.d(TAG, (new StringBuilder("getCompatValueFromServer: ")).append(value).toString());
        return value;
    }

    /**
     * Returns 0 on any JSON error, so a missing key, unparsable text and an explicit 0 all look
     * the same to callers, which then treat them as 1.
     */
    private int getDataFromJSONString(String json, String key)
    {
        try
        {
            int value = (new JSONObject(json)).getInt(key);
            return value;
        }
        catch (JSONException jsonexception)
        {
            Logger.d(TAG, (new StringBuilder("getDataFromString function error TAG = ")).append(key).toString());
        }
        return 0;
    }

    /**
     * Returns "" when the text is not JSON or the key is missing.
     */
    private String getStringFromJSONString(String json, String key)
    {
        String value;
        try
        {
            value = (new JSONObject(json)).getString(key);
        }
        catch (JSONException jsonexception)
        {
            Logger.d(TAG, (new StringBuilder("getDataFromString function error TAG = ")).append(key).toString());
            return "";
        }
        return value;
    }

    /**
     * Returns "" when dir has no config or the version cannot be read.
     */
    private String getVersion(Context context, String dir)
    {
        String version = "";
        String configPath = (new StringBuilder(String.valueOf(dir))).append(File.separator).append(TAV_VIRUS_LIB_CONFIG_NAME).toString();
        File file = new File(configPath);
        if (!file.exists())
            version = "";
        else
        {
            try
            {
                version = getStringFromJSONString(ReadFile(new FileInputStream(file)), LIB_VERSION_KEY_NAME);
            }
            catch (IOException ioexception)
            {
                Logger.d(TAG, (new StringBuilder("getVersion error ")).append(ioexception.getMessage()).toString());
            }
            Logger.d(TAG, (new StringBuilder("getVersion: ")).append(version).toString());
        }
        return version;
    }

    /**
     * A library directory without a config gives -1, which differs from the asset's value unless
     * the asset itself holds -1, so this also returns true on a first run and UpdateLib then
     * clears both configs.
     */
    private boolean isDirsCompatNotEqualAsset(Context context, String dir)
    {
        boolean notEqual = false;
        int dirValue = getCompatFromDir(context, dir);
        int localValue = getCompatValueFromLocal(context);
        Logger.d(TAG, (new StringBuilder("disvalue: ")).append(dirValue).append(" localValue: ").append(localValue).toString());
        if (dirValue != localValue)
        {
            notEqual = true;
            Logger.d(TAG, (new StringBuilder("ret: ")).append(notEqual).toString());
        }
        return notEqual;
    }

    /**
     * Copying is needed when the library version is not newer than the download version (equal
     * versions count) or when any file listed in the download directory is missing or differs in
     * libDir.
     */
    private boolean isNeedCopyFile(Context context, String libDir, String downloadDir)
    {
        List<LibEntry> list = GetNeedDownloadLibs(libDir, GetLibListFromDir(downloadDir), GetLibListFromDir(libDir));
        return CheckVersion(context, libDir, downloadDir) || list != null && list.size() != 0;
    }

    /**
     * Download when anything is listed or when the directory is incomplete. An empty list with a
     * complete directory gives false.
     */
    private boolean isNeedDownload(List<LibEntry> list, boolean libComplete)
    {
        return list != null && list.size() != 0 || !libComplete;
    }

    /**
     * Receivers registered for this action get NETWORK_STATUS set to false; nothing else is sent.
     */
    private void sendNetExceptionBroadCast(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(NETWORKEXCEPTION_BROADCAST);
        intent.putExtra(NETWORK_STATUS, false);
        context.sendBroadcast(intent);
    }

    /**
     * Reads the config under getFilesDir, not a directory the caller chooses. The first parsed
     * entry carries the config's top-level version. A missing config gives a fixed default string,
     * and a config without a usable libmd5 or version gives "".
     */
    public String GetLibVersion(Context context)
    {
        String filesDir = context.getFilesDir().toString();
        String configPath = (new StringBuilder(String.valueOf(filesDir))).append(File.separator).append(TAV_VIRUS_LIB_CONFIG_NAME).toString();
        Logger.d("virApkPath", configPath);
        FileInputStream fileinputstream = null;
        try
        {
            File file = new File(configPath);
            if (!file.exists())
            {
                Logger.d("virApkPath", "file not exists");
                return "20150101010101";
            }
            Logger.d("virApkPath", "file exists");
            fileinputstream = new FileInputStream(file);
            List<LibEntry> list = GetLibInfo(fileinputstream);
            if (list == null || list.isEmpty())
                return "";
            LibEntry libentry = list.get(0);
            if (libentry == null)
                return "";
            return libentry.version;
        }
        catch (IOException ioexception)
        {
            return "";
        }
        finally
        {
            if (fileinputstream != null)
                try
                {
                    fileinputstream.close();
                }
                catch (IOException ioexception) { }
        }
    }

    public boolean UpdateLib(Context context, String libDir)
    {
        boolean success = true;
        // Mode 0 is Context.MODE_PRIVATE; getDir creates the directory when it does not exist.
        String downloadDir = context.getDir("download", 0).getAbsolutePath();
        // A compatibility change discards both configs first, so the later steps treat both
        // directories as incomplete.
        if (isDirsCompatNotEqualAsset(context, libDir))
        {
            List<String> dirs = new ArrayList<String>();
            dirs.add(libDir);
            dirs.add(downloadDir);
            RemoveAllLocalLibs(dirs);
        }
        // The heuristic library is placed before any network work and does not depend on the
        // compatibility reset.
        CopyHeurLibFromAssets(context, libDir);
        long startTime = System.currentTimeMillis();
        // The result is ignored; the copy step below decides from what is now on disk in the
        // download directory.
        UpdateFromServer(context, downloadDir);
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed != 0L && elapsed > 5500L)
            sendNetExceptionBroadCast(context);
        // Falls back to the existing library or the bundled assets, and the method returns false
        // only when that fallback also fails.
        if (CopyDownloadFileToLibDir(context, libDir, downloadDir))
        {
            Logger.d(TAG, "Update virus lib form server success");
        } else
        if (!CopyLocalLib(context, libDir))
        {
            Logger.d(TAG, "Update virus lib form server success fail");
            success = false;
        }
        return success;
    }

}
