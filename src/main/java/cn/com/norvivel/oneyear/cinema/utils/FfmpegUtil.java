/*
 * Runs an ffmpeg binary as a child process to convert videos to 480 by 360 mpeg4 clips, cut them
 * to 10 seconds and turn them upright, grab single frames, and cut or mix audio. init must be
 * called first: it copies the binary out of the assets into the app's data directory. Every public
 * conversion builds an argument array that starts with the binary path and hands it to excuteCmd,
 * which returns false while the binary is not yet in place. The crop methods make two passes:
 * CutVideoTo10sAndRotate writes middle.mp4 next to the output, then a second command crops and
 * scales it, and the middle file is deleted. The running process is kept in a static field so that
 * stop can end it from another caller.
 */
package cn.com.norvivel.oneyear.cinema.utils;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import cn.com.norvivel.oneyear.utils.CommonConst;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 此类是对ffmpeg的具体的调用，如果更换底层实现，这里需要做相应的修改
 *
 */
public class FfmpegUtil implements CommonConst {
	private static final String TAG = "FfmpegUtil";
	
	/**
	 * Set by init and read by every command. While it is null, isInited is false.
	 */
	private static String ffmpegFilePath;
	/**
	 * The process that excuteCmd started last. It is shared by all callers, so when two commands
	 * run at once it holds only the later one, and stop ends that one.
	 */
	private static Process ffmpegProcess;
	
	/**
	 * Also false while the copy thread from init is still working, because the binary only appears
	 * at its final path after the rename.
	 */
	public static boolean isInited(){
		return !TextUtils.isEmpty(ffmpegFilePath) && new File(ffmpegFilePath).exists();
	}
	
	public static String getFfmpegFilePath(){
		return ffmpegFilePath;
	}
	
