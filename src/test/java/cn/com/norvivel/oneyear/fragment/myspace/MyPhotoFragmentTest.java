/*
 * Tests the photo grid of the personal space, which merges server photos with un-uploaded PhotosDB
 * rows, loads them in pages of six, and shows the total in tv_photo_num. open logs in, adds server
 * photos and two local ones, opens the photo tab, and keeps the activity, page, grid and fragment
 * in fields the helpers share. The tests cover paging to the end, server and local deletion
 * including a failed one, the offline case, and a delete and a pause interleaved with refreshes by
 * releasing background tasks in batches.
 */
package cn.com.norvivel.oneyear.fragment.myspace;

import static cn.com.norvivel.oneyear.fragment.myspace.MySpaceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.db.database.PhotosDB;
import cn.com.norvivel.oneyear.entity.PhotoListItem;
import cn.com.norvivel.oneyear.entity.PhotosDBEntity;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TabHostActivity a;
    private View page;
    private GridView grid;
    private MyPhotoFragment photos;

    /** 服务器上n张照片，本地两张未上传的（比服务器的旧），再打开个人空间的照片页 */
    private void open(int serverPhotos) throws Exception {
        a = startLoggedIn(server);
        for (int i = 0; i < serverPhotos; i++) {
            File f = jpeg(tmp.getRoot(), "s" + i, "blue");
            server.addPhoto(MOBILE, "服务器" + i, f, f);
            // The short pause keeps successive server photos from being added within the same
            // millisecond.
            Thread.sleep(2);
        }
        for (int i = 0; i < 2; i++) {
            PhotosDBEntity e = new PhotosDBEntity();
            e.setUserId(PreferencesUtils.getUserID(a));
            e.setName("local" + i);
            e.setTitle("本地" + i);
            // Upload dates of 1000 and 1001 put local1 ahead of local0 in newest-first order, as
            // item 7 in the paging test shows.
            e.setUploaddate(1000L + i);
            e.setPhoto(jpeg(tmp.getRoot(), "l" + i, "green").getPath());
            e.setPhotoThumbnail(e.getPhoto());
            PhotosDB.getInstance(a).insertPhotosInfo(e);
        }
        MyPageFragment myPage = openMyPage(a);
        page = myPage.getView();
        page.findViewById(R.id.my_page_photo_rl).performClick();
        for (Fragment f : myPage.getChildFragmentManager().getFragments()) {
            if (f instanceof MyPhotoFragment) {
                grid = (GridView) f.getView().findViewById(R.id.gv_my_page_photo);
                photos = (MyPhotoFragment) f;
            }
        }
    }

    private String photoNum() {
        return ((TextView) page.findViewById(R.id.tv_photo_num)).getText().toString();
    }

    private PhotoListItem item(int position) {
        return (PhotoListItem) grid.getAdapter().getItem(position);
    }

    private void longPressAndConfirm(int position) {
        // The listener is called directly with a null view, and then the confirmation dialog's
        // positive button is pressed.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void serverAndLocalPhotosMergedInPagesOfSixThenTheEnd() throws Exception {
        open(7);
        // The first page shows 6 of the 9 photos (7 server plus 2 local), and item 5 is still a
        // server photo with flag "0".
        waitUntil(() -> grid.getCount() == 6 && "9".equals(photoNum()));
        assertEquals("0", item(5).getIsSDCard());

        // Selecting the last shown item loads the next page, which brings the remaining server
        // photo and both local ones.
        grid.setSelection(5);
        waitUntil(() -> grid.getCount() == 9);
        assertEquals("本地1", item(7).getTitle());
        assertEquals("1", item(7).getIsSDCard());

        // Selecting position 8 asks for a further page; none remains, so the tip shows its end
        // text and the count stays 9.
        grid.setSelection(8);
        // The tip sits two levels above the grid in the view tree.
        final TextView tip = (TextView) ((View) grid.getParent().getParent()).findViewById(R.id.tv_tip);
        waitUntil(() -> "没有更多了".equals(tip.getText().toString()));
        assertEquals(9, grid.getCount());
    }

    @Test
    public void longPressDeletesOnServerAndLocallyOrTellsItFailed() throws Exception {
        open(2);
        // Four entries: two server photos, then two local ones.
        waitUntil(() -> grid.getCount() == 4 && "4".equals(photoNum()));

        int serverId = item(0).getId();
        longPressAndConfirm(0);
        // Deleting server photo 0 removes it from the server and from the grid, and shows the
        // success toast.
        waitUntil(() -> grid.getCount() == 3 && "3".equals(photoNum()));
        assertEquals(1, server.photos().size());
        assertNotEquals(serverId, server.photos().get(0).get("id"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // 服务器上已没有的照片删除失败，列表不变
        server.photos().clear();
        // The server no longer has the photo at position 0, so its delete fails with a failure
        // toast and the grid keeps 3.
        longPressAndConfirm(0);
        waitUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, grid.getCount());

        // Position 2 is local0. Deleting it removes only its database row, leaving one pending row
        // among two.
        longPressAndConfirm(2);
        waitUntil(() -> grid.getCount() == 2 && "2".equals(photoNum()));
        assertEquals(1, PhotosDB.getInstance(a).getCountNotUpload(PreferencesUtils.getUserID(a)));
        assertEquals(2, PhotosDB.getInstance(a).getCount(PreferencesUtils.getUserID(a)));
    }

    @Test
    public void offlineShowsTheLocalPhotos() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        open(3);
        // Offline, only the two local photos show, newest first, and a toast reports that the
        // network is unavailable.
        waitUntil(() -> grid.getCount() == 2 && "2".equals(photoNum()));
        assertEquals("本地1", item(0).getTitle());
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
    }

    /** 后台任务一个个放行：删除还没回来时下拉刷新，读数据库时页面暂停 */
    @Test
    public void aRefreshDuringADeleteAndAPauseDuringTheReadLeaveTheRightPhotos() throws Exception {
        open(2);
        waitUntil(() -> grid.getCount() == 4 && "4".equals(photoNum()));
        // The paused executor holds every AsyncTask until runAll, so the test decides when
        // background work runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // This deletes local0 at position 3, and the refresh starts before the delete's task has
        // run.
        longPressAndConfirm(3);
        photos.onRefresh();
        // Advancing 3 s queues delayed main-thread work, then the held tasks are released and
        // their results delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        new Instrumentation().callActivityOnPause(a);
        // After the pause, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        new Instrumentation().callActivityOnResume(a);

        photos.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Two release rounds are needed because a finished task can queue another.
        for (int i = 0; i < 2; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The deleted photo stays gone, leaving two server photos and local1, 3 in all.
        assertEquals(3, grid.getCount());
        assertEquals("3", photoNum());
        assertEquals("本地1", item(2).getTitle());
    }
}
