package d.e;

/**
 * Stand-in for the file downloader library: told of the bytes received as they arrive.
 */
public interface OnProgressListener {

    void onProgress(Progress progress);

    class Progress {
        /** Bytes expected (-1 when the server gives no length) and bytes received. */
        public final long max, progress;

        public Progress(long max, long progress) {
            this.max = max;
            this.progress = progress;
        }
    }
}
