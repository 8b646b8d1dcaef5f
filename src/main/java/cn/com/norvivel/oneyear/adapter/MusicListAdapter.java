/*
 * Lists background music choices in three parts: one row per Music enum value, then a "recorded
 * music" title row, then one row per recorded file path in recordMusics. getCount and getItem
 * follow this layout, with the title at index Music.values().length. getMusicPath turns a row into
 * a file path, and getView ticks the row whose path equals the activity's current music path.
 * Tapping the right-hand area either opens RecordMusicActivity with that path and closes the
 * picker, or, for recorded rows, asks before deleting the file, its database record and its list
 * entry.
 */
package cn.com.norvivel.oneyear.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.MusicSelectActivity;
import cn.com.norvivel.oneyear.activity.RecordMusicActivity;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.cinema.utils.PixelUtil;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.entity.Music;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;

import java.io.File;
import java.util.List;

public class MusicListAdapter extends BaseAdapter implements CommonConst {
	
	private static final int ITEM_VIEW_TYPE_TITLE = 0;// 标题
	private static final int ITEM_VIEW_TYPE_OTHER = 1;

	private MusicSelectActivity activity;
	private List<String> recordMusics;
	
	public MusicListAdapter(MusicSelectActivity activity, List<String> recordMusics) {
		this.activity = activity;
		this.recordMusics = recordMusics;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the one index between the enum rows and the recordings is a title. With 5 Music
		// values, for example, index 5 is the title and index 6 is recordMusics.get(0).
		return position == Music.values().length ? ITEM_VIEW_TYPE_TITLE : ITEM_VIEW_TYPE_OTHER;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// The + 1 counts the title row, so with no recordings the list still ends with the title.
		return Music.values().length + recordMusics.size() + 1;
	}

