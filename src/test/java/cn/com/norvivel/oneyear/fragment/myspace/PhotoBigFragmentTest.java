/*
 * Robolectric tests of the photo detail page opened from the personal space. Three photos are
 * uploaded to the stub server, with short sleeps between uploads so each gets a distinct time, and
 * the second is opened from the grid. The tests check that the big-picture ViewPager and the
 * thumbnail strip keep the same position selected. They check that sharing passes the photo id and
 * sends an edited title to the server, and that each page shows its own image. The last check is
 * that the page rebuilds from its parcelled arguments.
 */
package cn.com.norvivel.oneyear.fragment.myspace;

import static cn.com.norvivel.oneyear.fragment.myspace.MySpaceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.photos.activity.PhotosShareActivity;
import cn.com.norvivel.oneyear.widgets.ShareDialog;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PhotoBigFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Assumes the holder is laid out; for a position that isn't, findViewHolderForAdapterPosition
     * returns null and this throws NullPointerException.
     */
    private static boolean selected(RecyclerView strip, int position) {
        return strip.findViewHolderForAdapterPosition(position).itemView.isSelected();
    }

    /** 个人空间的照片页等三张照片都在，再点第二张，返回照片详情的视图 */
    private static View openSecondOfThree(final TabHostActivity a) throws Exception {
        MyPageFragment page = openMyPage(a);
        page.getView().findViewById(R.id.my_page_photo_rl).performClick();
        // Child fragments are matched by type rather than by index; if no MyPhotoFragment is
        // found, grid stays null and the wait below throws.
        GridView grid = null;
        for (Fragment fr : page.getChildFragmentManager().getFragments()) {
            if (fr instanceof MyPhotoFragment) {
                grid = (GridView) fr.getView().findViewById(R.id.gv_my_page_photo);
            }
        }
        // Effectively final copy so the lambda can capture it.
        final GridView g = grid;
        waitUntil(() -> g.getCount() == 3);

        // The listener is called directly with no item view, at index 1, the second of the three
        // photos.
        g.getOnItemClickListener().onItemClick(g, null, 1, 1);
        // Waits for the view as well as the type, because the view lookups below need it.
        waitUntil(() -> a.getFragment() instanceof PhotoBigFragment && a.getFragment().getView() != null);
        return a.getFragment().getView();
    }

    @Test
    public void pagesAndStripFollowEachOtherAndAChangedTitleGoesToTheServer() throws Exception {
        final TabHostActivity a = startLoggedIn(server);
        File f = jpeg(tmp.getRoot(), "p", "red");
        server.addPhoto(MOBILE, "第一张", f, f);
        Thread.sleep(2);
        // Keeps the id of the middle photo, the one opened and later shared.
        int second = server.addPhoto(MOBILE, "第二张", f, f);
        Thread.sleep(2);
        server.addPhoto(MOBILE, "第三张", f, f);
        View v = openSecondOfThree(a);
        assertEquals("照片详情", ((TextView) v.findViewById(R.id.title_text)).getText().toString());
        final ViewPager pager = (ViewPager) v.findViewById(R.id.vp_gallery_big);
        final RecyclerView strip = (RecyclerView) v.findViewById(R.id.vp_gallery);
        // Waits until the strip has laid out all three thumbnails, so the selection checks find
        // holders.
        waitUntil(() -> strip.findViewHolderForAdapterPosition(2) != null);
        // Opening index 1 of the grid lands the pager on the same index.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(selected(strip, 1));
        assertFalse(selected(strip, 0));

        // A strip tap moves the pager; setCurrentItem then moves the selection back, so both
        // directions are checked.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(selected(strip, 2));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selected(strip, 1));
        assertFalse(selected(strip, 2));

        // 标题栏的分享打开分享页，已上传的照片带上id和标题
        v.findViewById(R.id.title_right_layout).performClick();
        // getNextStartedActivity removes the intent it returns, so the intent is read once and
        // kept.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotosShareActivity.class.getName(), share.getComponent().getClassName());
        // isUpload 1 marks a photo already on the server, and its id travels with it.
        assertEquals(1, share.getIntExtra("isUpload", 0));
        assertEquals("" + second, share.getStringExtra("photoId"));

        // 改了标题再分享：新标题交给服务器，然后打开分享对话框
        PhotosShareActivity s = Robolectric.buildActivity(PhotosShareActivity.class, share).setup().get();
        ((EditText) s.findViewById(R.id.ed_title)).setText("抓周那天");
        s.findViewById(R.id.bt_share).performClick();
        // 不是WiFi时先确认
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog
                || ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The wait above skips the ProgressDialog; any other dialog that isn't the share dialog is
        // taken as the confirmation and accepted.
        if (!(ShadowDialog.getLatestDialog() instanceof ShareDialog)) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // Finds the middle photo by id and checks that the new title replaced the old one on the
        // server.
        for (java.util.Map<String, Object> p : server.photos()) {
            if (p.get("id").equals(second)) {
                assertEquals("抓周那天", p.get("title"));
            }
        }

        // 返回个人空间
        v.findViewById(R.id.title_left_back).performClick();
        // Idling runs the back navigation, so the personal page is current again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getFragment() instanceof MyPageFragment);
    }

    /** 每一页显示自己的照片（从新到旧：蓝、绿、红）；系统重建后照片详情还在 */
    @Test
    public void everyPageShowsItsOwnPhotoAndThePageOutlivesARestore() throws Exception {
        final TabHostActivity a = startLoggedIn(server);
        // Array indices are also pager positions; uploading runs backwards, so blue, added last,
        // is newest and comes first.
        String[] colors = { "blue", "lime", "red" };
        for (int i = 2; i >= 0; i--) {
            File f = jpeg(tmp.getRoot(), colors[i], colors[i]);
            server.addPhoto(MOBILE, colors[i], f, f);
            Thread.sleep(2);
        }
        final ViewPager pager = (ViewPager) openSecondOfThree(a).findViewById(R.id.vp_gallery_big);
        // Waits until all three pages exist and each ImageView holds a BitmapDrawable.
        waitUntil(() -> pager.getChildCount() == 3
                && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) pager.getChildAt(1)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) pager.getChildAt(2)).getDrawable() instanceof BitmapDrawable);
        for (int i = 0; i < 3; i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // Child order in a ViewPager need not match page order, so the position is derived
            // from the offset. With current item 1, page width W and scrollX W, a child at left 0
            // gives 1 + (0 - W) / W = 0.
            int position = pager.getCurrentItem() + (page.getLeft() - pager.getScrollX()) / pager.getWidth();
            // The centre pixel is sampled, and the channel for that position must exceed 200 of
            // 255.
            Bitmap b = ((BitmapDrawable) page.getDrawable()).getBitmap();
            // 蓝、绿、红分别在像素的第0、8、16位
            assertTrue(colors[position], (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >> (8 * position) & 0xff) > 200);
        }

        // 系统重建时，碎片管理器用无参构造和保存下来（经过Parcel）的参数重新创建照片详情
        Parcel parcel = Parcel.obtain();
        // Passing the arguments through a Parcel checks that they survive marshalling, not merely
        // that the same Bundle object is reused.
        parcel.writeBundle(a.getFragment().getArguments());
        // Rewinds before reading; otherwise readBundle would start at the end of the written data.
        parcel.setDataPosition(0);
        // Fragment.instantiate uses the no-argument constructor and sets the arguments, the way
        // the fragment manager rebuilds a fragment.
        a.addFragment((BaseFragment) Fragment.instantiate(a, PhotoBigFragment.class.getName(),
                parcel.readBundle(getClass().getClassLoader())));
        waitUntil(() -> a.getFragment().getView() != null);
        ViewPager restored = (ViewPager) a.getFragment().getView().findViewById(R.id.vp_gallery_big);
        assertEquals(3, restored.getAdapter().getCount());
        // Index 1 comes back, so the selected position is rebuilt from the arguments alone.
        assertEquals(1, restored.getCurrentItem());
    }
}
