/*
 * Shows the current user's recorded music paths in a list, lets a tap preview one, and on confirm
 * stores the choice in CinemaResources.musicInfo before reopening MicrofilmMakingActivity. The
 * list is filtered by whether a video is already chosen: 37s recordings without one, 45s
 * recordings with one. Two fields carry the state: musicPath is the current selection and oldPath
 * is the track last started by a tap. Playback goes through one MediaPlayer, which onPause
 * releases and playMusic rebuilds on demand.
 */
package cn.com.norvivel.oneyear.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.adapter.MusicListAdapter;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.cinema.activity.MicrofilmMakingActivity;
import cn.com.norvivel.oneyear.cinema.utils.FileUtil;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.entity.Music;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;

import com.baidu.mobstat.StatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicSelectActivity extends StatActivity implements CommonConst,
		View.OnClickListener {
	private static final String TAG = "MusicSelectActivity";
	private String oldPath;
	private String musicPath;
	private RelativeLayout titleBack;
	private RelativeLayout titleComplete;
	private ListView musicListView;
	private TextView finishTv;
	private MusicListAdapter musicListAdapter;
	private List<String> recordMusicPaths;
	private MediaPlayer mediaPlayer;

	/**
	 * 
	 * @param musicPath
	 *            選中的音樂路徑
	 * @param needToPlayMusic
	 *            是否播放該音樂
	 */

	public void selectMusic(String musicPath, boolean needToPlayMusic) {
		if (!TextUtils.isEmpty(musicPath)) {
			this.musicPath = musicPath;
			musicListAdapter.notifyDataSetChanged();
			setFinishTvClickable(true);
			Log.i(TAG, "oldpath= " + oldPath + ",new path= " + musicPath);
			if (needToPlayMusic) {
				stopMusic();
				if ((TextUtils.isEmpty(oldPath) && !TextUtils
						.isEmpty(musicPath)) || (!oldPath.equals(musicPath))) {// 第一次播放或者播放与上一次不一样的音乐
					playMusic(musicPath);
					oldPath = musicPath;
				} else {// 停止播放已经在播放中的音乐
					oldPath = null;
				}
			}
		}
	}

	/**
	 * The order matters. initView creates the adapter before initMusicsData fills its list. Intent
	 * extras are read after the database so a passed path overrides the preselection. Scrolling
	 * comes last, once musicPath is final.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_select);
		initView();
		initMediaPlayer();
		initMusicsData();
		getDataOfIntentFromRecordMusicActivity();
		scrollToSelectedItem();
	}

	private void scrollToSelectedItem() {
		for (int i = 0; i < musicListAdapter.getCount(); i++) {
			if (!TextUtils.isEmpty(musicPath)
					&& musicPath.equals(musicListAdapter.getMusicPath(i))) {
				final int curPosition = i;
				// The delay gives the list time to lay out so its visible positions are known. The
				// selected row is then placed mid-screen. For example, with rows 0 to 8 visible
				// the offset is 4, so item 10 is selected at position 6, clamped to 0 near the
				// top.
				musicListView.postDelayed(new Runnable() {
					public void run() {
						int offset = (musicListView.getLastVisiblePosition() - musicListView
								.getFirstVisiblePosition()) / 2;
						int position = curPosition - offset;
						Log.i(TAG,
								"musicListView.getLastVisiblePosition()=="
										+ musicListView
												.getLastVisiblePosition()
										+ ",musicListView.getFirstVisiblePosition()=="
										+ musicListView
												.getFirstVisiblePosition()
										+ ",offset == " + offset
										+ ",position == " + position);
						musicListView.setSelection((position < 0) ? 0 : position);
					}
				}, 300);

				break;
			}
		}
	}
 
	private void initView() {
		titleBack = (RelativeLayout) findViewById(R.id.title_left_layout);
		titleComplete = (RelativeLayout) findViewById(R.id.title_right_layout);
		musicListView = (ListView) findViewById(R.id.musicListView);
		finishTv = (TextView) findViewById(R.id.title_right_tv);
		titleBack.setOnClickListener(this);
		titleComplete.setOnClickListener(this);

		// This list is shared with the adapter, so later additions to it show only after
		// notifyDataSetChanged.
		recordMusicPaths = new ArrayList<String>();
		musicListAdapter = new MusicListAdapter(this, recordMusicPaths);
		musicListView.setAdapter(musicListAdapter);
		musicListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectMusic(musicListAdapter.getMusicPath(position),
								true);
					}
				});
	}

	private void initMusicsData() {
		SaveMusicToSdcard();
		readRecordMusicsFromDB();
		// Preselects the project's current music without playing it. CinemaResources.musicInfo is
		// dereferenced here and must be non-null.
		selectMusic(CinemaResources.musicInfo.getPath(), false);
	}

	private void initMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		// playMusic never calls start() itself. Playback begins only through this listener once
		// preparation completes.
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();
					}
				});
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.stop();
					}
				});
	}

	private void readRecordMusicsFromDB() {
		// A video counts as chosen only when videoInfo exists and has a non-empty path. Paths
		// matching neither directory are skipped.
		boolean isUserSelectVideo = false;
		if (CinemaResources.videoInfo != null
				&& !TextUtils.isEmpty(CinemaResources.videoInfo.getPath()))
			isUserSelectVideo = true;
		List<String> musicPaths = MicroFilmDatabaseManager.getInstance(this)
				.getRecordMusicInfos(PreferencesUtils.getUserID(this));
		for (String musicPath : musicPaths) {
			if (!isUserSelectVideo && musicPath.contains(RECORD_MUSIC_37s_DIR_PATH)) {
				recordMusicPaths.add(musicPath);// 未選擇視頻,顯示37s的音樂
			} else if (isUserSelectVideo
					&& musicPath.contains(RECORD_MUSIC_45s_DIR_PATH)) {
				recordMusicPaths.add(musicPath);// 已選擇視頻,顯示45s的音樂
			}
		}
		musicListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_layout:
			// The selection is kept only if its file still exists on disk; otherwise the default
			// music is chosen. Both buttons leave through onBackPressed.
			if(!TextUtils.isEmpty(this.musicPath)&&new File(this.musicPath).exists()){
				CinemaResources.musicInfo.setPath(this.musicPath);
			}else{
				CinemaResources.selectDefaultMusic(this);
			}
			onBackPressed();
			break;
		case R.id.title_left_layout:
			onBackPressed();
			break;
		}

	}


	
	// 將raw中的模板音樂複製到外部存儲
	private void SaveMusicToSdcard(){ 
		// For each Music constant whose files are not found, both raw resources (45s and 37s) are
		// mapped to target files under the app's external files directory. They are then copied by
		// an asynchronous ReadResFromRaw task.
		for(Music music :Music.values()){
			if(!FileUtil.isFileExists(getExternalFilesDir (null )+TEMPLATE_MUSIC_37s_DIR_PATH+
					music.name().toLowerCase()+".mp4", getExternalFilesDir (null )+TEMPLATE_MUSIC_45s_DIR_PATH))
			{
			    Map<Integer,String>params=new HashMap<Integer,String>();
			    params.put(music.getRawId45s(), getExternalFilesDir (null )+TEMPLATE_MUSIC_45s_DIR_PATH+
					music.name().toLowerCase()+".mp4");
			    params.put(music.getRawId37s(), getExternalFilesDir (null )+TEMPLATE_MUSIC_37s_DIR_PATH+
					music.name().toLowerCase()+".mp4");
				CinemaResources.ReadResFromRaw rr=	new CinemaResources.ReadResFromRaw(this,params,true,null);
				rr.execute();
			}
		}
	} 

	public void setFinishTvClickable(boolean clickable) {
		titleComplete.setClickable(clickable);
		// White marks the confirm button as enabled, light gray as disabled.
		if (clickable) {
			finishTv.setTextColor(getResources().getColor(R.color.white));
		} else {
			finishTv.setTextColor(getResources().getColor(R.color.light_gray));
		}
	}

	public static final String EXTRA_RECORD_MUSIC_PATH = "record_music_path";

	private void getDataOfIntentFromRecordMusicActivity() {
		String customMusicPath = getIntent().getStringExtra(
				EXTRA_RECORD_MUSIC_PATH);
		int cposition = getIntent().getIntExtra("cposition", 0);
		// A path passed in the intent is appended to the list, selected, and saved to the database
		// for the user. musicPath equals customMusicPath at this point because selectMusic has
		// just set it.
		if (!TextUtils.isEmpty(customMusicPath)) {
			recordMusicPaths.add(customMusicPath);
			selectMusic(customMusicPath, false);
			MicroFilmDatabaseManager.getInstance(this).saveRecordMusic(
					PreferencesUtils.getUserID(this), musicPath);
		}
		// Zero is the default value of the extra, so position 0 can never be chosen through it.
		if (cposition != 0) {
			selectMusic(musicListAdapter.getMusicPath(cposition), false);
		}
	}

	public void playMusic(String musicPath) {
		try {
			if (mediaPlayer == null) {
				initMediaPlayer();
			}
			if (!TextUtils.isEmpty(musicPath)) {
				// reset() returns the player to idle, which setDataSource requires before a new
				// source is set.
				mediaPlayer.reset();
				File file = new File(musicPath);
				FileInputStream fis = new FileInputStream(file);
				try {
					mediaPlayer.setDataSource(fis.getFD());
				} finally {
					// The player holds its own copy of the descriptor.
					fis.close();
				}
				mediaPlayer.prepare(); // might take long! (for buffering, etc)
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception when PlayMusic()", e);
		}
	}

	public void stopMusic() {
		// Stops only while playing, so calling it on a stopped or released player reference is
		// harmless.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	@Override
	public void onBackPressed() {
		// The activity finishes and a new MicrofilmMakingActivity is started, with a slide
		// animation instead of the default transition.
		finish();
		startActivity(new Intent(MusicSelectActivity.this, MicrofilmMakingActivity.class));
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onPause() {
		// The player is released here and nulled, so playMusic() creates a new one through
		// initMediaPlayer() when needed. Nothing plays any more, so the next tap plays again.
		if (mediaPlayer != null) {
			stopMusic();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		oldPath = null;
		super.onPause();
	}

	/**
	 * Returns the current selection, which is null until something has been selected.
	 */
	public String getMusicPath() {
		return musicPath;
	}
}
