/*
 * Bound service that listens for in-app broadcasts asking it to download a track as an MP3 into a
 * folder named after the app under public Downloads. onCreate registers two receivers, single and
 * bulk, which share one flow: check write permission, skip tracks already recorded in
 * MediaDatabase, post a progress notification, then start a Downloader whose callbacks update that
 * notification. On completion the track is recorded, scanned and inserted into MediaStore. Either
 * outcome is broadcast back with the item and a success or failed message. onDestroy unregisters
 * both receivers.
 */
package com.lanlevan.musicdownloader.app.service;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import b.a.a.b.a.MediaDatabase;

import c.i.h.NotificationBuilder;
import c.i.h.NotificationManagerCompat;
import c.i.i.ContextCompat;

import com.lanlevan.musicdownloader.app.model.Download;
import com.lanlevan.musicdownloader.app.model.MediaItem;
import com.musicdownload.mp3music.app.R;

import d.e.DownloadError;
import d.e.DownloadListener;
import d.e.PauseCallback;
import d.e.StartOrResumeCallback;
import d.e.p.DownloadRequest;
import d.e.p.Downloader;
import d.f.a.a.c.FileNames;

import java.io.File;

public class DownloadService extends Service {

    public static final int BULKDOWNLOADER_NOTIFICATION_ID = 78063;
    public static final String BROADCAST_START_DOWNLOAD_FILE = "start_download_file_mp3downloader_tubidy_mp3";
    public static final String BROADCAST_START_BULK_DOWNLOAD_FILE = "start_bulk_download_file_mp3downloader_tubidy_mp3";
    /**
     * Action of the result broadcast. Its extras are MEDIA_ITEM and BROADCAST_MESSAGE, and the
     * message holds BROADCAST_MESSAGE_SUCCESS or BROADCAST_MESSAGE_FAILED.
     */
    public static final String BROADCAST_RECEIVE_DOWNLOAD_FILE = "receive_download_file_mp3downloader_tubidy_mp3";
    public static final String BROADCAST_MESSAGE = "message_tubidy_mp3";
    public static final String BROADCAST_MESSAGE_SUCCESS = "success_tubidy_mp3";
    public static final String BROADCAST_MESSAGE_FAILED = "failed_tubidy_mp3";

    /**
     * Extra key for the parcelable MediaItem, used both in incoming start requests and in outgoing
     * result broadcasts.
     */
    public static final String MEDIA_ITEM = "media_item";

    /**
     * builder, notificationManager and currentMediaItem are replaced by every request. Download
     * callbacks keep their own item and builder, so downloads in flight don't mix.
     */
    public NotificationManagerCompat notificationManager;
    public NotificationBuilder builder;
    /**
     * Receives the id that Downloader.start returns for the latest request.
     */
    public MediaItem currentMediaItem;

    /**
     * Returned by onBind so that bound clients can reach this instance through
     * MyBinder.getService.
     */
    public final IBinder mBinder = new MyBinder();

