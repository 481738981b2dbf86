/*
 * Exercises two storage paths: PlayerTimeDBController's played-time table, keyed by type and file
 * name, and the last-record helpers ZDBUtil and DBUtil, which read and write through content
 * providers. The provider test registers LastRecordProvider under its authorities before any
 * helper call, because the helpers reach their tables only through the content resolver.
 */
package com.garsavel.newyouer.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.garsavel.newyouer.video.util.DBUtil;
import com.garsavel.newyouer.video.util.LastRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import standin.LastRecordProvider;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void playedTimeIsStoredOncePerVideoAndReadBack() {
        PlayerTimeDBController db = new PlayerTimeDBController(app);
        HashMap<String, String> map = new HashMap<>();
        map.put("typeStr", "儿歌");
        map.put("fileName", "小星星.mp4");
        map.put("played_time", "30");
        db.refreshPlayedTime(map);
        map.put("played_time", "95");
        // A second refresh for the same type and file name overwrites the first value instead of
        // adding a row, as the count of 1 below shows.
        db.refreshPlayedTime(map);

        assertEquals("95", new PlayerTimeDBController(app).queryPlayedTime("儿歌", "小星星.mp4"));
        assertEquals("95", db.queryPlayedTime(map));
        assertEquals(1, db.queryCount());
        // The query list returns the played time under the key duration.
        assertEquals("95", db.query().get(0).get("duration"));
        // The same file under another type has no row, so the key is the pair and not the file
        // name alone.
        assertNull(db.queryPlayedTime("故事", "小星星.mp4"));
        db.del("小星星.mp4");
        assertEquals(0, db.queryCount());
    }

    @Test
    public void lastRecordIsWrittenAndReadThroughTheProviders() {
        // Each authority is registered so the URIs of both helpers resolve to the provider.
        for (String authority : LastRecordProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(LastRecordProvider.class, authority);
        }
        ZDBUtil.updateLastMSKTRecord("名师课堂", null, "第一单元", 2, "StartArgs:1|title:古诗", null);
        // A null unit and an index of -1 leave the stored unit and index as they were, while the
        // path is replaced.
        ZDBUtil.updateLastMSKTRecord("名师课堂", null, null, -1, "StartArgs:1|title:童谣", null);
        LastRecordJDF last = ZDBUtil.getLastRecord("名师课堂");
        assertEquals("StartArgs:1|title:童谣", last.path);
        assertEquals("第一单元", last.unit);
        assertEquals(2, last.unit_index);
        try (Cursor c = app.getContentResolver().query(ZDBUtil.LAST_RECORDR_URI, null, null, null, null)) {
            // One row per record type: the second update changed the existing row.
            assertEquals(1, c.getCount());
        }
        ZDBUtil.clearLastRecord("名师课堂");
        // After clearing, a record object still comes back, but its path is null.
        assertNull(ZDBUtil.getLastRecord("名师课堂").path);

        byte[] image = {1, 2, 3};
        DBUtil.updateLastYESPTRecord("儿歌", "儿歌/童谣", 0, null, image);
        // Same type again: the unit is replaced and there is still one row, holding the image as a
        // blob.
        DBUtil.updateLastYESPTRecord("儿歌", "儿歌/古诗", 0, null, image);
        LastRecord yes = DBUtil.getLastRecord("儿歌");
        assertEquals("儿歌/古诗", yes.unit);
        assertEquals("儿歌", yes.type);
        try (Cursor c = app.getContentResolver().query(DBUtil.LAST_RECORDR_URI, new String[]{DBUtil.IMAGE}, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertArrayEquals(image, c.getBlob(0));
        }
    }
}
