/*
 * Serves TRACK from a local HttpServer and drives DownloadService only through broadcasts, reading
 * the results from Robolectric's shadows. Each test sends its start intents, idles the main
 * looper, and polls for BROADCAST_RECEIVE_DOWNLOAD_FILE results. It then checks the files on disk,
 * the notifications, the MediaDatabase rows and the media scanner. The requests counter shows
 * whether the service made any HTTP request at all.
 */
package com.lanlevan.musicdownloader.app.service;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.lanlevan.musicdownloader.app.service.DownloadService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import b.a.a.b.a.MediaDatabase;

import com.lanlevan.musicdownloader.app.model.MediaItem;
import com.sun.net.httpserver.HttpServer;

import d.f.a.a.c.FileNames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * 50000 bytes filled with i cut to a byte, a pattern that repeats every 256 bytes, so
     * comparing contents catches bytes that are missing or out of order.
     */
    private static final byte[] TRACK = new byte[50000];

    /**
     * Atomic because the server handles requests on its own threads while the test reads the count
     * on the test thread.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private Application app;
    private NotificationManager notifications;
    private ServiceController<DownloadService> controller;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < TRACK.length; i++) TRACK[i] = (byte) i;
        // Port 0 lets the system choose a free port; item() reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().endsWith(".mp3");
            // Only paths ending in .mp3 get 200 with a Content-Length of TRACK.length; any other
            // path gets 404, where -1 means no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? TRACK.length : -1);
            if (found) exchange.getResponseBody().write(TRACK);
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // Granted by default; one test later denies it to check the refusal.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Created but not bound; most tests reach the service only through broadcasts.
        controller = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for exchanges that are still open.
        server.stop(0);
    }

    private MediaItem item(String mediaId, String title, String path) {
        // Here the media id is separate from the URL, so the same path can be given under
        // different ids.
        return new MediaItem(mediaId, title, "Artist", "http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /** Sends all requests before any of them is handled, so their downloads overlap. */
    private void start(String action, MediaItem... items) {
        // Every intent is queued before the single idle, so the service receives them all before
        // any download finishes.
        for (MediaItem item : items) app.sendBroadcast(new Intent(action).putExtra(MEDIA_ITEM, item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until count download results are broadcast. */
    private List<Intent> awaitResults(int count) throws InterruptedException {
        // Gives up after 10000 ms, idling the looper every 10 ms so that results posted from
        // download threads are broadcast.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> results = shadowOf(app).getBroadcastIntents().stream()
                    .filter(intent -> BROADCAST_RECEIVE_DOWNLOAD_FILE.equals(intent.getAction()))
                    .collect(Collectors.toList());
            if (results.size() >= count) return results;
        }
        throw new AssertionError("no download result");
    }

    private Notification notification(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void singleDownloadSavesRecordsAndAnnouncesTheTrack() throws Exception {
        MediaItem item = item("one", "Sugar: Live", "/sugar.mp3");
        // The second path has no .mp3 suffix, so it gets 404; both results are awaited and the
        // successful one is picked out.
        start(BROADCAST_START_DOWNLOAD_FILE, item, item("two", "Gone", "/gone"));

        Intent result = awaitResults(2).stream()
                .filter(intent -> BROADCAST_MESSAGE_SUCCESS.equals(intent.getStringExtra(BROADCAST_MESSAGE)))
                .findFirst().get();
        assertEquals("one", ((MediaItem) result.getParcelableExtra(MEDIA_ITEM)).getMediaId());
        String path = item.getDownload(app).getFilePath();
        // "Sugar: Live" becomes "Sugar_ Live - Artist.mp3" inside the app_name folder under
        // Download.
        assertTrue(path, path.endsWith("/Download/Music Downloader/Sugar_ Live - Artist.mp3"));
        assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
        Notification notification = notification(item.getNotificationId());
        assertEquals("Download successfull", shadowOf(notification).getContentText());
        assertEquals(C.DOWNLOAD_CHANNEL_ID, notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel(C.DOWNLOAD_CHANNEL_ID));
        assertEquals(path, MediaDatabase.findDownload("one").getFilePath());
        // A failed download leaves no row.
        assertNull(MediaDatabase.findDownload("two"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        // The first MediaStore insert carries the saved path in the DATA column.
        assertEquals(path, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void singleDownloadRefusesRecordedTracksAndReportsFailures() throws Exception {
        MediaItem recorded = item("one", "Sugar", "/sugar.mp3");
        MediaDatabase.recordDownload(app, recorded);
        start(BROADCAST_START_DOWNLOAD_FILE, recorded);
        assertEquals("Sugar - File already downloaded.", ShadowToast.getTextOfLatestToast());
        // The recorded track is refused before any HTTP request is made.
        assertEquals(0, requests.get());

        MediaItem missing = item("two", "Gone", "/gone");
        start(BROADCAST_START_DOWNLOAD_FILE, missing);
        // The 404 for /gone comes back as a failed result.
        assertEquals(BROADCAST_MESSAGE_FAILED, awaitResults(1).get(0).getStringExtra(BROADCAST_MESSAGE));
        assertEquals("Download failed. Try again please.", shadowOf(notification(missing.getNotificationId())).getContentText());
        assertNull(MediaDatabase.findDownload("two"));

        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        start(BROADCAST_START_DOWNLOAD_FILE, item("three", "Other", "/other.mp3"));
        assertEquals("Please allow the files permission. Download operation require file permission.", ShadowToast.getTextOfLatestToast());
        // The count is still 1, from the /gone request, so the denied request made none.
        assertEquals(1, requests.get());
    }

    @Test
    public void bulkDownloadsInFlightTogetherEachFinishAsTheirOwn() throws Exception {
        MediaItem first = item("a", "First", "/first.mp3");
        MediaItem second = item("b", "Second", "/second.mp3");
        // Robolectric's MediaStore, which refuses the file path as under scoped storage.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        start(BROADCAST_START_BULK_DOWNLOAD_FILE, first, second);

        // Compared as a set, because overlapping downloads can finish in either order.
        Set<String> finished = awaitResults(2).stream()
                .map(intent -> ((MediaItem) intent.getParcelableExtra(MEDIA_ITEM)).getMediaId())
                .collect(Collectors.toSet());
        assertEquals(Set.of("a", "b"), finished);
        for (MediaItem item : List.of(first, second)) {
            File folder = new File(item.getDownload(app).getFilePath()).getParentFile();
            // Bulk files use formatTitleArtist without replacement, for example "First -
            // Artist.mp3", in the same folder a single download uses.
            File file = new File(folder, FileNames.formatTitleArtist(item.getTitle(), item.getArtist()) + ".mp3");
            assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
            assertNotNull(MediaDatabase.findDownload(item.getMediaId()));
            Notification notification = notification(item.getNotificationId());
            assertEquals(item.getTitle(), shadowOf(notification).getContentTitle());
            assertEquals("Download successfull", shadowOf(notification).getContentText());
            assertEquals(Notification.PRIORITY_LOW, notification.priority);
        }
    }

    @Test
    public void boundServiceHandlesDownloadsUntilDestroyed() {
        DownloadService service = controller.get();
        assertSame(service, ((DownloadService.MyBinder) service.onBind(new Intent(app, DownloadService.class))).getService());
        // START_NOT_STICKY means the system does not recreate the service after it is killed.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));

        controller.destroy();
        MediaItem item = item("one", "Sugar", "/sugar.mp3");
        start(BROADCAST_START_DOWNLOAD_FILE, item);
        assertNull(notification(item.getNotificationId()));
        // After destroy, the broadcast leads to no notification and no HTTP request.
        assertEquals(0, requests.get());
    }
}
