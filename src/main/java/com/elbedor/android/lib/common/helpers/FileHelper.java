/*
 * File and asset utilities for map data: reading and copying bundled assets, existence checks,
 * quiet deletes, zip extraction and blocking HTTP downloads. Extraction and download create the
 * target's folders first and stream data rather than loading it whole. Failures become
 * ExternalStorageWriteException or NotAvailableException, while a download timeout is kept as
 * SocketTimeoutException so callers can tell it apart from missing content.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.Context;

import com.elbedor.android.lib.common.exceptions.ExternalStorageWriteException;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileHelper {

    /** Told how many bytes of a download have arrived; total is -1 when unknown. */
    public interface DownloadListener {
        void onProgress(long done, long total);
    }

    private FileHelper() {
    }

    public static String getAssetsFileAsString(Context context, File file) throws IOException {
        // The File's path is used as an asset path, relative to the assets root.
        return getAssetsFileAsString(context, file.getPath());
    }

    public static String getAssetsFileAsString(Context context, String assetPath) throws IOException {
        // try-with-resources closes the asset stream even if reading fails.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return IOUtils.toString(in, "UTF-8");
        }
    }

    public static void copyAssetsFile(String assetFolder, String fileName, String destDir, Context context) throws IOException {
        // The asset path is assetFolder and fileName joined with no separator, so assetFolder must
        // end with a slash.
        File dest = new File(destDir, fileName);
        // Creates destDir and any folders in fileName before copying; an existing file is
        // overwritten.
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetFolder + fileName)) {
            FileUtils.copyInputStreamToFile(in, dest);
        }
    }

    public static boolean assetFileExists(String assetPath, Context context) {
        // Opening succeeds only for an existing asset file; the stream is closed at once.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean assetDirExists(String assetDir, Context context) {
        try {
            String[] files = context.getAssets().list(assetDir);
            // An empty folder counts as missing, and so does a file path, since listing it gives
            // no entries.
            return files != null && files.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean directoryExists(String path) {
        return new File(path).isDirectory();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** A file, or a directory with what it holds (MapProvider deletes a map's articles so). */
    public static void delete(String path) {
        // Errors are ignored and a missing path is no error, so callers get no sign whether
        // anything was deleted.
        FileUtils.deleteQuietly(new File(path));
    }

    public static void deleteRecursive(String dir) {
        // Does exactly what delete does.
        FileUtils.deleteQuietly(new File(dir));
    }

    /** Extracts the zip into destDir, entries in their folders (every caller passes flatten false). */
    public static void unZip(InputStream zip, String destDir, boolean flatten) throws IOException {
        // The canonical form resolves links and '..', so entry paths can be compared with it by
        // prefix.
        File root = new File(destDir).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(zip)) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                File out = new File(root, e.getName()).getCanonicalFile();
                // An entry whose name climbs out of destDir, e.g. ../x, resolves outside root and
                // aborts extraction; entries already written stay on disk.
                if (!out.getPath().startsWith(root.getPath())) {
                    throw new IOException("zip entry outside target: " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Zips may list files before their folders, so the parent is created for each
                    // file.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        // Copies only the current entry, since the ZipInputStream reports end of
                        // stream at the entry's end.
                        IOUtils.copy(in, os);
                    }
                }
            }
        }
    }

    public static void unZip(String zipPath, String destDir) throws ExternalStorageWriteException {
        // Any read or write failure, including a rejected entry, becomes
        // ExternalStorageWriteException.
        try (InputStream in = new java.io.FileInputStream(zipPath)) {
            unZip(in, destDir, false);
        } catch (IOException e) {
            throw new ExternalStorageWriteException(e);
        }
    }

    /**
     * Blocking HTTP download to destDir/fileName; a failure other than a timeout means the file is
     * not available.
     */
    public static void downloadFile(String url, String destDir, String fileName, DownloadListener listener)
            throws SocketTimeoutException, NotAvailableException {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s between reads; either expiry raises SocketTimeoutException.
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            // Only 2xx passes: for 404, 404 / 100 is 4, so it throws, while 204 goes on.
            if (con.getResponseCode() / 100 != 2) {
                // Not an IOException, so it passes the catch below unchanged; finally still
                // disconnects.
                throw new NotAvailableException("HTTP " + con.getResponseCode() + " for " + url);
            }
            // -1 when the server sends no length; it is passed to the listener as is.
            long total = con.getContentLengthLong();
            File dest = new File(destDir, fileName);
            dest.getParentFile().mkdirs();
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                long done = 0;
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Called after every chunk of up to 8192 bytes, on the downloading thread.
                    if (listener != null) listener.onProgress(done, total);
                }
            }
        } catch (SocketTimeoutException e) {
            // Must come before the IOException catch, since SocketTimeoutException is an
            // IOException and would otherwise be wrapped.
            throw e;
        } catch (IOException e) {
            throw new NotAvailableException(e);
        } finally {
            // Runs on every path, also after a failed status check.
            if (con != null) con.disconnect();
        }
    }
}
