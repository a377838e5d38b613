/*
 * Supplies ExoPlayer's notification manager with two extra buttons, favorite and close, and
 * handles taps on them. createCustomActions builds a broadcast PendingIntent and a
 * NotificationAction for each button, getCustomActions names which ones to show, and
 * onCustomAction either broadcasts a stop request or toggles the current track's favorite state.
 * The mediaItems list must line up with the player's window indexes, because the current window
 * index is what picks the item to toggle.
 */
package com.lanlevan.musicdownloader.app.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import b.a.a.b.a.MediaDatabase;

import c.i.h.NotificationAction;

import com.lanlevan.musicdownloader.app.model.Favorite;
import com.lanlevan.musicdownloader.app.model.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.musicdownload.mp3music.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomActionNotification implements PlayerNotificationManager.CustomActionReceiver {

    public final static String STATIC_ACTION_FAVORITE = "Favorite";
    public final static String STATIC_ACTION_CLOSE = "Close";
    public final static String CONSTANTS_ACTION = "constant_action";

    public final static int STATIC_ACTION_FAVORITE_REQUEST_CODE = 53190;
    public final static int STATIC_ACTION_CLOSE_REQUEST_CODE = 54478;

    public NotificationAction favorite, close;
    public ArrayList<MediaItem> mediaItems = new ArrayList<>();
    public Context context;

    public CustomActionNotification(Context context, ArrayList<MediaItem> mediaItems) {
        this.context = context;
        this.mediaItems = mediaItems;
    }

    @Override
    public Map<String, NotificationAction> createCustomActions(Context context) {
        // Replaces the constructor's context, so the broadcasts and toasts in onCustomAction use
        // the one the notification manager passes here. Each intent is limited to this app's
        // package, and FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request
        // code before the new one is made.
        this.context = context;
        //favorite
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                STATIC_ACTION_FAVORITE_REQUEST_CODE,
                new Intent(STATIC_ACTION_FAVORITE).setPackage(context.getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);

        favorite = new NotificationAction(
                R.drawable.ic_favorite_black_24dp,
                STATIC_ACTION_FAVORITE,
                pendingIntent);

        //close
        pendingIntent = PendingIntent.getBroadcast(
                context,
                STATIC_ACTION_CLOSE_REQUEST_CODE,
                new Intent(STATIC_ACTION_CLOSE).setPackage(context.getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);

        close = new NotificationAction(
                R.drawable.ic_close_black_24dp,
                STATIC_ACTION_CLOSE,
                pendingIntent);

        // Keys must be the same strings that getCustomActions returns, since the manager looks
        // each action up by that name.
        Map<String, NotificationAction> map = new HashMap<>();
        map.put(STATIC_ACTION_FAVORITE, favorite);
        map.put(STATIC_ACTION_CLOSE, close);

        return map;
    }

    @Override
    public List<String> getCustomActions(Player player) {
        List<String> list = new ArrayList<>();
        // List order sets the button order: favorite first, then close.
        list.add(STATIC_ACTION_FAVORITE);
        list.add(STATIC_ACTION_CLOSE);

        return list;
    }

    @Override
    public void onCustomAction(Player player, String action, Intent intent) {
        // equalsIgnoreCase also matches the action name in any letter case, for example "close".
        if (action.equalsIgnoreCase(STATIC_ACTION_CLOSE)) {
            // Playback is not stopped here; a stop is requested by broadcast from whatever
            // receiver listens for this action.
            intent = new Intent("stop_music_player_service_mp3downloader_tubidy_mp3");
            context.sendBroadcast(intent);

        } else if (action.equalsIgnoreCase(STATIC_ACTION_FAVORITE)) {
            // The player's current window index picks the item, so a list shorter than the
            // playlist throws here, for example index 3 in a three-item list.
            MediaItem mediaItem = mediaItems.get(player.getCurrentWindowIndex());
            // The lookup runs before the toggle so the toast can tell the two outcomes apart: a
            // found favorite means the toggle removed it, and null means it added it.
            Favorite favorite = MediaDatabase.findFavorite(mediaItem.getMediaId());
            MediaDatabase.toggleFavorite(mediaItems.get(player.getCurrentWindowIndex()));

            if (favorite != null) {
                Toast.makeText(context, mediaItem.getTitle() + " removed from Favorites", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, mediaItem.getTitle() + " added to Favorites", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
