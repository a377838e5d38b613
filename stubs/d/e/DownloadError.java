package d.e;

/**
 * Stand-in for the file downloader library: a failed download (no connection, or a status other
 * than 2xx).
 */
public class DownloadError {
}
