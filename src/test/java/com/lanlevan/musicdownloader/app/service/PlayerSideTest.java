/*
 * Checks the player side: the favorite and close buttons and their handling, the media
 * descriptions built from samples and items, and the single cache and DownloadManager that
 * DownloadUtil keeps per process.
 */
package com.lanlevan.musicdownloader.app.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import b.a.a.b.a.MediaDatabase;

import c.i.h.NotificationAction;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.lanlevan.musicdownloader.app.model.MediaItem;
import com.musicdownload.mp3music.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerSideTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void assertBroadcasts(String action, NotificationAction button) {
        // Each button must be a broadcast PendingIntent whose action is the button's name and
        // whose package is this app, so only this app's receivers get it.
        ShadowPendingIntent intent = shadowOf(button.actionIntent);
        assertTrue(intent.isBroadcast());
        assertEquals(action, intent.getSavedIntent().getAction());
        assertEquals(app.getPackageName(), intent.getSavedIntent().getPackage());
    }

    @Test
    public void notificationActionsToggleFavoriteOfCurrentItemAndClose() {
        ArrayList<MediaItem> items = new ArrayList<>(List.of(
                new MediaItem("a", "First", "Artist", "http://127.0.0.1/a.mp3"),
                new MediaItem("b", "Second", "Artist", "http://127.0.0.1/b.mp3")));
        CustomActionNotification receiver = new CustomActionNotification(app, items);
        // The player's one method returns 1, so items.get(1), "Second", is the item the actions
        // work on.
        Player player = () -> 1;

        Map<String, NotificationAction> actions = receiver.createCustomActions(app);
        // The player gets the buttons in this order: Favorite, then Close.
        assertEquals(List.of("Favorite", "Close"), receiver.getCustomActions(player));
        assertEquals(R.drawable.ic_favorite_black_24dp, actions.get("Favorite").icon);
        assertEquals("Favorite", actions.get("Favorite").title);
        assertBroadcasts("Favorite", actions.get("Favorite"));
        assertEquals(R.drawable.ic_close_black_24dp, actions.get("Close").icon);
        assertBroadcasts("Close", actions.get("Close"));

        // The first tap adds "b" only; "a" is never touched.
        receiver.onCustomAction(player, "Favorite", new Intent("Favorite"));
        assertEquals("Second added to Favorites", ShadowToast.getTextOfLatestToast());
        assertNotNull(MediaDatabase.findFavorite("b"));
        assertNull(MediaDatabase.findFavorite("a"));
        receiver.onCustomAction(player, "Favorite", new Intent("Favorite"));
        assertEquals("Second removed from Favorites", ShadowToast.getTextOfLatestToast());
        assertNull(MediaDatabase.findFavorite("b"));

        receiver.onCustomAction(player, "Close", new Intent("Close"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Close sends this action string as its last broadcast.
        assertEquals("stop_music_player_service_mp3downloader_tubidy_mp3", sent.get(sent.size() - 1).getAction());
    }

    private void assertDescription(MediaDescriptionCompat description, String mediaId, String title, String text) {
        assertEquals(mediaId, description.getMediaId());
        assertEquals(title, description.getTitle());
        assertEquals(text, description.getDescription());
        Bitmap icon = description.getIconBitmap();
        // sameAs compares size, config and pixels, so the icon only has to look like the default
        // bitmap, not be the same object.
        assertTrue(icon.sameAs(Samples.getDefaultBitmap(app)));
        // The extras must hold the very same bitmap object under both the album art key and the
        // display icon key.
        assertSame(icon, description.getExtras().getParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));
        assertSame(icon, description.getExtras().getParcelable(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON));
    }

    @Test
    public void mediaDescriptionsShowTitleArtistAndTheMusicIcon() {
        // For a sample, the id, the title and "title - artist" as the description are expected.
        assertDescription(Samples.getMediaDescription(app, Samples.SAMPLES[0]), "the-lxst-sugar", "Sugar", "Sugar - The Lxst");
        MediaItem item = new MediaItem("a", "First", "Artist", "http://127.0.0.1/a.mp3");
        // An item's description reads "First - Artist", built the way formatTitleArtist builds it.
        assertDescription(Samples.getMediaDescriptionFromMediaItem(app, item), "a", "First", "First - Artist");
    }

    @Test
    public void oneCacheAndOneDownloadManagerPerProcess() {
        Cache cache = DownloadUtil.getCache(app);
        assertSame(cache, DownloadUtil.getCache(app));
        // Getting the cache creates the downloads folder under the external files directory.
        assertTrue(new File(app.getExternalFilesDir(null), "downloads").isDirectory());
        DownloadManager manager = DownloadUtil.getDownloadManager(app);
        assertSame(manager, DownloadUtil.getDownloadManager(app));
        // The manager must be built on the same cache that getCache returns.
        assertSame(cache, manager.cache);
    }
}