    public BroadcastReceiver startDownloadFile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Without WRITE_EXTERNAL_STORAGE the request is dropped with a toast, and nothing is
            // queued for later.
            if (!checkPermission()) {
                Toast.makeText(context, "Please allow the files permission. Download operation require file permission.", Toast.LENGTH_SHORT).show();
            } else {
                // The sender must put a MediaItem under MEDIA_ITEM. If the extra is missing,
                // mediaItem is null and getTrackUrl throws before the try block below is reached.
                MediaItem mediaItem = intent.getParcelableExtra(MEDIA_ITEM);
                currentMediaItem = mediaItem;
                String url = currentMediaItem.getTrackUrl();
                // Target folder is the public Downloads directory plus the app name, ending in a
                // separator so the file name can be appended directly.
                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + getResources().getString(R.string.app_name) + File.separator;

                // mkdir creates only the last level of the path.
                if (!new File(dirPath).exists()) {
                    new File(dirPath).mkdir();
                }

                // The file name is built from title and artist by FileNames.buildFileName, with
                // ".mp3" added; the bulk receiver uses formatTitleArtist instead.
                String filename = FileNames.buildFileName(mediaItem.getTitle(), mediaItem.getArtist()) + ".mp3";

                // A recorded download for this media id counts as already present, so the request
                // ends with a toast. The check reads only the database, not the disk.
                Download download = MediaDatabase.findDownload(mediaItem.getMediaId());

                if (download == null) {
                    try {
                        // Must run before the next line, because it creates the builder that this
                        // request's callbacks capture.
                        addNotificationProgress(currentMediaItem);
                        // The local copy pins this request's builder, since a later request can
                        // replace the field while this download is still running.
                        NotificationBuilder builder = DownloadService.this.builder;

                        DownloadRequest downloadRequest = new DownloadRequest(url, dirPath, filename);

                        Downloader downloader = new Downloader(downloadRequest);

                        // Start, resume and pause need no handling; only progress and the final
                        // outcome touch the notification.
                        downloader.onStartOrResumeCallback = new StartOrResumeCallback() {
                            @Override
                            public void onStartOrResume() {
                                //do nothing
                            }
                        };

                        downloader.onPauseCallback = new PauseCallback() {
                            @Override
                            public void onPause() {
                                // do nothing
                            }
                        };

                        // Progress values are cast to int for the bar. For example, max 5242880
                        // with progress 2621440 shows the bar half full.
                        downloader.onProgressListener = info -> {
                            if (builder != null) {
                                builder.setProgress((int)info.max, (int)info.progress, false);
                                builder.notification.icon = R.drawable.ic_notification_music;
                                // Reposting under the item's own notification id updates the
                                // existing notification instead of adding another one.
                                // notificationManager is read from the field when each update is
                                // posted.
                                notificationManager.notify(mediaItem.getNotificationId(), builder.build());
                            }
                        };

                        // Listener callbacks use the mediaItem and builder captured from this
                        // request, not the shared fields.
                        int downloadId = downloader.start(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {

                                // The result goes out before the notification and media store work
                                // below.
                                sendBroadcast(mediaItem, BROADCAST_MESSAGE_SUCCESS);
                                builder.setContentText("Download successfull");
                                // Titles longer than 21 characters are cut to their first 20 plus
                                // "..". For example, a 30-character title shows 20 characters and
                                // then "..", while a title of exactly 21 characters stays whole.
                                builder.setContentTitle(mediaItem.getTitle().length() > 21 ? mediaItem.getTitle().substring(0, 20) + ".." : mediaItem.getTitle());
                                builder.notification.icon = R.drawable.ic_notification_music;
                                // Shows a full bar whatever the last progress value was.
                                builder.setProgress(100, 100, false);
                                notificationManager.notify(mediaItem.getNotificationId(), builder.build());

                                // This record is what sends later requests for the same media id
                                // into the "already downloaded" branch.
                                MediaDatabase.recordDownload(DownloadService.this, mediaItem);

                                // Asks the media scanner to index the saved file as audio/mpeg;
                                // the callback only logs the path and the resulting uri.
                                MediaScannerConnection.scanFile(context, new String[]{mediaItem.getDownload(context).getFilePath()}, new String[]{"audio/mpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });

                                // Also inserts a row into the external audio table directly.
                                // DATE_ADDED is in seconds, so 1234567000 ms is stored as 1234567.
                                ContentValues values = new ContentValues();

                                values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                                values.put(MediaStore.MediaColumns.DATA, mediaItem.getDownload(context).getFilePath());
                                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
                                values.put(MediaStore.Audio.AudioColumns.TITLE, mediaItem.getTitle());
                                values.put(MediaStore.Audio.AudioColumns.ARTIST, mediaItem.getArtist());

                                // A failed insert is swallowed, and the file and the download
                                // record stay in place.
                                try {
                                    getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                                } catch (Exception ex) {
                                    //do nothing
                                }

                            }

                            @Override
                            public void onError(DownloadError error) {
                                // Failure is broadcast and shown under the same notification id.
                                // Nothing is recorded, so a later request for this item can try
                                // again.
                                sendBroadcast(mediaItem, BROADCAST_MESSAGE_FAILED);

                                // setProgress is not called here, so the bar keeps its last value.
                                builder.setContentText("Download failed. Try again please.");
                                builder.setContentTitle(mediaItem.getTitle().length() > 21 ? mediaItem.getTitle().substring(0, 20) + ".." : mediaItem.getTitle());
                                builder.notification.icon = R.drawable.ic_notification_music;

                                notificationManager.notify(mediaItem.getNotificationId(), builder.build());
                            }
                        });

                        // onReceive has not returned yet, so currentMediaItem is still this
                        // request's item and the id lands on it.
                        currentMediaItem.setDownloadId(downloadId);

                    } catch (Exception e) {
                        // Any exception while setting up or starting the download ends in this
                        // toast, and no result broadcast is sent.
                        Toast.makeText(DownloadService.this, "Nothing to download. = " + e.getLocalizedMessage() + ".\n Try again later, please!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(DownloadService.this, mediaItem.getTitle() + " - File already downloaded.", Toast.LENGTH_LONG).show();
                }
            }

        }
    };

    /**
     * Same flow as startDownloadFile, but with a different file name scheme and notification.
     */
    public BroadcastReceiver startBulkDownloadFile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!checkPermission()) {
                Toast.makeText(context, "Please allow the files permission. Download operation require file permission.", Toast.LENGTH_SHORT).show();
            } else {
                MediaItem mediaItem = intent.getParcelableExtra(MEDIA_ITEM);
                currentMediaItem = mediaItem;
                String url = currentMediaItem.getTrackUrl();
                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + getResources().getString(R.string.app_name) + File.separator;

                if (!new File(dirPath).exists()) {
                    new File(dirPath).mkdir();
                }

                // The name comes from formatTitleArtist, not from buildFileName as in the single
                // receiver.
                String filename = FileNames.formatTitleArtist(mediaItem.getTitle(), mediaItem.getArtist()) + ".mp3";

                Download download = MediaDatabase.findDownload(mediaItem.getMediaId());

                if (download == null) {
                    try {
                        // Posts the lower-priority "Bulk Downloading" notification; each item
                        // still gets its own notification id, so several bulk items show side by
                        // side.
                        addNotificationProgressBulk(currentMediaItem);
                        // Pins this request's builder, as in the single receiver.
                        NotificationBuilder builder = DownloadService.this.builder;

                        DownloadRequest downloadRequest = new DownloadRequest(url, dirPath, filename);

                        Downloader downloader = new Downloader(downloadRequest);

                        downloader.onStartOrResumeCallback = new StartOrResumeCallback() {
                            @Override
                            public void onStartOrResume() {
                                //do nothing
                            }
                        };

                        downloader.onPauseCallback = new PauseCallback() {
                            @Override
                            public void onPause() {
                                //do nothing
                            }
                        };

                        downloader.onProgressListener = info -> {
                            if (builder != null) {
                                builder.setProgress((int)info.max, (int)info.progress, false);
                                builder.notification.icon = R.drawable.ic_notification_music;
                                notificationManager.notify(mediaItem.getNotificationId(), builder.build());

                            }

                        };

                        int downloadId = downloader.start(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {

                                sendBroadcast(mediaItem, BROADCAST_MESSAGE_SUCCESS);

                                builder.setContentText("Download successfull");
                                builder.setContentTitle(mediaItem.getTitle().length() > 21 ? mediaItem.getTitle().substring(0, 20) + ".." : mediaItem.getTitle());
                                builder.notification.icon = R.drawable.ic_notification_music;
                                builder.setProgress(100, 100, false);
                                notificationManager.notify(mediaItem.getNotificationId(), builder.build());

                                // Both receivers write the same download record, so a track
                                // fetched through one path is refused as a duplicate through the
                                // other.
                                MediaDatabase.recordDownload(DownloadService.this, mediaItem);

                                MediaScannerConnection.scanFile(context, new String[]{mediaItem.getDownload(context).getFilePath()}, new String[]{"audio/mpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });

                                ContentValues values = new ContentValues();

                                values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                                values.put(MediaStore.MediaColumns.DATA, mediaItem.getDownload(context).getFilePath());
                                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
                                values.put(MediaStore.Audio.AudioColumns.TITLE, mediaItem.getTitle());
                                values.put(MediaStore.Audio.AudioColumns.ARTIST, mediaItem.getArtist());

                                try {
                                    getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                                } catch (Exception ex) {
                                    //do nothing
                                }

                            }

                            @Override
                            public void onError(DownloadError error) {
                                sendBroadcast(mediaItem, BROADCAST_MESSAGE_FAILED);

                                builder.setContentText("Download failed. Try again please.");
                                builder.setContentTitle(mediaItem.getTitle().length() > 21 ? mediaItem.getTitle().substring(0, 20) + ".." : mediaItem.getTitle());
                                builder.notification.icon = R.drawable.ic_notification_music;
                                notificationManager.notify(mediaItem.getNotificationId(), builder.build());


                            }
                        });

                        // Still this request's item here, for the same reason as in the single
                        // receiver.
                        currentMediaItem.setDownloadId(downloadId);

                    } catch (Exception e) {
                        Toast.makeText(DownloadService.this, "Nothing to download. = " + e.getLocalizedMessage() + ".\n Try again later, please!", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(DownloadService.this, mediaItem.getTitle() + " - File already downloaded.", Toast.LENGTH_LONG).show();

                }
            }
        }
    };

    /**
     * Creates a fresh builder for this item and posts it under the item's notification id. Later
     * updates of this download reuse that builder.
     */
    private void addNotificationProgress(MediaItem mediaItem) {

        // Posts on the download channel that the Application creates.
        NotificationBuilder notificationBuilder = new NotificationBuilder(DownloadService.this, C.DOWNLOAD_CHANNEL_ID);
        // Single downloads use PRIORITY_DEFAULT and the text "Downloading"; the bulk variant below
        // differs only in these.
        notificationBuilder.notification.icon = R.drawable.ic_notification_music;
        notificationBuilder.setContentText("Downloading");
        notificationBuilder.setContentTitle(mediaItem.getTitle());
        notificationBuilder.priority = Notification.PRIORITY_DEFAULT;

        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        // FLAG_ONLY_ALERT_ONCE keeps the many progress reposts from alerting again, and
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        notificationBuilder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);

        // A one-element pattern holds only the initial delay, so no vibration period follows.
        notificationBuilder.notification.vibrate = new long[]{0};

        // Stored in the field so the calling receiver can copy it into its own local right after
        // this call.
        builder = notificationBuilder;

        // A new manager is made per request, and the download callbacks read this field whenever
        // they post.
        notificationManager = new NotificationManagerCompat(DownloadService.this);
        notificationManager.notify(mediaItem.getNotificationId(), builder.build());

    }

