package d.e;

/**
 * Stand-in for the file downloader library: called when a download starts.
 */
public interface StartOrResumeCallback {
    void onStartOrResume();
}
