/*
 * Holds the film being assembled in static fields shared across the app: photo slots, optional
 * video, music, the finished film's path and the current template. setCurTemplate, on a template
 * change, grows the photo slots to eight and creates the video and music holders as needed. If the
 * template's default 45s music file is not yet on disk, it copies the ending video and both music
 * clips out of raw resources on a ReadResFromRaw task and picks the music when that finishes;
 * otherwise it picks the music at once. clear drops all of this state.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.utils.FfmpegUtil;
import cn.com.norvivel.oneyear.cinema.utils.FileUtil;
import cn.com.norvivel.oneyear.entity.ImageInfo;
import cn.com.norvivel.oneyear.entity.MusicInfo;
import cn.com.norvivel.oneyear.entity.Template;
import cn.com.norvivel.oneyear.entity.VideoInfo;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录电影临时数据
 *
 */
public class CinemaResources implements CommonConst {

    private static final String TAG = "CinemaResources";


    /**
     * 存放用户电影图片信息
     */
    public static ImageInfo[] images;
    /**
     * 存放用户电影视频信息
     */
    public static VideoInfo videoInfo;
    /**
     * 存放用户电影音频信息
     */
    public static MusicInfo musicInfo;



    /**
     * 完成的电影存放路径
     */
    public static String finishedCinemaPath;

    //记录当前模板
    private static Template curTemplate;

    /**
     * The single pending extraction task. It is kept so that a later template change can cancel it
     * before starting another.
     */
    private static ReadResFromRaw readTemplateResFromRaw;

    public static void setCurTemplate(Activity activity, Template curTemplate, boolean showDialog, DialogInterface.OnDismissListener onDismissListener) {
        // Compares references. Passing the current template again does nothing, and the dismiss
        // listener is not called.
        if (CinemaResources.curTemplate != curTemplate) {
            CinemaResources.curTemplate = curTemplate;
            //重新初始化图片信息
            int photoNun=8;
            // Example: null or empty gives eight new slots; five slots are padded by copyOf to
            // eight and filled from index 5; ten slots are left as they are. Existing entries are
            // kept in every case.
            if (images == null || images.length == 0) {
                images = new ImageInfo[photoNun];
                for (int i = 0; i < images.length; i++) {
                    images[i] = new ImageInfo();
                }
            } else if (images.length < photoNun) {
                int oriLength = images.length;
                images = Arrays.copyOf(images, photoNun);
                for (int i = oriLength; i < images.length; i++) {
                    images[i] = new ImageInfo();
                }
            } else if (images.length > photoNun) {
                //TODO:裁剪
            }

            // A video holder is made only for templates with video, and an existing one is kept
            // even when the new template has none.
            if (curTemplate.hasVideo() && videoInfo == null) {
                videoInfo = new VideoInfo();
            }

            //音频
            if (musicInfo == null) {
                musicInfo = new MusicInfo();
            }

            // Only the presence of the 45s clip decides whether all three resources are extracted
            // again.
            if (!FileUtil.isFileExists(CinemaResources.curTemplate.getDefaultMusic().name().toLowerCase() + ".mp4", activity.getExternalFilesDir(null) + TEMPLATE_MUSIC_45s_DIR_PATH)) {
                // An earlier extraction is cancelled and the ffmpeg work is stopped before a new
                // task is created.
                if (readTemplateResFromRaw != null) {
                    readTemplateResFromRaw.cancel(true);
                    FfmpegUtil.stop();
                    readTemplateResFromRaw = null;
                }

                // Keyed by raw resource id, so if two ids were equal, the later put would replace
                // the earlier path.
                Map<Integer, String> params = new HashMap<>();
                params.put(curTemplate.getEndingVideoId(), activity.getExternalFilesDir(null) + ENDING_VIDEO_DIR_PATH + curTemplate.getEndingVideoName());
                params.put(CinemaResources.curTemplate.getDefaultMusic().getRawId45s(), activity.getExternalFilesDir(null) + TEMPLATE_MUSIC_45s_DIR_PATH + CinemaResources.curTemplate.getDefaultMusic().name().toLowerCase() + ".mp4");
                params.put(CinemaResources.curTemplate.getDefaultMusic().getRawId37s(), activity.getExternalFilesDir(null) + TEMPLATE_MUSIC_37s_DIR_PATH + CinemaResources.curTemplate.getDefaultMusic().name().toLowerCase() + ".mp4");

                readTemplateResFromRaw = new ReadResFromRaw(activity, params, showDialog, onDismissListener);
                readTemplateResFromRaw.execute();
            } else {
                selectDefaultMusic(activity);
                if (onDismissListener != null) {
                    // Called with null because no dialog was shown on this path.
                    onDismissListener.onDismiss(null);
                }
            }
        }
    }