    private void addNotificationProgressBulk(MediaItem mediaItem) {

        NotificationBuilder notificationBuilder = new NotificationBuilder(DownloadService.this, C.DOWNLOAD_CHANNEL_ID);
        notificationBuilder.notification.icon = R.drawable.ic_notification_music;
        // Differs from addNotificationProgress only in this text and in PRIORITY_LOW.
        notificationBuilder.setContentText("Bulk Downloading");
        notificationBuilder.setContentTitle(mediaItem.getTitle());
        // Lower priority than the single-download notification, which uses PRIORITY_DEFAULT.
        notificationBuilder.priority = Notification.PRIORITY_LOW;
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        notificationBuilder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        notificationBuilder.notification.vibrate = new long[]{0};

        builder = notificationBuilder;
        notificationManager = new NotificationManagerCompat(DownloadService.this);
        notificationManager.notify(mediaItem.getNotificationId(), builder.build());

    }

    private void register_startBulkDownloadFile() {
        // A registration error is ignored, so the service keeps running without that receiver.
        try {
            IntentFilter filter = new IntentFilter(BROADCAST_START_BULK_DOWNLOAD_FILE);
            registerLocalReceiver(startBulkDownloadFile, filter);
        } catch (Exception ex) {
            //ignore
        }
    }

