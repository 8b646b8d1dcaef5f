/*
 * Exercises the micro-film database manager through its singleton, which is reset before each test
 * so every test gets a new instance on the Robolectric application. The first test stores local
 * and server films for user "7" and checks counts, paging, newest-first order and deletion. The
 * second stores recorded music paths per user and checks that only files present on disk are
 * listed.
 */
package cn.com.norvivel.oneyear.db.database;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.norvivel.oneyear.entity.MicroFilm;

@RunWith(RobolectricTestRunner.class)
public class MicroFilmDatabaseManagerTest {

    private MicroFilmDatabaseManager manager;

    @Before
    public void setUp() throws Exception {
        // Clearing the private static INSTANCE by reflection makes getInstance build a new
        // manager. Without it, a manager from an earlier test could be handed back.
        Field f = MicroFilmDatabaseManager.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
        manager = MicroFilmDatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets createTime and updateTime both to updateTime. The description ends in that time, so
     * rows can be told apart in the assertions.
     */
    static MicroFilm film(String userId, int videoId, String videoUri, long updateTime) {
        MicroFilm m = new MicroFilm();
        m.setUserId(userId);
        m.setVideoId(videoId);
        m.setTitle("我的微电影");
        m.setDescription("描述" + updateTime);
        m.setVideoUri(videoUri);
        m.setCoverUri("file:///sdcard/covers/cover01.jpg");
        m.setThumbnailUri("file:///sdcard/thumbnails/t.jpg");
        m.setCreateTime(updateTime);
        m.setUpdateTime(updateTime);
        return m;
    }

    @Test
    public void filmsSavedByVideoUriListedAndDeleted() {
        manager.saveMicrofilm(film("7", 0, "file:///sdcard/a.mp4", 1000L));
        MicroFilm again = film("7", 0, "file:///sdcard/a.mp4", 3000L);
        // Saving the same video URI again with a later time replaces the first row instead of
        // adding one. That is why three local saves plus one server row give a count of 3.
        manager.saveMicrofilm(again);
        manager.saveMicrofilm(film("7", 0, "file:///sdcard/b.mp4", 2000L));
        manager.updateMicrofilmDatabse(film("7", 5, "https://api.example/m/5.mp4", 4000L));

        assertEquals(3, manager.getCount("7"));
        assertEquals(2, manager.getCountOfMicrofilmsNotUpload("7"));
        // Rows come newest first: the server film at 4000 with videoId 5, then a.mp4 at 3000, then
        // b.mp4 at 2000.
        List<MicroFilm> all = manager.getMicrofilmInfos("7", 1, 6);
        assertEquals(5, all.get(0).getVideoId());
        assertEquals("描述3000", all.get(1).getDescription());
        assertEquals(2, manager.getMicrofilmInfos("7", 1, 2).size());
        List<MicroFilm> local = manager.getNotUploadedMicrofilmInfos("7", 1, 6);
        assertEquals(2, local.size());
        assertEquals("file:///sdcard/a.mp4", local.get(0).getVideoUri());

        manager.deleteMicrofilmInfo(again);
        assertEquals(1, manager.getCountOfMicrofilmsNotUpload("7"));
        // Deleting the uploaded rows leaves only b.mp4, so the count for "7" falls to 1.
        manager.deleteMicrofilmInfosUploaded();
        assertEquals(1, manager.getCount("7"));
    }

    @Test
    public void recordMusicsListOnlyExistingFiles() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File kept = new File(dir, "record1.m4a");
        kept.createNewFile();
        String gone = new File(dir, "record2.m4a").getPath();
        manager.saveRecordMusic("7", kept.getPath());
        manager.saveRecordMusic("7", gone);
        // The same path is saved for user "8" to show that deleting it for "7" leaves the other
        // user's row in place.
        manager.saveRecordMusic("8", kept.getPath());

        assertEquals(Arrays.asList(kept.getPath()), manager.getRecordMusicInfos("7"));
        manager.deleteRecordMusicInfo("7", kept.getPath());
        assertEquals(0, manager.getRecordMusicInfos("7").size());
        assertEquals(1, manager.getRecordMusicInfos("8").size());
    }
}
