package com.ixlerel.dev14664.app122452;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This class downloads a file.
 */
public class FileDownloader extends IntentService {

    /**
     * An instance of {@link DownloadProgress}.
     */
    volatile DownloadProgress progressListener;

    /**
     * Creates an instance of {@link FileDownloader}.
     */
    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * BroadcastManager.
     */
    android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Download identifier.
     */
    private volatile String fromUri;

    /**
     * Download creation timestamp.
     */
    private volatile long timestamp;

    /**
     * Indicates if the download is cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Indicates if the cancellation was already broadcast when the CANCEL request arrived.
     */
    private volatile boolean cancelSent;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize broadcast manager
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Setting both flags lets a running download see the cancellation through onProgress while
        // the service is torn down.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Special handling of the CANCEL action
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(
                    "com.ixlerel.dev14664.app122452.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra(
                        "com.ixlerel.dev14664.app122452.extra.FROM_URI");
                long timestamp = intent.getLongExtra(
                        "com.ixlerel.dev14664.app122452.extra.TIMESTAMP", 0L);

                // Timestamp 0 means unknown and always matches. Otherwise only a cancel at least
                // as new as the running download applies: running 1000, cancel 900 is ignored.
                boolean apply = timestamp == 0L || this.timestamp == 0L || timestamp >= this.timestamp;
                // && binds tighter than ||, so a null FROM_URI cancels whatever is running. A
                // non-null one must be non-empty, equal the current download and pass the
                // timestamp check.
                if (fromUri == null || fromUri.length() > 0 && fromUri.equals(this.fromUri) && apply) {

                    // Mark as cancelled, and as reported by the broadcast below, before the worker
                    // can see it
                    cancelSent = true;
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }

                    // Reports the running download's URI, not the one in the cancel intent, which
                    // may be null.
                    sendCancelled(this.fromUri, intent);

