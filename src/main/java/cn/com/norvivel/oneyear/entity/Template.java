/*
 * Fixed set of templates, each tying a display label and theme image to a cover given both by name
 * and by drawable id. Each also holds a photo count, a video flag, a default Music track, and an
 * ending video given both as a file name and as a raw id. All five share the same ending video and
 * set hasVideo to true. They differ in label, images, photo count (6 to 8) and default track.
 */
package cn.com.norvivel.oneyear.entity;

import cn.com.norvivel.oneyear.R;

/**
 * 模板名称及主题图片的枚举.
 */
public enum Template {

    /**
     * TEMPLATE2 is declared first, so values() and ordinal() place it before TEMPLATE1.
     */
    TEMPLATE2("生日快乐", R.drawable.template02,"cover02",R.drawable.cover02, 8, true,Music.BIRTHDAYSING,"ending.mp4", R.raw.ending),
    TEMPLATE1("成长", R.drawable.template01,"cover01",R.drawable.cover01, 8, true, Music.GROWASIDE,"ending.mp4", R.raw.ending),
    TEMPLATE3("新生", R.drawable.template03,"cover03",R.drawable.cover03, 6, true,Music.PHOTOBOOK,"ending.mp4", R.raw.ending),
    TEMPLATE4("欢乐", R.drawable.template04,"cover04",R.drawable.cover04, 7, true,Music.TOYSCONCERT,"ending.mp4", R.raw.ending),
    TEMPLATE5("一年", R.drawable.template05,"cover05",R.drawable.cover05, 6, true,Music.SEASONSING,"ending.mp4", R.raw.ending);

    /**
     * Holds the display label passed as showName and returned by getName. It is separate from the
     * enum's built-in name(), which returns the constant name such as TEMPLATE1.
     */
    private String name;
    private int themeImageId;
    private String coverName;
    private int coverId;
    private int photoNum;
    private boolean hasVideo;
    private Music defaultMusic;
    private String endingVideoName;
    private int endingVideoId;

    Template(String showName, int imageId, String coverName,int coverId,  int photoNum, boolean hasVideo, Music defaultMusic,String endingVideoName,int endingVideoId) {
        this.name = showName;
        this.themeImageId = imageId;
        this.coverName=coverName;
        this.coverId=coverId;
        this.photoNum = photoNum;
        this.hasVideo = hasVideo;
        this.defaultMusic=defaultMusic;
        this.endingVideoName=endingVideoName;
        this.endingVideoId=endingVideoId;
    }


    public String getName() {
        return name;
    }

    public int getThemeImgeId() {
        return themeImageId;
    }

    public int getPhotoNum() {
        return photoNum;
    }

    public String getCoverName() {
        return coverName;
    }

    public int getCoverId() {
        return coverId;
    }

    public Music getDefaultMusic() {
        return defaultMusic;
    }

    public String getEndingVideoName() {
        return endingVideoName;
    }

    public int getEndingVideoId() {
        return endingVideoId;
    }


    public boolean hasVideo() {
        return hasVideo;
    }
}
