package cn.com.norvivel.movie.encode.muxer2;

/**
 * 录屏时游戏画面所在的窗口表面. TextureMovieEncoder 只持有它.
 */
public class DefaultWindowSurface {
}