	public static void init(final Context context){
		// The binary sits in the app's own data directory. Commands issued right after init return
		// false until the background copy finishes.
		ffmpegFilePath = "/data/data/"+context.getPackageName()+"/"+FFMPEG_FILE_NAME;
		if(!isInited()){
			// isInited() checks only that the file exists. The copy and chmod are made on a side
			// file, renamed into place when both are done, so a copy under way or cut short is
			// never run and is made again on the next start.
			new Thread(){

				@Override
				public void run() {
					FileUtil.readFileOutOfAssets(context, FFMPEG_FILE_NAME, ffmpegFilePath + ".tmp");
					FileUtil.grantFilePermissionW_X_R(ffmpegFilePath + ".tmp");
					new File(ffmpegFilePath + ".tmp").renameTo(new File(ffmpegFilePath));
					Log.i(TAG, "FfmpegUtil init finish");
				}
				
			}.start();
		}
	}
	/**
	 * 将指定的视频格式化成标准的mp4视频
	 * @param srcVideoPath 待处理的源视频文件
	 * @param newVideoPath 格式化后的视频文件
	 * @return
	 */
	public static boolean formatToMp4(String srcVideoPath, String newVideoPath, boolean hasAac) {
		boolean result = false;
		
		if(TextUtils.isEmpty(srcVideoPath) || TextUtils.isEmpty(newVideoPath)){
			return result;
		}
		
		// Only the parent directory is made here; ffmpeg creates the output file itself.
		if(!new File(newVideoPath).getParentFile().exists()){
			new File(newVideoPath).getParentFile().mkdirs();
		}
		
		String[] formatToMp4Cmd;
		// With AAC audio the stream is copied unchanged. Otherwise -an leaves the output silent,
		// so audio in any other codec is dropped rather than re-encoded.
		if (hasAac) {
			// Re-encodes to mpeg4 at 1,000,000 bit/s and 30 frames per second, at 480 by 360 with
			// a 4:3 display aspect. There is no crop filter, so a 16:9 source is scaled to that
			// size as a whole. -y overwrites an existing output.
			formatToMp4Cmd = new String[] { ffmpegFilePath,
					"-i", srcVideoPath, "-b:v", "1000000", "-vcodec",
					"mpeg4", "-s", "480*360", "-aspect", "4:3", "-r", "30",
					"-preset", "ultrafast", "-tune", "fastdecode", "-strict",
					"-2", "-acodec", "copy", "-y", newVideoPath };
		} else {
			formatToMp4Cmd = new String[] { ffmpegFilePath,
					"-i", srcVideoPath, "-b:v", "1000000", "-vcodec",
					"mpeg4", "-s", "480*360", "-aspect", "4:3", "-r", "30",
					"-preset", "ultrafast", "-tune", "fastdecode", "-strict",
					"-2", "-an", "-y", newVideoPath };
		}
		
		result = excuteCmd(formatToMp4Cmd);

		return result;
	}
	/**
	 * 抽取视频指定时间点的一帧为图片
	 * @param srcVideoPath 待处理的源视频文件
	 * @param imageSavePath 图片保存路径
	 * @return
	 */
	public static boolean extractVideoFrame(String srcVideoPath, String imageSavePath, String time){
		boolean result = false;
		
		if(TextUtils.isEmpty(srcVideoPath) || !new File(srcVideoPath).exists()){
			return result;
		}
		
		if(!new File(imageSavePath).getParentFile().exists()){
			new File(imageSavePath).getParentFile().mkdirs();
		}
		
		// Placing -ss after -i makes ffmpeg decode up to the given time, which is an ffmpeg time
		// string such as "1.5" or "00:00:01". -t 0.001 keeps a single frame, and the image format
		// follows the extension of imageSavePath.
		String[] extractVideoFrameCmd = new String[]{ffmpegFilePath, "-i", srcVideoPath, "-ss", time, "-t", "0.001", "-y", imageSavePath};
		result = excuteCmd(extractVideoFrameCmd);
		
		return result;
	}
	/**
	 * 将指定的视频裁剪成比例为4：3，时长为10s,格式为mp4的视频
	 * @param srcVideoPath 待处理的源视频文件
	 * @param newVideoPath 裁剪后的视频文件
	 * @return
	 */
	public static boolean CropAndCutVideoTo10s(String srcVideoPath, String newVideoPath, int startTime, float heightWidthRatio, boolean hasAac) {
		boolean result = false;
		
		if(TextUtils.isEmpty(srcVideoPath) || TextUtils.isEmpty(newVideoPath)){
			return result;
		}
		
		if(!new File(newVideoPath).getParentFile().exists()){
			new File(newVideoPath).getParentFile().mkdirs();
		}

		// The intermediate clip has a fixed name in the output's directory, so two calls that
		// write into one directory at the same time use the same file.
		String middlePath = new File(new File(newVideoPath).getParentFile(), "middle.mp4").getAbsolutePath();
		
		// First pass: seek, cut to 10 s and turn the picture upright. If this pass fails, false is
		// returned before any crop is tried.
		boolean result_middle = CutVideoTo10sAndRotate(srcVideoPath, middlePath, startTime, hasAac);
		
		if(!result_middle){
			return result;
		}else{
			List<String> CropAndCutVieoTo10sCmd = new ArrayList<String>();
			CropAndCutVieoTo10sCmd.add(ffmpegFilePath);
			CropAndCutVieoTo10sCmd.add("-i");
			CropAndCutVieoTo10sCmd.add(middlePath);
			CropAndCutVieoTo10sCmd.add("-b:v");
			CropAndCutVieoTo10sCmd.add("1000000");
			CropAndCutVieoTo10sCmd.add("-vcodec");
			CropAndCutVieoTo10sCmd.add("mpeg4");
			// Rotation is read from the source, not from middle.mp4, because the first pass wrote
			// rotate 0 into the middle file.
			int rotate = MediaMetadataUtil.getRotate(srcVideoPath);
            // The middle file is already turned upright by CutVideoTo10sAndRotate, so the source
            // ratio is inverted to match it. Callers pass height over width, so a 16:9 frame's
            // 0.56 becomes about 1.78.
            if(rotate == 90 || rotate == 270){
            	heightWidthRatio = 1/heightWidthRatio;
            }
			// 0.75 is the height-to-width ratio of 4:3: a taller frame keeps its width, a wider one
			// its height. A ratio of exactly 0.75, or 0, adds no crop filter and the frame is only
			// scaled.
			if (heightWidthRatio != 0 && heightWidthRatio > 0.75) {
				CropAndCutVieoTo10sCmd.add("-vf");
				// With no x and y given, ffmpeg centres the crop window. An upright 720 by 1280
				// frame (ratio 1.78) keeps a 720 by 540 band from row 370 to row 909, which -s
				// then scales to 480 by 360.
				CropAndCutVieoTo10sCmd.add("crop=iw:iw*3/4");
			} else if (heightWidthRatio != 0 && heightWidthRatio < 0.75) {
				CropAndCutVieoTo10sCmd.add("-vf");
				// Here the height is kept. A 1920 by 1080 frame (ratio 0.56) gives a 1440 by 1080
				// window, centred so that it starts at x 240.
				CropAndCutVieoTo10sCmd.add("crop=ih*4/3:ih");
			}
			CropAndCutVieoTo10sCmd.add("-s");
			CropAndCutVieoTo10sCmd.add("480*360");
			CropAndCutVieoTo10sCmd.add("-aspect");
			CropAndCutVieoTo10sCmd.add("4:3");
			CropAndCutVieoTo10sCmd.add("-r");
			CropAndCutVieoTo10sCmd.add("30");
			CropAndCutVieoTo10sCmd.add("-preset");
			CropAndCutVieoTo10sCmd.add("ultrafast");
			CropAndCutVieoTo10sCmd.add("-tune");
			CropAndCutVieoTo10sCmd.add("fastdecode");
			CropAndCutVieoTo10sCmd.add("-strict");
			CropAndCutVieoTo10sCmd.add("-2");
			if (hasAac) {
				CropAndCutVieoTo10sCmd.add("-acodec");
				CropAndCutVieoTo10sCmd.add("copy");
			} else {
				CropAndCutVieoTo10sCmd.add("-an");
			}
			CropAndCutVieoTo10sCmd.add("-y");
			CropAndCutVieoTo10sCmd.add(newVideoPath);
			
			result = excuteCmd(CropAndCutVieoTo10sCmd.toArray(new String[CropAndCutVieoTo10sCmd.size()]));
			
			// The middle file is removed whether or not the second pass succeeded.
			new File(middlePath).delete();
			
			return result;
		}
	}
	
