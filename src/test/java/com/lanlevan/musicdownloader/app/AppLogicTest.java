/*
 * Checks the two track-name formats and that download and favorite rows can be read back after
 * MediaDatabase is opened again.
 */
package com.lanlevan.musicdownloader.app;

import static org.junit.Assert.*;

import android.app.Application;

import b.a.a.b.a.MediaDatabase;

import com.lanlevan.musicdownloader.app.model.MediaItem;

import d.f.a.a.c.FileNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLogicTest {

    @Test
    public void fileNamesShowTitleArtistAndReplaceWhatAFileNameCantHold() {
        assertEquals("AC/DC: Live? - Band", FileNames.formatTitleArtist("AC/DC: Live?", "Band"));
        // Each of '/', ':', '?', '<', '|' and '>' becomes '_', while spaces and the " - "
        // separator stay as they are.
        assertEquals("AC_DC_ Live_ _a_b_ - Band", FileNames.buildFileName("AC/DC: Live? <a|b>", "Band"));
    }

    @Test
    public void downloadsAndFavoritesLastWhenTheDatabaseIsOpenedAnew() {
        Application app = RuntimeEnvironment.getApplication();
        MediaItem item = new MediaItem("a", "First", "Artist", "http://127.0.0.1/a.mp3");
        MediaDatabase.recordDownload(app, item);
        // Toggling an id that is absent inserts it, so "a" is now a favorite.
        MediaDatabase.toggleFavorite(item);

        // The helper is closed and replaced, so the asserts that follow read the rows back through
        // a new helper.
        MediaDatabase.open(app);
        assertEquals(item.getDownload(app).getFilePath(), MediaDatabase.findDownload("a").getFilePath());
        assertNotNull(MediaDatabase.findFavorite("a"));
        // An id that was never recorded gives null.
        assertNull(MediaDatabase.findDownload("b"));
    }
}
