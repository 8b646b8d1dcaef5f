/*
 * Concatenates the video tracks of several MP4 files with mp4parser, can add audio tracks from
 * another file cut to the video length, and writes the result. Any IOException or RuntimeException
 * is logged and reported as false.
 */
package cn.com.norvivel.oneyear.cinema.utils;

import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用mp4parser拼接视频（只取视频轨），并可加入一条按视频长度截取的音轨
 */
public class Mp4ParserUtil {
	private static final String TAG = "Mp4ParserUtil";

	/**
	 * 按顺序拼接视频，写到outPath
	 */
	public static boolean appendVideos(List<String> videoPaths, String outPath) {
		return appendVideosAndAudio(null, videoPaths, outPath);
	}

	/**
	 * 按顺序拼接视频，再把audioPath的音轨截到与视频一样长后加入，写到outPath
	 */
	public static boolean appendVideosAndAudio(String audioPath, List<String> videoPaths, String outPath) {
		try {
			List<Track> videoTracks = new ArrayList<Track>();
			for (String path : videoPaths) {
				for (Track track : MovieCreator.build(path).getTracks()) {
					// Only tracks with handler "vide" are kept, in the order of videoPaths, so
					// audio in the inputs is dropped.
					if ("vide".equals(track.getHandler())) {
						videoTracks.add(track);
					}
				}
			}
			Movie result = new Movie();
			Track video = new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()]));
			result.addTrack(video);

			if (audioPath != null) {
				// Track duration is in timescale units: 900000 at a timescale of 90000 is 10
				// seconds.
				double videoSeconds = (double) video.getDuration() / video.getTrackMetaData().getTimescale();
				for (Track track : MovieCreator.build(audioPath).getTracks()) {
					// Every "soun" track in the audio file is added, and each is cut separately.
					if ("soun".equals(track.getHandler())) {
						result.addTrack(cropToSeconds(track, videoSeconds));
					}
				}
			}

			Container out = new DefaultMp4Builder().build(result);
			FileOutputStream fos = new FileOutputStream(outPath);
			try {
				out.writeContainer(fos.getChannel());
			} finally {
				// Closing in finally releases the file even when writing throws.
				fos.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "appendVideosAndAudio", e);
		} catch (RuntimeException e) {
			Log.e(TAG, "appendVideosAndAudio", e);
		}
		return false;
	}

	/** 从头截取音轨，取到时长达到seconds的那个采样为止 */
	private static Track cropToSeconds(Track track, double seconds) {
		long timescale = track.getTrackMetaData().getTimescale();
		long[] durations = track.getSampleDurations();
		long time = 0;
		int end = 0;
		// Stops after the first sample that reaches seconds, so the result can run slightly long:
		// 1024-unit samples at timescale 44100 with 1 second give end 44, about 1.02 seconds.
		// Shorter audio keeps all its samples.
		while (end < durations.length && (double) time / timescale < seconds) {
			time += durations[end];
			end++;
		}
		return new CroppedTrack(track, 0, end);
	}
}