	/**
	 * 将指定的视频按照矩形裁剪坐标裁剪成比例为4：3，时长为10s,格式为mp4的视频
	 * @param srcVideoPath 待处理的源视频文件
	 * @param newVideoPath 裁剪后的视频文件
	 * @param location 裁剪矩阵的位置
	 * @return
	 */
	public static boolean CropAndCutVideoTo10s(String srcVideoPath, String newVideoPath, Point location, int startTime, float heightWidthRatio, boolean hasAac) {
		boolean result = false;
		
		if(TextUtils.isEmpty(srcVideoPath) || TextUtils.isEmpty(newVideoPath)){
			return result;
		}
		
		if(!new File(newVideoPath).getParentFile().exists()){
			new File(newVideoPath).getParentFile().mkdirs();
		}
		String middlePath = new File(new File(newVideoPath).getParentFile(), "middle.mp4").getAbsolutePath();
		boolean result_middle = CutVideoTo10sAndRotate(srcVideoPath, middlePath, startTime, hasAac);
		
		if(!result_middle){
			return result;
		}else{
			List<String> CropAndCutVieoTo10sCmd = new ArrayList<String>();
			CropAndCutVieoTo10sCmd.add(ffmpegFilePath);
			CropAndCutVieoTo10sCmd.add("-i");
			CropAndCutVieoTo10sCmd.add(middlePath);
			CropAndCutVieoTo10sCmd.add("-b:v");
			CropAndCutVieoTo10sCmd.add("1000000");
			CropAndCutVieoTo10sCmd.add("-vcodec");
			CropAndCutVieoTo10sCmd.add("mpeg4");
			int rotate = MediaMetadataUtil.getRotate(srcVideoPath);
            if(rotate == 90 || rotate == 270){
            	heightWidthRatio = 1/heightWidthRatio;
            }
			// The crop is chosen the same way as in the overload without location. location is
			// used only when a crop is added, so a ratio of 0 or exactly 0.75 ignores it.
			if (heightWidthRatio != 0 && heightWidthRatio > 0.75) {
				CropAndCutVieoTo10sCmd.add("-vf");
				// location is the top-left corner of the crop window, in pixels of the upright
				// middle frame. With a 720 by 1280 middle frame, location (0, 100) keeps rows 100
				// to 639.
				CropAndCutVieoTo10sCmd.add("crop=iw:iw*3/4:" + location.x+":"+location.y);
			} else if (heightWidthRatio != 0 && heightWidthRatio < 0.75) {
				CropAndCutVieoTo10sCmd.add("-vf");
				CropAndCutVieoTo10sCmd.add("crop=ih*4/3:ih:" + location.x+":"+location.y);
			}
			CropAndCutVieoTo10sCmd.add("-s");
			CropAndCutVieoTo10sCmd.add("480*360");
			CropAndCutVieoTo10sCmd.add("-aspect");
			CropAndCutVieoTo10sCmd.add("4:3");
			CropAndCutVieoTo10sCmd.add("-r");
			CropAndCutVieoTo10sCmd.add("30");
			CropAndCutVieoTo10sCmd.add("-preset");
			CropAndCutVieoTo10sCmd.add("ultrafast");
			CropAndCutVieoTo10sCmd.add("-tune");
			CropAndCutVieoTo10sCmd.add("fastdecode");
			CropAndCutVieoTo10sCmd.add("-strict");
			CropAndCutVieoTo10sCmd.add("-2");
			if (hasAac) {
				CropAndCutVieoTo10sCmd.add("-acodec");
				CropAndCutVieoTo10sCmd.add("copy");
			} else {
				CropAndCutVieoTo10sCmd.add("-an");
			}
			CropAndCutVieoTo10sCmd.add("-y");
			CropAndCutVieoTo10sCmd.add(newVideoPath);
			
			result = excuteCmd(CropAndCutVieoTo10sCmd.toArray(new String[CropAndCutVieoTo10sCmd.size()]));
			
			new File(middlePath).delete();
			
			return result;
		}
	}
	/**
	 * 将指定的视频裁剪成时长为10s,格式为mp4的视频，并按视频的旋转角度转正
	 * @param srcVideoPath 待处理的源视频文件
	 * @param newVideoPath 裁剪后的视频文件
	 * @return
	 */
	public static boolean CutVideoTo10sAndRotate(String srcVideoPath, String newVideoPath, int startTime, boolean hasAac) {
		boolean result = false;

		if(TextUtils.isEmpty(srcVideoPath) || TextUtils.isEmpty(newVideoPath)){
			return result;
		}
		
		if(!new File(newVideoPath).getParentFile().exists()){
			new File(newVideoPath).getParentFile().mkdirs();
		}
		
		List<String> CropAndCutVieoTo10sCmd = new ArrayList<String>();
		CropAndCutVieoTo10sCmd.add(ffmpegFilePath);
		// Placing -ss before -i seeks the input before decoding. startTime is in milliseconds, so
		// 2500 becomes "2.5" seconds.
		CropAndCutVieoTo10sCmd.add("-ss");
		Log.d(TAG, "start time = "+(startTime/1000.0f)+" when ffmpeg cut video");
		CropAndCutVieoTo10sCmd.add(""+(startTime/1000.0f));
		CropAndCutVieoTo10sCmd.add("-i");
		CropAndCutVieoTo10sCmd.add(srcVideoPath);
		CropAndCutVieoTo10sCmd.add("-t");
		// Keeps at most 10 seconds from the start point; if less remains, the clip is shorter.
		CropAndCutVieoTo10sCmd.add("00:00:10");
		CropAndCutVieoTo10sCmd.add("-b:v");
		CropAndCutVieoTo10sCmd.add("1000000");
		CropAndCutVieoTo10sCmd.add("-vcodec");
		CropAndCutVieoTo10sCmd.add("mpeg4");

		// Only 90, 180 and 270 add a filter. Any other value, including 0, leaves the frames as
		// they are.
		int rotate = MediaMetadataUtil.getRotate(srcVideoPath);
		Log.i(TAG, "rotate=" + rotate);
		if (rotate == 90) {
			CropAndCutVieoTo10sCmd.add("-vf");
			// transpose=1 turns the frame 90 degrees clockwise and transpose=2 turns it
			// counter-clockwise. vflip and hflip together turn it 180 degrees.
			CropAndCutVieoTo10sCmd.add("transpose=1");
		} else if (rotate == 180) {
			CropAndCutVieoTo10sCmd.add("-vf");
			CropAndCutVieoTo10sCmd.add("vflip,hflip");
		} else if (rotate == 270) {
			CropAndCutVieoTo10sCmd.add("-vf");
			CropAndCutVieoTo10sCmd.add("transpose=2");
		}
		CropAndCutVieoTo10sCmd.add("-r");
		CropAndCutVieoTo10sCmd.add("30");
		CropAndCutVieoTo10sCmd.add("-preset");
		CropAndCutVieoTo10sCmd.add("ultrafast");
		CropAndCutVieoTo10sCmd.add("-tune");
		CropAndCutVieoTo10sCmd.add("fastdecode");
		CropAndCutVieoTo10sCmd.add("-strict");
		CropAndCutVieoTo10sCmd.add("-2");
		// The output's rotation tag is cleared because the pixels are already upright. If the tag
		// were left in place, players would turn the picture a second time.
		CropAndCutVieoTo10sCmd.add("-metadata:s:v");
		CropAndCutVieoTo10sCmd.add("rotate='0'");
		if (hasAac) {
			CropAndCutVieoTo10sCmd.add("-acodec");
			CropAndCutVieoTo10sCmd.add("copy");
		} else {
			CropAndCutVieoTo10sCmd.add("-an");
		}
		CropAndCutVieoTo10sCmd.add("-y");
		CropAndCutVieoTo10sCmd.add(newVideoPath);

		result = excuteCmd(CropAndCutVieoTo10sCmd.toArray(new String[CropAndCutVieoTo10sCmd.size()]));

		return result;
	}
	/**
	 * 合成背景音和配音
	 * @return
	 */
	public static boolean compositeAudios(String newPath, String bgMusicPath, String voicePath) {
		boolean result = false;
		
		// Both inputs are mixed, so an empty newPath or either input empty returns false.
		if(TextUtils.isEmpty(newPath) || TextUtils.isEmpty(bgMusicPath) || TextUtils.isEmpty(voicePath)){
			return result;
		}
		
		if(!new File(newPath).getParentFile().exists()){
			new File(newPath).getParentFile().mkdirs();
		}
	
		List<String> compositeAudiosCmds = new ArrayList<String>();
		compositeAudiosCmds.add(ffmpegFilePath);
		compositeAudiosCmds.add("-i");
		compositeAudiosCmds.add(bgMusicPath);
		compositeAudiosCmds.add("-i");
		compositeAudiosCmds.add(voicePath);
		compositeAudiosCmds.add("-filter_complex");
		// The first input (bgMusicPath) is played at 1.5 times its volume and the second
		// (voicePath) at 13 times. amerge then joins them into one stream that carries the
		// channels of both inputs, so two stereo inputs give four channels.
		compositeAudiosCmds.add("[0:a] volume=volume=1.5 [a];[1:a] volume=volume=13.0 [b];[a][b] amerge=inputs=2");
		// -f forces an mp4 container whatever extension newPath has.
		compositeAudiosCmds.add("-f");
		compositeAudiosCmds.add("mp4");
		compositeAudiosCmds.add("-preset");
		compositeAudiosCmds.add("ultrafast");
		compositeAudiosCmds.add("-tune");
		compositeAudiosCmds.add("fastdecode");
		compositeAudiosCmds.add("-strict");
		compositeAudiosCmds.add("-2");
		compositeAudiosCmds.add("-y");
		compositeAudiosCmds.add(newPath);

		result = excuteCmd(compositeAudiosCmds.toArray(new String[compositeAudiosCmds.size()]));
		
		return result;
	}
	
