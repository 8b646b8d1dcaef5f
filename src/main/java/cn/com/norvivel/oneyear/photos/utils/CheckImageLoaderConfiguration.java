/*
 * Sets up the shared Universal Image Loader singleton with an MD5-named disk cache under the app's
 * cache directory, whose files expire by age, and a last-in-first-out task queue. Calling it again
 * does nothing while UniversalImageLoadTool.checkImageLoader returns true.
 */
package cn.com.norvivel.oneyear.photos.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {

    /**
     * Maximum age of disk-cache files, in seconds as LimitedAgeDiscCache expects: 15 × 24 × 60 ×
     * 60 = 1,296,000, which is 15 days; the L suffixes keep the product in long arithmetic.
     */
    private static final long discCacheLimitTime =
            15L * 24L * 60L * 60L;// 15天
    
    
    
    /**
     * 检查imageloader是否有配置无配置进行配置
     */
    public static void checkImageLoaderConfiguration(Context context) {
        if(!UniversalImageLoadTool.checkImageLoader()){
            
            // LIFO loads the most recently queued images first. An MD5 generator is given both to
            // the builder and to the LimitedAgeDiscCache.
            ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context),
                            new Md5FileNameGenerator(), discCacheLimitTime)) // 设置硬盘缓存
                                                                             // 时间
                    .tasksProcessingOrder(QueueProcessingType.LIFO) // 设置图片下载和显示的工作队列排序
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

}
