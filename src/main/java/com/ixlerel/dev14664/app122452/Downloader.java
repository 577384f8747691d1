/*
 * Static HTTP GET that streams a response body into a temporary part file and reports progress to
 * a listener that may cancel. The part file is renamed into place only after the whole body has
 * arrived.
 */
package com.ixlerel.dev14664.app122452;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads one URL to a file over HTTP.
 */
public final class Downloader {

    /**
     * Follows a download. onProgress returns true to cancel it.
     */
    public interface ProgressListener {
        int getChunkSize();

        void setTotalBytes(long totalBytes);

        boolean onProgress(long progressBytes);
    }

    private Downloader() {
    }

    /**
     * GETs fromUri with the given Accept header and writes the body to {@code to}, through
     * {@code to + ".part"} that is renamed once the body is complete. A Content-Type listed in
     * unacceptableMimeTypes is refused with an IOException. Progress is reported after every
     * getChunkSize() bytes and at the end (total 0 when unknown); when onProgress returns true the
     * download stops and the part file is deleted.
     */
    public static void download(String fromUri, File to, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null) {
                // Set before getContentType, which opens the connection; request properties cannot
                // be changed once the connection is made.
                connection.setRequestProperty("Accept", acceptHeader);
            }
            String contentType = connection.getContentType();
            // Parameters and case are dropped, so "Audio/MPEG; charset=x" becomes "audio/mpeg"; a
            // missing header becomes "", so the check still runs.
            String mimeType = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
                throw new IOException("Unacceptable content type " + mimeType + " for " + fromUri);
            }
            // getContentLengthLong returns -1 when the length is unknown, and that is clamped to
            // 0.
            listener.setTotalBytes(Math.max(connection.getContentLengthLong(), 0));

            File part = new File(to.getPath() + ".part");
            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long progressBytes = 0;
                long reportedBytes = 0;
                int count;
                // Each pass reads at most 8192 bytes, and the loop stops after the first
                // onProgress that returns true.
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    progressBytes += count;
                    // A report is made whenever at least getChunkSize bytes have passed since the
                    // last one: with a chunk size of 65536 and full reads, reports come at 65536,
                    // 131072 and so on.
                    if (progressBytes - reportedBytes >= listener.getChunkSize()) {
                        reportedBytes = progressBytes;
                        cancelled = listener.onProgress(progressBytes);
                    }
                }
                if (!cancelled) {
                    // The final report carries the full count, even when the last report in the
                    // loop already had it.
                    cancelled = listener.onProgress(progressBytes);
                }
            } finally {
                in.close();
                out.close();
            }
            if (cancelled) {
                // A cancelled download returns normally and leaves to unchanged, so callers learn
                // of it only from their own onProgress answer.
                part.delete();
            } else if (!part.renameTo(to)) {
                throw new IOException("Unable to write " + to);
            }
        } finally {
            connection.disconnect();
        }
    }
}