                    // Stop service
                    stopSelf();
                }
            }
        }

        // Every intent, including a CANCEL one, is still handed to the superclass and queued for
        // onHandleIntent, which skips a CANCEL, so the service stops once its queue is done.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens
     * on a worker thread that runs independently from other application
     * logic. So, if this code takes a long time, it will hold up other
     * requests to the same FileDownloader, but it will not hold up anything else.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A CANCEL was acted on in onStartCommand and is no download request.
        if ("com.ixlerel.dev14664.app122452.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // A cancel of an earlier download does not apply to this one.
        cancelled = false;
        cancelSent = false;
        // Get required parameters from an intent and start the download process
        fromUri = intent.getStringExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI");
        // These volatile fields are written here on the worker thread and read by onStartCommand
        // on the main thread to match cancel requests.
        timestamp = intent.getLongExtra("com.ixlerel.dev14664.app122452.extra.TIMESTAMP", 0L);
        String toPath = intent.getStringExtra("com.ixlerel.dev14664.app122452.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev14664.app122452.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev14664.app122452.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev14664.app122452.extra.OVERWRITE", true);
        if (fromUri == null || toPath == null) {
            final String reason = this.getString(R.string.error_invalid_parameters);
            sendError(fromUri, reason, intent);
            return;
        }

        final File file = download(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // A download stopped by cancellation is reported only as cancelled, even when a file was
        // returned, and only once: a CANCEL request has reported it already.
        if (cancelled) {
            if (!cancelSent) {
                sendCancelled(fromUri, intent);
            }
            return;
        }

        if (file != null) {
            final String fromUri = this.fromUri;
            final String absolutePath = file.getAbsolutePath();

            // Prepare an intent
            Intent message = new Intent();
            message.setAction("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.DOWNLOADED");
            message.addCategory(Intent.CATEGORY_DEFAULT);

            // Include optional intent parameters specified during creation
            if (intent != null) {
                // Caller extras go in first, so the required extras put below overwrite any keys
                // with the same name.
                message.putExtras(intent.getExtras());
            }

            // Include required intent parameters
            message.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", fromUri);
            message.putExtra("com.ixlerel.dev14664.app122452.extra.TO_PATH", absolutePath);

            // Send an intent to clients
            broadcastManager.sendBroadcast(message);
        }
    }

    /**
     * Downloads the file.
     *
     * @param fromUri                 a file URI
     * @param toPath                  a file path.
     * @param acceptHeader            an Accept header
     * @param unacceptableMimeTypes   a list of unacceptable MIME types
     * @param overwrite               indicates if existing file should be overwritten
     * @param intent                  an optional {@link Intent}
     * @return a {@link File}
     */
    private File download(final String fromUri, final String toPath,
                          final String acceptHeader, final Collection<String> unacceptableMimeTypes,
                          final boolean overwrite, final Intent intent) {
        if (fromUri == null || toPath == null) {
            return null;
        }

         File file = new File(toPath);
        // A directory target gets a file name guessed from the source URL, since no headers or MIME
        // type are given.
        if (file.isDirectory()) {
            String name = URLUtil.guessFileName(fromUri, null, null);
            if (name == null) {
                throw new IllegalArgumentException(this.getString(R.string.unable_to_determine_filename));
            }
            file = new File(file, name);
        }
        // With overwrite off, an existing file is returned untouched, and the caller still
        // broadcasts DOWNLOADED for it.
        if (!overwrite && file.exists()) {
            return file;
        }

        final WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Example-FileDownloader");

        try {
            if (wifiLock != null) {
                // Not reference counted, so a single release below drops the lock however often it
                // was acquired.
                wifiLock.setReferenceCounted(false);
                try {
                    // If acquiring fails, the download goes ahead without the Wi-Fi lock.
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            final String toPathFixed = file.getAbsolutePath();

            // Prepare an intent
            Intent message = new Intent();
            message.setAction("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.DOWNLOADING");
            message.addCategory(Intent.CATEGORY_DEFAULT);

            // Include optional intent parameters specified during creation
            if (intent != null) {
                message.putExtras(intent.getExtras());
            }

            // Include required intent parameters
            message.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", fromUri);
            message.putExtra("com.ixlerel.dev14664.app122452.extra.TO_PATH", toPathFixed);

            // Send an intent to clients
            broadcastManager.sendBroadcast(message);

            // Assigned before the download starts so that onDestroy and a CANCEL request can flag
            // this listener while the transfer runs.
            progressListener = new DownloadProgress(fromUri, new Intent(intent));

            Downloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, progressListener);

            return file;
        } catch (IOException e) {
            e.printStackTrace();

            // The exception message may be null, and it is sent as the error reason unchanged.
            sendError(fromUri, e.getMessage(), intent);
        } finally {
            // isHeld guards the case where acquire threw and the lock was never taken.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        // Null means an error was already broadcast, so onHandleIntent sends nothing more.
        return null;
    }

    final class DownloadProgress implements Downloader.ProgressListener {

        /**
         * An {@link Intent} to include into {@link Intent}.
         */
        private Intent intent;

        /**
         * Indicates if the download is cancelled.
         */
        volatile boolean cancelled;

        /**
         * Download identifier.
         */
        private String fromUri;

        /**
         * Total number of bytes.
         */
        private long totalBytes;

        /**
         * Creates an instance of {@link DownloadProgress}.
         *
         * @param intent  an optional {@link Intent}
         */
        DownloadProgress(final String fromUri, final Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        @Override
        public final int getChunkSize() {
            // Chunk is 5% of the total but at least 2 MB: 100 MB gives 5 MB, 10 MB or an unknown
            // total of 0 gives 2 MB. The double-to-int cast saturates at Integer.MAX_VALUE.
            return Math.max((int)(0.05 * totalBytes), 2 * 1024 * 1024);    // Set at least 2mb size for chunk
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(final long progressBytes) {
            // No PROGRESS broadcast is sent once cancelled.
            if (!cancelled) {
                final String fromUri = this.fromUri;
                final long totalBytes = this.totalBytes;

                // Prepare an intent
                Intent message = new Intent();
                message.setAction("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.PROGRESS");
                message.addCategory(Intent.CATEGORY_DEFAULT);

                // Include optional intent parameters specified during creation
                if (intent != null) {
                    message.putExtras(intent.getExtras());
                }

                // Include required intent parameters
                message.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", fromUri);
                message.putExtra("com.ixlerel.dev14664.app122452.extra.PROGRESS_BYTES", progressBytes);
                message.putExtra("com.ixlerel.dev14664.app122452.extra.TOTAL_BYTES", totalBytes);

                // Send an intent to clients
                broadcastManager.sendBroadcast(message);
            }

            // The cancelled flag is handed back to Downloader on every progress call.
            return cancelled;
        }
    }

    /**
     * Broadcast an intent to indicate that download process is cancelled.
     *
     * @param fromUri a file URI
     * @param intent  an optional {@link Intent}
     */
    private void sendCancelled(final String fromUri, final Intent intent) {
        // Prepare an intent
        Intent message = new Intent();
        message.setAction("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.CANCELLED");
        message.addCategory(Intent.CATEGORY_DEFAULT);

        // Include optional intent parameters specified during creation
        if (intent != null) {
            message.putExtras(intent.getExtras());
        }

        // Include required intent parameters
        message.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", fromUri);
       // Send an intent to clients
        broadcastManager.sendBroadcast(message);
    }

    /**
     * Broadcast an intent to indicate that download process ended with an error.
     *
     * @param fromUri       a file URI
     * @param reason        a reason message
     * @param intent        an optional {@link Intent}
     */
    private void sendError(final String fromUri, final String reason, final Intent intent) {
        // Prepare an intent
        Intent message = new Intent();
        message.setAction("com.ixlerel.dev14664.app122452.FileDownloader.broadcast.ERROR");
        message.addCategory(Intent.CATEGORY_DEFAULT);

        // Include optional intent parameters specified during creation
        if (intent != null) {
            message.putExtras(intent.getExtras());
        }

        // Include required intent parameters
        message.putExtra("com.ixlerel.dev14664.app122452.extra.FROM_URI", fromUri);
        message.putExtra("com.ixlerel.dev14664.app122452.extra.ERROR_MESSAGE", reason);
        // Send an intent to clients
        broadcastManager.sendBroadcast(message);
    }
}
