package d.e.p;

/**
 * Stand-in for the file downloader library: what to fetch and where to write it.
 */
public class DownloadRequest {

    final String url, dirPath, fileName;

    public DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }
}