	/**
	 * 截取音频的前desDuration秒，并在最后fadeoutTime秒淡出
	 */
	public static boolean CutAudioWithFadingout(String srcAudioPath, String newAudioPath, int desDuration, int fadeoutTime) {
		boolean result = false;
		
		if(TextUtils.isEmpty(srcAudioPath) || !new File(srcAudioPath).exists()){
			return result;
		}
		
		if(!new File(newAudioPath).getParentFile().exists()){
			new File(newAudioPath).getParentFile().mkdirs();
		}
		
		// The fade starts desDuration minus fadeoutTime seconds in. With 37 and 3, the output is
		// 37 s long and fades out from 34 s over 3 s. A fadeoutTime larger than desDuration gives
		// a negative start.
		String[] CutAudioTo37sCmd = new String[]{ffmpegFilePath, "-i", srcAudioPath, "-ss", "0", "-t", desDuration+"", "-af", "afade=t=out:st="+(desDuration-fadeoutTime)+":d="+fadeoutTime, "-strict", "-2", "-y", newAudioPath};
		
		result = excuteCmd(CutAudioTo37sCmd);
		
		return result;
	}
	/**
	 * 执行ffmpeg命令
	 * @param cmds ffmpeg命令参数
	 * @return
	 */
	public static boolean excuteCmd(String... cmds){
		boolean result = false;
		// Every command passes through here, so all conversions return false until init's copy is
		// in place.
		if(!isInited()){
			Log.e(TAG, "FfmpegUtil is not inited correctly yet!");
			return result;
		}
		long begin = System.currentTimeMillis();
		Process process;
		try {
			// stderr is merged into stdout because ffmpeg writes its log to stderr. Reading the
			// one stream to its end drains both, so the child does not block on a full pipe before
			// waitFor is reached.
			process = ffmpegProcess = new ProcessBuilder(cmds).redirectErrorStream(true).start();
		} catch (IOException e) {
			Log.e(TAG, "Failed to start a ffmpeg cmd process: "+Arrays.toString(cmds),e);
			return result;
		}
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Log.v(TAG,"***Starting FFMPEG***");
			Log.v(TAG,"CMD: " + Arrays.toString(cmds));
	        String line;
			// Reads until ffmpeg closes its output, which happens when it exits or when stop
			// destroys it. The calling thread is blocked for the whole run.
			while ((line = reader.readLine()) != null) {
				Log.v(TAG, "***"+line+"***");
	        }
			Log.v(TAG,"***Ending FFMPEG***");
			Log.v(TAG, "ffmpeg cmd excutable time: "+(System.currentTimeMillis()-begin)+"ms");
			if(reader!=null){
				reader.close();
			}
			// True only when ffmpeg exits with 0. An error exit, or a process stopped meanwhile,
			// gives false.
			result = process.waitFor() == 0;
			// Clears the shared field after a normal exit. By then the process has finished, so
			// destroy has nothing left to end.
			stop();
		} catch (IOException e) {
			Log.e(TAG, "read ffmpeg cmd excuting stream error",e);
		} catch (InterruptedException e) {
			Log.e(TAG, "wait for ffmpeg cmd exit interrupted",e);
		}
		
		return result;
	}
	
	/**
	 * Can be called from another thread to end a running command. The blocked read in excuteCmd
	 * then ends, and that call returns false.
	 */
	public static void stop() {
		if (ffmpegProcess != null) {
			ffmpegProcess.destroy();
			ffmpegProcess = null;
		}
	}
}
