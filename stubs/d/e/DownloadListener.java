package d.e;

/**
 * Stand-in for the file downloader library: the end of a download.
 */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(DownloadError error);
}
