/*
 * Tests the micro-film list in the personal space, which shows server films from the stub server
 * and local films from MicroFilmDatabaseManager together, with the film count in tv_mv_num.
 * Helpers statically imported from MySpaceTestSupport log in, make clips and JPEGs, open
 * MyPageFragment and poll until a condition holds. The tests cover offline listing, then playing,
 * full screen, sharing, deleting each kind of film and refreshing, and finally a playing row whose
 * view the ListView reuses.
 */
package cn.com.norvivel.oneyear.fragment.myspace;

import static cn.com.norvivel.oneyear.fragment.myspace.MySpaceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.adapter.MyMVAdapter;
import cn.com.norvivel.oneyear.cinema.activity.CinemaSaveShareActivity;
import cn.com.norvivel.oneyear.cinema.activity.PlayCinemaFullScreenActivity;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.entity.MicroFilm;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.widgets.MyVideoView;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MyMVFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 本地做好、还没上传的微电影 */
    static MicroFilm saveLocalFilm(TabHostActivity a, File video, File cover) {
        MicroFilm local = new MicroFilm();
        local.setUserId(PreferencesUtils.getUserID(a));
        local.setTitle("我的微电影");
        local.setDescription("本地的");
        local.setVideoUri("file://" + video.getPath());
        local.setCoverUri("file://" + cover.getPath());
        local.setThumbnailUri("file://" + cover.getPath());
        local.setCreateTime(1000L);
        local.setUpdateTime(1000L);
        MicroFilmDatabaseManager.getInstance(a).saveMicrofilm(local);
        return local;
    }

    /**
     * Reaches the list inside MyPageFragment's child MyMVFragment, and returns null if that child
     * is not among its fragments.
     */
    static ListView list(MyPageFragment myPage) {
        for (Fragment f : myPage.getChildFragmentManager().getFragments()) {
            if (f instanceof MyMVFragment) {
                return (ListView) f.getView().findViewById(R.id.lv_my_page_mv);
            }
        }
        return null;
    }

    @Test
    public void offlineShowsTheLocalFilms() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected before the activity starts, so the page loads
        // without the server.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        TabHostActivity a = startLoggedIn(server);
        File video = clip(tmp.getRoot(), "v");
        File cover = jpeg(tmp.getRoot(), "c", "yellow");
        // The server film exists but must not appear, because the page is offline.
        server.addFilm(MOBILE, "我的微电影", "服务器上的", video, cover, cover);
        saveLocalFilm(a, video, cover);
        MyPageFragment myPage = openMyPage(a);
        final TextView num = (TextView) myPage.getView().findViewById(R.id.tv_mv_num);
        final ListView lv = list(myPage);
        // The adapter counts one entry beyond the films, and since getItem(0) is a film, that
        // extra entry follows them. So 2 entries means one film, the local one, and the number
        // shows 1.
        waitUntil(() -> "1".equals(num.getText().toString()) && lv.getAdapter().getCount() == 2);
        assertEquals("本地的", ((MicroFilm) lv.getAdapter().getItem(0)).getDescription());
    }

    @Test
    public void filmsMergedPlayedSharedDeletedAndRefreshed() throws Exception {
        final TabHostActivity a = startLoggedIn(server);
        File video = clip(tmp.getRoot(), "v");
        File cover = jpeg(tmp.getRoot(), "c", "yellow");
        int first = server.addFilm(MOBILE, "我的微电影", "服务器上的", video, cover, cover);
        MicroFilm local = saveLocalFilm(a, video, cover);

        MyPageFragment myPage = openMyPage(a);
        final TextView num = (TextView) myPage.getView().findViewById(R.id.tv_mv_num);
        final ListView lv = list(myPage);
        // Two films plus the trailing entry make 3: the server film comes first, the local film
        // second.
        waitUntil(() -> "2".equals(num.getText().toString()) && lv.getAdapter().getCount() == 3);
        assertEquals(first, ((MicroFilm) lv.getAdapter().getItem(0)).getVideoId());
        assertEquals("本地的", ((MicroFilm) lv.getAdapter().getItem(1)).getDescription());

        // 行内播放，再转全屏，从当前位置继续
        View row = lv.getChildAt(0);
        row.findViewById(R.id.btn_movie_play).performClick();
        final MyVideoView videoView = (MyVideoView) row.findViewById(R.id.vv_my_movie);
        // Pressing play shows the row's inline video view.
        assertEquals(View.VISIBLE, videoView.getVisibility());
        prepared(videoView, video);
        assertTrue(videoView.isPlaying());
        videoView.seekTo(1500); // 播放到1.5秒
        row.findViewById(R.id.iv_big).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayCinemaFullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(((MicroFilm) lv.getAdapter().getItem(0)).getVideoUri(), full.getStringExtra("video_url"));
        // The full-screen intent carries the film URI under "video_url" and the 1500 ms position
        // under "current", so playback can resume there.
        assertEquals(1500, full.getIntExtra("current", 0));

        row.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(CinemaSaveShareActivity.class.getName(), share.getComponent().getClassName());
        // Sharing passes the whole film as a Serializable under "microfilm".
        assertEquals(first, ((MicroFilm) share.getSerializableExtra("microfilm")).getVideoId());

        // 长按删除：服务器上的先在服务器删除，本地的只删本地记录
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the server film at position 0 takes effect once the server call returns: the
        // list drops to 2 entries and the number to 1.
        waitUntil(() -> lv.getAdapter().getCount() == 2 && "1".equals(num.getText().toString()));
        // The stub server's empty film list shows that the delete reached the server.
        assertEquals(0, server.films().size());
        // The local film is now at position 0, and deleting it removes only its database row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 1 && "0".equals(num.getText().toString()));
        // No pending film is left for the user in the database.
        assertEquals(0, MicroFilmDatabaseManager.getInstance(a).getCountOfMicrofilmsNotUpload(local.getUserId()));

        // 下拉刷新取到服务器上新的微电影
        server.addFilm(MOBILE, "我的微电影", "新上传的", video, cover, cover);
        // onRefresh is called directly on the child fragment, standing in for a pull.
        for (Fragment f : myPage.getChildFragmentManager().getFragments()) {
            if (f instanceof MyMVFragment) {
                ((MyMVFragment) f).onRefresh();
            }
        }
        waitUntil(() -> lv.getAdapter().getCount() == 2 && "1".equals(num.getText().toString()));
        // The film added after the deletions is fetched and listed first.
        assertEquals("新上传的", ((MicroFilm) lv.getAdapter().getItem(0)).getDescription());
    }

    /** 正在播放的一行滚出屏幕、它的视图给了别的行：那段视频停下，别的行显示封面 */
    @Test
    public void aPlayingRowWhoseViewIsReusedStops() throws Exception {
        TabHostActivity a = startLoggedIn(server);
        File video = clip(tmp.getRoot(), "v");
        File cover = jpeg(tmp.getRoot(), "c", "yellow");
        // Four server films make five adapter entries with the trailing one.
        for (int i = 0; i < 4; i++) {
            server.addFilm(MOBILE, "我的微电影", "第" + i + "部", video, cover, cover);
        }
        final ListView lv = list(openMyPage(a));
        waitUntil(() -> lv.getAdapter().getCount() == 5);
        final View row = lv.getChildAt(0);
        row.findViewById(R.id.btn_movie_play).performClick();
        MyVideoView videoView = (MyVideoView) row.findViewById(R.id.vv_my_movie);
        prepared(videoView, video);
        assertTrue(videoView.isPlaying());

        // 一行比列表还高，每次最多滚一屏：两次后第0行滚出，它的视图给了下面新露出的行
        lv.scrollListBy(row.getHeight());
        // Once row 0 is fully off screen, the ListView hands its view to a newly shown row.
        lv.scrollListBy(row.getHeight());
        // The tag holds the row's position, so a tag other than 0 shows that the view was reused.
        waitUntil(() -> !Integer.valueOf(0).equals(row.getTag()));
        assertFalse(videoView.isPlaying());
        assertEquals(View.GONE, videoView.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_mv).getVisibility());
        // The wrapped MyMVAdapter is reached through HeaderViewListAdapter; a current position of
        // -1 means no row counts as playing.
        assertEquals(-1, ((MyMVAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getCurPosition());
    }
}