	@Override
	public Object getItem(int index) {
		// Returns a Music for enum rows, a String path for recorded rows, and null for the title.
		return index < Music.values().length ? Music.values()[index]
				: index > Music.values().length ? recordMusics.get(index - Music.values().length - 1)
						: null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// The title view is built new and returned at once without a tag. getItemViewType
			// keeps it from being handed back for a normal row.
			if (getItemViewType(position) == ITEM_VIEW_TYPE_TITLE) {
				TextView textView = new TextView(activity);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setPadding(PixelUtil.dip2px(activity, 15), PixelUtil.dip2px(activity, 30), 0, 0);
				textView.setText(activity.getString(R.string.recorded_music));
				textView.setTextColor(activity.getResources().getColor(R.color.music_select_text_normal));
				return textView;
			}
			
			convertView = getConvertView();
			holder = (ViewHolder) convertView.getTag();
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reached when a recycled title view comes back for the title row. It already shows the
		// title, so it is returned unchanged.
		if (getItemViewType(position) == ITEM_VIEW_TYPE_TITLE) {
			return convertView;
		}
		
		if (position < Music.values().length) {
			holder.nameTv.setText(Music.values()[position].getShowName());
			// Only Music values that allow voice recording show the narrator label and arrow;
			// other enum rows get an empty label.
			if (Music.values()[position].canRecordVoice()) {
				holder.recordMusicTv.setText(R.string.music_narrator);
				holder.arrowIv.setVisibility(View.VISIBLE);
			}
			else {
				holder.recordMusicTv.setText(null);
				holder.arrowIv.setVisibility(View.INVISIBLE);
			}
		}
		else {
			// Recorded rows are labelled by their offset from the title, so the first recording
			// (index length + 1) shows custom1.mp3.
			holder.nameTv.setText("custom" + (position - Music.values().length) + ".mp3");
			holder.recordMusicTv.setText(R.string.delete);
			holder.arrowIv.setVisibility(View.INVISIBLE);
		}
		
		// A null path, such as an enum row whose video file is missing, counts as not selected.
		if (getMusicPath(position) != null && getMusicPath(position).equals(activity.getMusicPath())) {
			holder.tickIv.setBackgroundResource(R.drawable.music_select_listitem_tick);
			holder.nameTv.setTextColor(activity.getResources().getColor(R.color.music_select_text_selected));
		}
		else {
			holder.tickIv.setBackgroundResource(R.drawable.music_select_listitem_notick);
			holder.nameTv.setTextColor(activity.getResources().getColor(R.color.music_select_text_normal));
		}
		
		holder.recordLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label text chooses the action. Only recorded rows carry the delete string,
				// so every enum row, even one with an empty label, opens the recorder.
				if (activity.getString(R.string.delete).equals(holder.recordMusicTv.getText())) {
					showDeleteConfirmDialog(position);
				}
				else {
					intentToRecordMusicActivity(position);
				}
			}
		});
		return convertView;
	}

	private View getConvertView() {
		View convertView = LayoutInflater.from(activity).inflate(R.layout.music_select_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.recordLayout = (LinearLayout) convertView.findViewById(R.id.layout_right);
		holder.nameTv = (TextView) convertView.findViewById(R.id.tv_music_name);
		holder.tickIv = (ImageView) convertView.findViewById(R.id.iv_tick);
		holder.recordMusicTv = (TextView) convertView.findViewById(R.id.tv_right_text);
		holder.arrowIv = (ImageView) convertView.findViewById(R.id.iv_arrow);
		convertView.setTag(holder);
		return convertView;
	}
	
	private void intentToRecordMusicActivity(int position) {
		Intent intent = new Intent(activity, RecordMusicActivity.class);
		intent.putExtra(RecordMusicActivity.EXTRA_BG_MUSIC_PATH, getMusicPath(position));
		intent.putExtra("position", position);
		activity.startActivity(intent);
		activity.finish();
	}
	
	public String getMusicPath(int position) {
		String path = null;

		if (position < Music.values().length) {
			// Enum rows use the 45s template folder when a video path is set and its file exists.
			// They use the 37s folder when there is no video info or the path is empty. When a
			// path is set but its file is missing, the result stays null. The file name is the
			// enum name in lower case plus ".mp4".
			if (CinemaResources.videoInfo != null && !TextUtils.isEmpty(CinemaResources.videoInfo.getPath())) {
				File file = new File(CinemaResources.videoInfo.getPath());
				if (file.exists()) {
					path = activity.getExternalFilesDir(null)
							+ TEMPLATE_MUSIC_45s_DIR_PATH
							+ Music.values()[position].name().toLowerCase()
							+ ".mp4";
				}
			}
			else {
				path = activity.getExternalFilesDir(null)
						+ TEMPLATE_MUSIC_37s_DIR_PATH
						+ Music.values()[position].name().toLowerCase()
						+ ".mp4";
			}
		}
		else if (position < getCount() && position > Music.values().length) {
			path = recordMusics.get(position - Music.values().length - 1);
		}
		
		return path;
	}

	private class ViewHolder {
		LinearLayout recordLayout;
		TextView nameTv;
		ImageView tickIv;
		TextView recordMusicTv;
		ImageView arrowIv;
	}

	/**
	 * 显示删除录音对话框
	 * @param position
	 */
	private void showDeleteConfirmDialog(final int position) {
		CommonUtils.showAlertDialog(activity, "提示", "确定要删除该录音吗？", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String filePath = getMusicPath(position);
				// The database record and the file are both found by the same path from
				// getMusicPath.
				MicroFilmDatabaseManager.getInstance(activity).deleteRecordMusicInfo(
						PreferencesUtils.getUserID(activity), filePath);
				Log.i("tag", "position==" + position);
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				// If the deleted recording was the active choice, its playback is stopped and the
				// finish control is disabled, since that selection no longer exists.
				if (!TextUtils.isEmpty(filePath) && filePath.equals(activity.getMusicPath())) {
					activity.stopMusic();
					activity.setFinishTvClickable(false);
				}
				// Uses the same offset as getMusicPath, so the entry removed is the one whose file
				// was just deleted, and the rebind renumbers the custom labels.
				recordMusics.remove(position - Music.values().length - 1);
				notifyDataSetChanged();
			}
		});
	}

}
