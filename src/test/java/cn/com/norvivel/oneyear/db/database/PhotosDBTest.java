/*
 * Checks PhotosDB on the Robolectric application, adding local rows through insertLocal and server
 * rows through updatePhotoListDatabase. The first test covers cumulative paging by upload date,
 * the SD-card flag, counts, rewriting a server row, marking a local photo uploaded, and deleting
 * by path. The second test shows that marking an upload matches a name only within one user.
 */
package cn.com.norvivel.oneyear.db.database;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.norvivel.oneyear.entity.PhotoListItem;
import cn.com.norvivel.oneyear.entity.PhotosDBEntity;

@RunWith(RobolectricTestRunner.class)
public class PhotosDBTest {

    private PhotosDB db = new PhotosDB(RuntimeEnvironment.getApplication());

    /**
     * Rows are marked not uploaded, with paths built from the name, so deletePhotoInfo can later
     * find "/sdcard/DCIM/<name>.jpg".
     */
    private void insertLocal(String userId, String name, long time) {
        PhotosDBEntity e = new PhotosDBEntity();
        e.setUserId(userId);
        e.setName(name);
        e.setTitle("标题" + name);
        e.setUploaddate(time);
        e.setPhoto("/sdcard/DCIM/" + name + ".jpg");
        e.setPhotoThumbnail("/sdcard/DCIM/" + name + "_t.jpg");
        e.setIsUploadSuccess(0);
        db.insertPhotosInfo(e);
    }

    @Test
    public void localAndServerRowsPageCountUpdateAndDelete() {
        for (int i = 1; i <= 7; i++) {
            insertLocal("7", "p" + i, 1000L * i);
        }
        insertLocal("8", "other", 99000L);
        // The server row for "7" has id 31 and time 500, older than every local row, so it sorts
        // last.
        db.updatePhotoListDatabase(new PhotoListItem(31, "服务器", "https://api.example/f/31.jpg",
                "https://api.example/f/31_t.jpg", 500L, 500L, "7", 500L, 500L));

        // 分页是累计的：第1页6条，第2页全部8条，按 upload_date 倒序
        List<PhotoListItem> page1 = db.getAllPhotoInfo("7", 1, 6);
        assertEquals(6, page1.size());
        // p7 has the largest upload date, 7000, so it leads, and "1" marks a row from the SD card.
        assertEquals("p7", page1.get(0).getName());
        assertEquals("1", page1.get(0).getIsSDCard());
        List<PhotoListItem> page2 = db.getAllPhotoInfo("7", 2, 6);
        // Page 2 at size 6 returns all eight rows rather than only the last two, because paging is
        // cumulative.
        assertEquals(8, page2.size());
        PhotoListItem server = page2.get(7);
        assertEquals(31, server.getId());
        assertEquals("0", server.getIsSDCard());
        assertEquals(8, db.getCount("7"));
        // Only the seven local rows are pending; the server row counts in getCount but not here.
        assertEquals(7, db.getCountNotUpload("7"));
        // The pending query pages the same cumulative way.
        assertEquals(7, db.getNotUploadedPhotoInfo("7", 2, 6).size());

        // 同一张照片再次写入时更新而不是新增
        db.updatePhotoListDatabase(new PhotoListItem(31, "改名", "https://api.example/f/31.jpg",
                "https://api.example/f/31_t.jpg", 600L, 600L, "7", 600L, 600L));
        // Writing id 31 again changes the existing row, so the count stays at 8.
        assertEquals(8, db.getCount("7"));

        // 上传成功后按 name 和用户更新
        db.UpdatePhotosInfo("40", "上传了", "https://api.example/f/40.jpg",
                "https://api.example/f/40_t.jpg", "p7", "7");
        // p7 of user "7" now has server id 40, the new title and upload flag 1, so one fewer photo
        // is pending.
        assertEquals(6, db.getCountNotUpload("7"));
        // p7 keeps its upload date of 7000, so it still leads a page of size 1.
        PhotoListItem uploaded = db.getAllPhotoInfo("7", 1, 1).get(0);
        assertEquals(40, uploaded.getId());
        assertEquals("上传了", uploaded.getTitle());
        assertEquals(1, uploaded.getIsUpload());

        db.deletePhotoInfo("7", "/sdcard/DCIM/p1.jpg");
        assertEquals(7, db.getCount("7"));
        // Deletion is by user and path, so user "8"'s row stays.
        assertEquals(1, db.getCount("8"));
    }

    @Test
    public void anUploadMarksOnlyThatUsersPhotoOfTheSameName() {
        insertLocal("7", "same", 1000L);
        insertLocal("8", "same", 2000L);
        db.UpdatePhotosInfo("41", "上传了", "https://api.example/f/41.jpg",
                "https://api.example/f/41_t.jpg", "same", "7");
        assertEquals(0, db.getCountNotUpload("7"));
        PhotoListItem other = db.getAllPhotoInfo("8", 1, 1).get(0);
        // Only user "7"'s "same" row was marked; user "8"'s row keeps flag 0 and its local path.
        assertEquals(0, other.getIsUpload());
        assertEquals("/sdcard/DCIM/same.jpg", other.getPhoto());
    }
}
