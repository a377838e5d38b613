package d.e;

/**
 * Stand-in for the file downloader library: called when a download pauses.
 */
public interface PauseCallback {
    void onPause();
}
