/*
 * Stores byte arrays as files in a BinaryData folder under the app's cache directory and answers
 * path and existence queries for them. The static entry points fetch the shared instance from
 * TRFramework.getPushManager() and do nothing, or return null or false, when it is null. A save
 * deletes any previous file, creates the folder, then writes the bytes; every failure is logged
 * and swallowed rather than thrown.
 */
package com.brivono.fs.trframework;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

class BinaryDataStore
{
    private Context context;

    BinaryDataStore(Context context)
    {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held by this store.
        this.context = context.getApplicationContext();
    }

    private String saveFile(final String filePath, byte[] data)
    {
        String ret = null;

        FileOutputStream fos = null;

        try
        {
            File f = getFile(filePath);

            // The old file is removed first, so a save with null data leaves no stale content
            // behind; the result is only logged, and false is normal when no file existed.
            boolean deleted = f.delete();

            Logger.debug(this.getClass(), "internalSaveBinaryFile", "delete file " + f.getAbsolutePath() + " returned " + deleted);

            ensureFolderExists();

            if(data == null)
            {
                Logger.debug(this.getClass(), "internalSaveBinaryFile", "Null data for file " + f.getAbsolutePath());
            }
            else
            {
                fos = new FileOutputStream(f);
                fos.write(data, 0, data.length);
            }

            // Also reached with null data, so the caller gets a path to a file that does not
            // exist; only an exception makes the result null.
            ret = f.getAbsolutePath();
        }
        catch(Exception ex)
        {
            Logger.error(BinaryDataStore.class, "internalSaveBinaryFile", ex);
        }
        finally
        {
            safeClose(fos);
        }

        return ret;
    }

    private File getFile(String filePath)
    {
        return new File(getBinaryDataFolder(), filePath);
    }

    private static void safeClose(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {
                Logger.error(BinaryDataStore.class, "safeClose", e);
            }
        }
    }

    private void ensureFolderExists()
    {
        // mkdirs returns false when the folder already exists, so the result is logged but not
        // acted on.
        boolean res = getBinaryDataFolder().mkdirs();

        Logger.debug(BinaryDataStore.class, "ensureBinardyDataFolderExists", "mkdirs returend " + res);
    }

    private File getBinaryDataFolder()
    {
        return new File(context.getCacheDir(), "BinaryData");
    }

    private boolean hasFile(String fileName)
    {
        boolean result = false;

        try
        {
            File f = getFile(fileName);

            result = f.exists();

            Logger.debug(BinaryDataStore.class, "internalDoesFileExist", "file " + f.getAbsolutePath() + (result ? " does exist." : " does not exist."));

        }
        catch(Exception ex)
        {

            Logger.error(BinaryDataStore.class, "internalDoesFileExist", ex);
        }

        return result;
    }

    static String getFilePath(final String fileName)
    {
        BinaryDataStore ds = TRFramework.getPushManager();

        if (ds != null)
        {
            return ds.getFile(fileName).getAbsolutePath();
        }

        return null;
    }

    static void saveBinary(String fileName, byte[] data)
    {
        BinaryDataStore ds = TRFramework.getPushManager();

        if (ds != null)
        {
            ds.saveFile(fileName, data);
        }
    }

    static boolean fileExists(final String fileName)
    {
        BinaryDataStore ds = TRFramework.getPushManager();

        return ds != null && ds.hasFile(fileName);

    }
}
