/*
 * Wraps the Unity player as one shared instance that launches, pauses, resumes and stops template
 * playback. It tracks a Status that Unity's callbacks also change. The constructor registers a
 * callback with AndroidInterface that sets PLAYING or STOP and forwards each event to the
 * interface stored by set_interface. play serialises an Album to JSON with Gson and sends it to a
 * Unity game object. The status then stays LAUNCHING until Unity reports onStartPlay.
 */
package cn.com.norvivel.oneyear.cinema.utils;

import android.app.Activity;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.com.norvivel.movie.AndroidInterface;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.entity.ImageInfo;
import cn.com.norvivel.oneyear.utils.CommonConst;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class CustomUnityPlayer extends UnityPlayer implements CommonConst{
	private static CustomUnityPlayer unityPlayer;
	private static View unityView;
	private enum Status{ PREPARED, LAUNCHING, PLAYING, PAUSE, STOP };
	private static final String TAG = "CustomUnityPlayer";
	
	/**
	 * 单例模式，初始化时加载
	 */
	public static CustomUnityPlayer getInstance(Activity activity){
		// Only the activity passed on the first call creates the player; later calls ignore their
		// argument.
		if(unityPlayer == null){
			synchronized (CustomUnityPlayer.class) {
				if(unityPlayer == null)
					unityPlayer = new CustomUnityPlayer(activity);
			}
		}
		return unityPlayer;
	}
	/**
	 * 单例模式，获取UnityPlayer view
	 */
    public static View getUnityView() {
    	if(unityView == null && unityPlayer != null)
    		unityView = unityPlayer.getView();
    	// Clears every child of the old parent, not just this view, so the cached view can be
    	// added to a new layout.
    	if(unityView != null && unityView.getParent() != null) {//从父布局中移除
    	    ViewGroup vg = (ViewGroup)unityView.getParent();
    	    vg.removeAllViews();
    	}
        return unityView;
    }
    
	private Status status;//当前播放状态
	private AndroidInterface.Interface_Unity_and_Android _interface;//回调接口函数
	
	/**
	 * 当前视频播放器单例模式<br>
	 * 回调函数通过AndroidInterface触发，通过this._interface触发开发者定义的接口函数<br>
	 */
	private CustomUnityPlayer(ContextWrapper contextwrapper){
		super(contextwrapper);
		setBackgroundColor(0);
		super.init(0, false);
		
		//设置保存录屏文件路径
		AndroidInterface.setRecordVideoSavePath(contextwrapper.getExternalFilesDir(null)+UNITY_RECORD_VIDEO_PATH);
		
		//设置回调接口
		AndroidInterface.set_interface(new AndroidInterface.Interface_Unity_and_Android() {
			
			@Override //开始播放
			public void onStartPlay() {
	        	Log.i(TAG, "onStartPlay()");
				status = Status.PLAYING;
				if(_interface != null)
					_interface.onStartPlay();
			}
			
			@Override //图片墙播放结束
			public void onPhotosWallFinish() {
	        	Log.i(TAG, "onPhotosWallFinish()");
				if(_interface != null)
					_interface.onPhotosWallFinish();
			}

			@Override //录屏结束
			public void onRecordFinish() {
	        	Log.i(TAG, "onRecordFinish()");
				if(_interface != null)
					_interface.onRecordFinish();
			}

			@Override//播放结束
			public void onPlayFinish() {
	        	Log.i(TAG, "onPlayFinish()");
				status = Status.STOP;
				if(_interface != null)
					_interface.onPlayFinish();
			}
			
		});
		
		status = Status.PREPARED;
    	Log.i(TAG, "prepared");
	}
	
	/**
	 * 播放视频，是否需要录制<br>
	 * 如果状态为LAUNCHING,则不会产生任何效果
	 */
	public void play(boolean needToRec) {
		// While LAUNCHING the call is ignored, so another start message is not sent before
		// onStartPlay sets PLAYING.
		if(this.status == Status.LAUNCHING)
			return;
		if(this.status == Status.PAUSE){
        	Log.i(TAG, "resume");
			super.resume();
			status = Status.PLAYING;//恢复播放
			return;
		}
		// A playing template is removed with OnlyDelTempl before new data is sent; PREPARED and
		// STOP launch directly.
		if(this.status == Status.PLAYING)
			stop();
		
    	Log.i(TAG, "launch, need to record?"+needToRec);
		
		//unity数据传递
		sendDataToUnity(needToRec);
		
		requestFocus();
		
		// The status is set after sending; it becomes PLAYING only through the onStartPlay
		// callback.
		status = Status.LAUNCHING;
	}
	
	/**
	 * 暂停播放
	 */
	public void pausePlay(){
		// Only a playing template can pause; any other state leaves the call without effect.
		if(this.status == Status.PLAYING){
			super.pause();
			clearFocus();
			status = Status.PAUSE;
        	Log.i(TAG, "pause");
		}
	}
	
	/**
	 * 是否处于启动状态
	 */
	public boolean isLaunching(){
		return this.status == Status.LAUNCHING;
	}
	/**
	 * 是否播放状态
	 */
	public boolean isPlaying(){
		return this.status == Status.PLAYING;
	}
	
	/**
	 * 手动停止播放，并将状态设置为STOP
	 */
	public void stop(){
		UnitySendMessage(UNITY_GAMEOBJECT_NAME, "OnlyDelTempl", "");
		status = Status.STOP;
    	Log.i(TAG, "stopManually");
	}
	
	/**
	 * 回调接口函数
	 */
	public void set_interface(AndroidInterface.Interface_Unity_and_Android _interface) {
		this._interface = _interface;
	}
	/**
	 * 数据传递实体类
	 */
	public class Album{
		//模板
		private String templ_type;
		
		//是否录屏
		private boolean needToRec;
		
		//帧率
		private int fps;
		
		//播放速度倍率
		private float time_scale;
		
		//图片文件路径数组
		@SuppressWarnings("unused")
		private String[] photos_url;
		//视频文件路径
		@SuppressWarnings("unused")
		private String movie_url;
		
		public Album(String templ_type, boolean needToRec, int fps, float time_scale, String[] photos_url, String movie_url) {
			this.templ_type = templ_type;
			this.needToRec = needToRec;
			this.fps = fps;
			this.time_scale = time_scale;
			this.photos_url = photos_url;
			this.movie_url = movie_url;
		}
		@Override
		public String toString() {
			return "Album [templ_type=" + templ_type + ", needToRec=" + needToRec + ", fps=" + fps + ", time_scale=" + time_scale
					+ ", photos_url=" + Arrays.toString(photos_url)
					+ ", movie_url=" + movie_url + "]";
		}
		
	}
	
    /**
     * unity数据传递函数
     */
    private void sendDataToUnity(boolean needToRecord){
    	
		// With no selected video, movie_url is sent as an empty string.
		String video_path="";
		if(CinemaResources.videoInfo != null && !TextUtils.isEmpty(CinemaResources.videoInfo.getPath())){
			video_path = FILE_URI_PREFFIX+CinemaResources.videoInfo.getPath();
		}
		
		String template = CinemaResources.getCurTemplate().name();
		// Drops the first eight characters of the enum constant's name, so a ten-character name
		// yields its last two; a name shorter than eight throws.
		String templ_type = template.substring(8);
		
		// The frame rate is fixed at 30 and the speed multiplier at 1.
		Album album = new Album(templ_type, needToRecord, 30, 1, getPhoto_uris(),video_path);
		
		Gson gson = new Gson();
    	Log.i(TAG, "send data into Unity: "+gson.toJson(album));
    	UnitySendMessage(UNITY_GAMEOBJECT_NAME, UNITY_START_METHOD_NAME, gson.toJson(album));
    }
    /**
     * Sizes the array by the template's photo count and takes non-empty image paths in order until
     * it is full. Remaining slots repeat the collected ones: five slots with paths A and B give A,
     * B, A, B, A. With no usable path, every slot stays null.
     */
    public String[] getPhoto_uris(){
    	String[] photo_uris = new String[CinemaResources.getCurTemplate().getPhotoNum()];
    	int i = 0,j = 0;
    	for(ImageInfo info : CinemaResources.images){
    		// This unbraced if guards the next one, so extra images are skipped once the array is
    		// full.
    		if(i < photo_uris.length)//实际照片数小于模板数
    		if(!TextUtils.isEmpty(info.getPath())){//照片路径不为空
    			photo_uris[i] = FILE_URI_PREFFIX+info.getPath();
    			i++;
    		}
    	}
    	for(;i < photo_uris.length; i++){
    		// j always stays below i, so each read hits a slot already filled; slot 4 copies slot
    		// 2, itself a copy of slot 0.
    		photo_uris[i] = photo_uris[j%photo_uris.length];
    		j++;
    	}
    	return photo_uris;
    }
}
