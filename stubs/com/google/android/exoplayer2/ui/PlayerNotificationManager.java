package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.content.Intent;

import c.i.h.NotificationAction;

import com.google.android.exoplayer2.Player;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the player library (2.8 API): the player notification manager's hook for custom
 * actions.
 */
public class PlayerNotificationManager {

    public interface CustomActionReceiver {
        Map<String, NotificationAction> createCustomActions(Context context);

        List<String> getCustomActions(Player player);

        void onCustomAction(Player player, String action, Intent intent);
    }
}
