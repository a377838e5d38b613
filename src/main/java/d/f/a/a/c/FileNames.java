package d.f.a.a.c;

/**
 * Display names and file names of tracks.
 */
public final class FileNames {

    public static String formatTitleArtist(String title, String artist) {
        return title + " - " + artist;
    }

    /**
     * formatTitleArtist with each character that a file name can't hold replaced by '_'.
     */
    public static String buildFileName(String title, String artist) {
        return formatTitleArtist(title, artist).replaceAll("[/\\\\:*?\"<>|]", "_");
    }
}