    /**
     * Uses the 45s clip when the video path names a file that exists, and the 37s clip when there
     * is no video path. If a path is set but its file is missing, musicInfo is left unchanged.
     */
    public static void selectDefaultMusic(Activity activity) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getPath())) {
            if (new File(videoInfo.getPath()).exists()) {
                musicInfo.setPath(activity.getExternalFilesDir(null) + TEMPLATE_MUSIC_45s_DIR_PATH + CinemaResources.curTemplate.getDefaultMusic().name().toLowerCase() + ".mp4");

            }
        } else {
            musicInfo.setPath(activity.getExternalFilesDir(null) + TEMPLATE_MUSIC_37s_DIR_PATH + CinemaResources.curTemplate.getDefaultMusic().name().toLowerCase() + ".mp4");
        }
    }

    public static Template getCurTemplate() {
        return curTemplate;
    }

    public static void clear() {
        curTemplate = null;
        images = null;
        videoInfo = null;
        musicInfo = null;
        finishedCinemaPath = null;
    }

    /**
     * Copies each raw resource in resourceMap to its target path in the background, then selects
     * the default music on the UI thread.
     */
    public static class ReadResFromRaw extends AsyncTask<Void, Void, Void> {
        private Activity activity;

        private Map<Integer, String> resourceMap;
        private boolean showdialog = true;
        private DialogInterface.OnDismissListener onDismissListener;

        public ReadResFromRaw(Activity activity, Map<Integer, String> resourceMap, boolean showdialog, DialogInterface.OnDismissListener onDismissListener) {
            this.activity = activity;
            this.resourceMap = resourceMap;
            this.showdialog = showdialog;
            this.onDismissListener = onDismissListener;
        }


        @Override
        protected void onPreExecute() {
            if (showdialog) {
                ProgressHelper.getInstance().show(activity, activity.getString(R.string.template_resources_init_ing), onDismissListener);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (resourceMap != null && !resourceMap.isEmpty()) {
                    // Copies each entry in map order. An exception stops the remaining copies and
                    // is logged.
                    for (int rawId : resourceMap.keySet()) {
                        String newPath = resourceMap.get(rawId);
                        if (!TextUtils.isEmpty(newPath)) {
                            FileUtil.readFileOutOfRaw(activity, rawId, newPath);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "ReadTemplateResFromRaw-doInBackground", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // The listener is only handed to ProgressHelper. When showdialog is false, nothing
                // here calls it.
                selectDefaultMusic(activity);
                if (showdialog) {
                    ProgressHelper.getInstance().cancel(activity);
                }
            } catch (Exception e) {
                Log.e(TAG, "ReadTemplateResFromRaw-onPostExecute", e);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Counts slots that are non-null and have a non-empty path. For example, eight slots with
     * three paths set gives 3.
     */
    public static int getNumOfPhotos() {
        int num = 0;
        if (images != null && images.length > 0) {
            for (ImageInfo imageInfo : images) {
                if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getPath())) {
                    num++;
                }
            }
        }
        return num;
    }
}
