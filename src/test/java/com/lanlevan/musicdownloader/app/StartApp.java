/*
 * Runs the whole app flow under Robolectric and prints what a user would see. It parses the tracks
 * property and broadcasts one start request per track. A request that shows no toast is counted as
 * awaiting a result. It then polls the main looper until that many result broadcasts arrive, and
 * prints each file and notification. Finally it runs the favorite and close actions on the first
 * item and prints the media descriptions and the cache setup.
 */
package com.lanlevan.musicdownloader.app;

import static com.lanlevan.musicdownloader.app.service.DownloadService.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompat;

import c.i.h.NotificationAction;

import com.google.android.exoplayer2.Player;
import com.lanlevan.musicdownloader.app.model.MediaItem;
import com.lanlevan.musicdownloader.app.service.CustomActionNotification;
import com.lanlevan.musicdownloader.app.service.DownloadService;
import com.lanlevan.musicdownloader.app.service.DownloadUtil;
import com.lanlevan.musicdownloader.app.service.Samples;

import d.f.a.a.c.FileNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's start, with Robolectric as the Android host: grants the storage permission as the user
 * would, binds DownloadService and downloads the tracks of -Dtracks="title|artist|url;..." (a bulk
 * download with -Dbulk=true), then does what the player's notification manager would over the
 * same items. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * How many toasts have been printed so far, so printToast reports only new ones.
     */
    private int toasts;

    private void printToast() {
        // Only the newest toast's text is printed, so if several toasts appear between two calls,
        // only the last one shows.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void start() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Swaps the created instance for the one the binder returns, as a bound client would get
        // it.
        service = ((DownloadService.MyBinder) service.onBind(new Intent(app, DownloadService.class))).getService();
        boolean bulk = Boolean.getBoolean("bulk");

        ArrayList<MediaItem> items = new ArrayList<>();
        int awaited = 0;
        // With no property set, "" splits into one empty track, which has one part and so throws
        // the usage message.
        for (String track : System.getProperty("tracks", "").split(";")) {
            String[] parts = track.split("\\|");
            if (parts.length != 3) throw new IllegalArgumentException("Give -Dtracks=\"title|artist|url;...\"");
            // The URL serves as the media id too, so two tracks with the same URL share one
            // database row and one notification id.
            MediaItem item = new MediaItem(parts[2], parts[0], parts[1], parts[2]);
            items.add(item);
            System.out.println("request: " + item.getTitle() + " - " + item.getArtist());
            service.sendBroadcast(new Intent(bulk ? BROADCAST_START_BULK_DOWNLOAD_FILE : BROADCAST_START_DOWNLOAD_FILE).putExtra(MEDIA_ITEM, item));
            // Delivers the broadcast to receivers on the main looper, and runs anything they post
            // there, before the toast count is checked.
            shadowOf(Looper.getMainLooper()).idle();
            int before = toasts;
            printToast();
            // A toast right after a request is taken to mean it was refused, for example because
            // the file was already downloaded or the permission is missing, so no result is
            // awaited for it.
            if (toasts == before) awaited++;
        }

        List<Intent> results = new ArrayList<>();
        // Polls every 20 ms until the awaited number of results has arrived or 600000 ms (ten
        // minutes) have passed; each pass idles the looper so work posted from download threads
        // reaches the main thread.
        for (long end = System.currentTimeMillis() + 600000; results.size() < awaited && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The shadow keeps every broadcast sent so far, so the filtered list is rebuilt on
            // each pass rather than added to.
            results = shadowOf(app).getBroadcastIntents().stream().filter(intent -> BROADCAST_RECEIVE_DOWNLOAD_FILE.equals(intent.getAction())).toList();
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (Intent result : results) {
            MediaItem item = result.getParcelableExtra(MEDIA_ITEM);
            File file = new File(item.getDownload(app).getFilePath());
            // A bulk download names the file with formatTitleArtist, without the character
            // replacement. So "Sugar: Live" is saved as "Sugar: Live - Artist.mp3" beside the path
            // a single download would use.
            if (bulk) file = new File(file.getParent(), FileNames.formatTitleArtist(item.getTitle(), item.getArtist()) + ".mp3");
            // The lookup uses the same media-id hash the service posted under.
            Notification notification = shadowOf(notifications).getNotification(item.getNotificationId());
            System.out.println(item.getTitle() + ": " + result.getStringExtra(BROADCAST_MESSAGE) + ", " + file + " (" + file.length() + " bytes)");
            System.out.println("  notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText());
        }
        printToast();

        CustomActionNotification actions = new CustomActionNotification(app, items);
        // The player's one method returns 0, so the actions below act on items.get(0), the title
        // that is printed.
        Player player = () -> 0;
        Map<String, NotificationAction> buttons = actions.createCustomActions(app);
        for (String name : actions.getCustomActions(player)) {
            System.out.println("player action: " + buttons.get(name).title);
        }
        // Tapping favorite twice adds the first item and then removes it, leaving the favorites as
        // they were before close is tapped.
        for (String name : List.of(CustomActionNotification.STATIC_ACTION_FAVORITE, CustomActionNotification.STATIC_ACTION_FAVORITE, CustomActionNotification.STATIC_ACTION_CLOSE)) {
            System.out.println("tap " + name + " on " + items.get(0).getTitle());
            actions.onCustomAction(player, name, new Intent(name));
            printToast();
        }
        // The last broadcast is the one the close action sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        System.out.println("  broadcast: " + sent.get(sent.size() - 1).getAction());

        for (MediaItem item : items) {
            MediaDescriptionCompat description = Samples.getMediaDescriptionFromMediaItem(app, item);
            System.out.println("media description: " + description.getMediaId() + " / " + description.getTitle() + " / " + description.getDescription()
                    + " / icon " + description.getIconBitmap().getWidth() + "x" + description.getIconBitmap().getHeight());
        }
        // Creates the cache, and with it the downloads folder under the external files directory
        // whose path is printed next.
        DownloadUtil.getCache(app);
        System.out.println("media cache: " + new File(app.getExternalFilesDir(null), "downloads") + ", user agent " + DownloadUtil.getDownloadManager(app).upstreamFactory.userAgent);
    }
}
