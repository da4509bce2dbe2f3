/*
 * Reads and writes whole byte arrays in the activity's private file storage, reporting failure as
 * false or null rather than throwing.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.app.Activity;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileStore
{
    static public boolean writeFile(Activity activity, String filename, byte[] data)
    {
        try
        {
            // Deleting first means the append-mode open below starts from an empty file, so the
            // write replaces the old contents; a failed delete, such as for a missing file, is
            // ignored.
            activity.deleteFile(filename);
        }
        catch (Throwable e2)
        {
        }
        boolean written;
        try (FileOutputStream file_stream = activity.openFileOutput(filename, Context.MODE_APPEND))
        {
            file_stream.write(data);
            written = true;
        }
        catch (Throwable e5)
        {
            System.out.println(new StringBuffer("CAbsFile.Close: ").append(e5.toString()).toString());
            written = false;
        }
        return written;
    }

    static public byte[] readFile(Activity activity, String filename)
    {
        byte[] data = null;
        try (FileInputStream file_stream = activity.openFileInput(filename))
        {
            int total_length = file_stream.available();
            // An empty file leaves data null, the same result as a failed open or read.
            if (0 < total_length)
            {
                data = new byte[total_length];
                file_stream.read(data);
            }
        }
        catch (Throwable e6)
        {
            data = (byte[])null;

            System.out.println(new StringBuffer("CAbsFile.OpenForRead: ").append(e6.toString()).toString());
        }
        return data;
    }
}
