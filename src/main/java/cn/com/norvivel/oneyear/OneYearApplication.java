/*
 * Sets up process-wide services when the application starts: the image loader singleton,
 * FfmpegUtil and the statistics app key. It also holds static flags that other screens can read
 * and write.
 */
package cn.com.norvivel.oneyear;

import android.util.Log;

import cn.com.norvivel.oneyear.cinema.utils.FfmpegUtil;
import cn.com.norvivel.oneyear.utils.CommonConst;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class OneYearApplication extends FrontiaApplication {
    /**
     * Shared mutable state that starts at HOME_PRESSED_DEFAULT (-1); the next two constants are
     * the other named values.
     */
    public static int home_pressed = -1;
    public static final int HOME_PRESSED_DEFAULT = -1;
    public static final int HOME_PRESSED_IN_MicrofilmMakingActivity = 0;
    public static final int HOME_PRESSED_IN_RecordMusicActivity = 2;
    public static boolean appBannerDeleted = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // LIFO order serves the newest display requests first. The memory cache keeps one size per
        // image, and disk cache files are named by MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);

        FfmpegUtil.init(this);

        // 百度统计
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        Log.d(CommonConst.BAIDU_STATISTIC_TAG, "setAppKey YOUR_BAIDU_STAT_APP_KEY");
    }

}
