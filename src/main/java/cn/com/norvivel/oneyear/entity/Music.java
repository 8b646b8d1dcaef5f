/*
 * Fixed set of background tracks, each with a display label, two raw audio resource ids held as
 * rawId45s and rawId37s, and a canRecordVoice flag. Template picks one entry as its default track.
 * Values are set once by the constructor and read only through getters.
 */
package cn.com.norvivel.oneyear.entity;

import cn.com.norvivel.oneyear.R;

public enum Music{
    GROWASIDE("成长",R.raw.growaside_45s,R.raw.growaside_37s,false),
    BIRTHDAYSING("生日快乐",R.raw.birthdaysing_45s,R.raw.birthdaysing_37s,false),
    SEASONSING("一年",R.raw.seasonsing_45s,R.raw.seasonsing_37s,false),
    GROWACCO("成长1",R.raw.growacco_45s,R.raw.growacco_37s,true),
    GROW("成长2",R.raw.grow_45s,R.raw.grow_37s,true),
    BIRTHDAYACCO("生日快乐1",R.raw.birthdayacco_45s,R.raw.birthdayacco_37s,true),
    BIRTHDAY("生日快乐2",R.raw.birthday_45s,R.raw.birthday_37s,true),
    PHOTOBOOK("新生1", R.raw.photobook_45s, R.raw.photobook_37s, true),
    PHOTOBOOKNEW("新生2",R.raw.photobooknew_45s,R.raw.photobooknew_37s,true),
    TOYSCONCERT("欢乐1",R.raw.toysconcert_45s, R.raw.toysconcert_37s, true),
    TOYSCONCERTNEW("欢乐2",R.raw.toysconcertnew_45s, R.raw.toysconcertnew_37s, true),
    SEASONACCO("一年1",R.raw.seasonacco_45s, R.raw.seasonacco_37s, true),
    SEASON("一年2",R.raw.season_45s, R.raw.season_37s, true);

    private String showName;
    private int rawId45s;
    private int rawId37s;
    /**
     * False only for GROWASIDE, BIRTHDAYSING and SEASONSING; the other ten constants return true
     * from canRecordVoice.
     */
    private boolean canRecordVoice;

    Music(String showName, int rawId45s, int rawId37s,boolean canRecordVoice) {
        this.showName = showName;
        this.rawId45s = rawId45s;
        this.rawId37s = rawId37s;
        this.canRecordVoice=canRecordVoice;
    }

    public String getShowName() {
        return showName;
    }

    public int getRawId45s() {
        return rawId45s;
    }

    public int getRawId37s() {
        return rawId37s;
    }

    public boolean canRecordVoice() {
        return canRecordVoice;
    }
}
