/*
 * Each start runs fetch on a new thread; a non-2xx status or I/O failure deletes the partial file
 * and posts onError.
 */
package d.e.p;

import android.os.Handler;
import android.os.Looper;

import d.e.DownloadError;
import d.e.DownloadListener;
import d.e.OnProgressListener;
import d.e.PauseCallback;
import d.e.StartOrResumeCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the file downloader library: fetches the request's URL over HTTP on a background
 * thread into dirPath/fileName and calls back on the main thread.
 */
public class Downloader {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public StartOrResumeCallback onStartOrResumeCallback;
    /**
     * Never called here: this stub cannot pause, unlike the library, which calls it when a
     * download pauses.
     */
    public PauseCallback onPauseCallback;
    public OnProgressListener onProgressListener;

    private final DownloadRequest request;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Downloader(DownloadRequest request) {
        this.request = request;
    }

    /** Starts the download and returns its id. */
    public int start(DownloadListener listener) {
        new Thread(() -> fetch(listener)).start();
        return NEXT_ID.getAndIncrement();
    }

    private void fetch(DownloadListener listener) {
        File file = new File(request.dirPath, request.fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            long max = connection.getContentLengthLong();
            main.post(() -> onStartOrResumeCallback.onStartOrResume());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long received = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    OnProgressListener.Progress progress = new OnProgressListener.Progress(max, received += n);
                    main.post(() -> onProgressListener.onProgress(progress));
                }
            }
            main.post(listener::onDownloadComplete);
        } catch (IOException e) {
            file.delete();
            main.post(() -> listener.onError(new DownloadError()));
        }
    }
}