    private void register_startDownloadFile() {
        try {
            IntentFilter filter = new IntentFilter(BROADCAST_START_DOWNLOAD_FILE);
            registerLocalReceiver(startDownloadFile, filter);
        } catch (Exception ex) {
            //ignore
        }
    }

    /**
     * Below API 33, which has no not-exported flag, only senders holding the app's own signature
     * permission reach the receiver.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Neither branch passes a handler, so onReceive runs on the main thread and the two
        // receivers never run at the same time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void sendBroadcast(MediaItem mediaItem, String message) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_RECEIVE_DOWNLOAD_FILE);
        intent.putExtra(MEDIA_ITEM, mediaItem);
        intent.putExtra(BROADCAST_MESSAGE, message);
        // Resolves to Context.sendBroadcast(Intent), since the argument is an Intent.
        sendBroadcast(intent);
    }

    /**
     * Both receivers call this first and stop with a toast when it returns false.
     */
    public boolean checkPermission() {
        return ContextCompat.checkSelfPermission(DownloadService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start intents carry no work; downloads arrive only through the broadcasts. A killed
        // started instance is not recreated until something starts or binds it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The receivers exist only while the service is alive, so a start broadcast sent before
        // creation or after destruction is lost.
        register_startDownloadFile();
        register_startBulkDownloadFile();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Each unregister has its own try, so a failure on the first still lets the second
            // run.
            unregisterReceiver(startDownloadFile);
        } catch (Exception ex) {
            //ignore
        }
        try {
            unregisterReceiver(startBulkDownloadFile);
        } catch (Exception ex) {
            //ignore
        }

    }

    /**
     * getService hands back this very instance, so the cast only works for clients in the same
     * process.
     */
    public class MyBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

}
