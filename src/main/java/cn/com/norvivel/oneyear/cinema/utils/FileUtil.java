/*
 * Copies bundled data out of the app package to file paths: assets, raw resources, and drawables
 * saved as JPEG. It also makes timestamped video file names, runs chmod on a file, checks a
 * directory for a name, and deletes files or one level of directory contents. readFileOutOfAssets
 * and readFileOutOfRaw both end in readFileFromInputStream, which takes over the stream it is
 * given and closes it on each path. FfmpegUtil.init uses the asset copy and the chmod to install
 * its binary.
 */
package cn.com.norvivel.oneyear.cinema.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.photos.utils.PhotoUtil;
import cn.com.norvivel.oneyear.utils.CommonConst;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

public class FileUtil implements CommonConst {
	private static final String TAG = "FileUtil";
	
    
    /**
     * 创建基于时间的视频文件名
     * @return
     */
    public static String createVideoFileNameWithDate() {
		// 用日期给文件命名
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar counts months from 0, so one is added and January becomes 1.
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		// Each field after the year is padded to two digits, so different times never share a
		// name: January 11 01:00:00 gives the year followed by 0111010000.
		return String.format(Locale.US, "%d%02d%02d%02d%02d%02d.mp4", year, month, date, hour, minute,
				second);
	}
    /**
     * 从assets中拷贝文件到指定路径
     * @param assetFileName 待拷贝的文件
     * @param desFilePath 拷贝到的目的路径
     */
    public static void readFileOutOfAssets(Context context,String assetFileName,String desFilePath) {
    	InputStream in;
		try {
			in = context.getAssets().open(assetFileName);
		} catch (IOException e) {
			Log.e(TAG, "failed to open assets file "+assetFileName, e);
			return;
		}
        // The stream is handed over here; readFileFromInputStream closes it.
        readFileFromInputStream(context, in, desFilePath);
    }
    
	public static void readFileOutOfRaw(Context context,int rawId, String desFilePath) {
		// -1 means there is no resource, and nothing is copied.
		if (rawId != -1) {
			InputStream inputstream = context.getResources().openRawResource(rawId);
			readFileFromInputStream(context, inputstream,desFilePath);
		}
	}
	
	public static void readDrawableOutOfRes(Context context,int drawableId, String desFilePath){
		if(drawableId != -1){
			try{
				// Decodes the whole drawable into memory. An OutOfMemoryError while decoding or
				// saving is caught and only logged, so the caller gets no sign of it.
				Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(),drawableId);
				PhotoUtil.saveAsJPGto(imageBitmap,desFilePath);
			}catch(OutOfMemoryError E){
				Log.e("OutOfMemoryError","FileUtil:readDrawableOutOfRes(Context context,int drawableId,String desFilePath)");
			}
		}
	}
    
	public static void readFileFromInputStream(Context context,
			InputStream inStream, String desFilePath) {
		// The stream is closed even when the path is empty, because this method owns the stream
		// once it is called.
		if (inStream == null || TextUtils.isEmpty(desFilePath)) {
			closeInput(inStream);
			return;
		}
		if (!new File(desFilePath).getParentFile().exists()) {
			new File(desFilePath).getParentFile().mkdirs();
		}
		OutputStream out;
		try {
			out = new BufferedOutputStream(new FileOutputStream(desFilePath));
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file " + desFilePath + " not found"
					+ "when copyFileOutOfAssets", e);
			closeInput(inStream);
			return;
		}
		byte[] buf = new byte[1024];
		int len;
		boolean copied = false;
		try {
			// read returns -1 at the end of the stream, which ends the loop. A read of 0 bytes
			// writes nothing and the loop goes on.
			while ((len = inStream.read(buf)) >= 0) {
				out.write(buf, 0, len);
			}
			copied = true;
		} catch (IOException e) {
			Log.e(TAG, "file read or write failed" + "when copyFileOutOfAssets",
					e);
		}
		// Runs even after a copy error. A partly written file is then deleted, so that callers
		// checking for the file copy it again.
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			copied = false;
			Log.e(TAG, "output stream flush or close failed" + "when copyFileOutOfAssets",e);
		}
		closeInput(inStream);
		if (!copied) {
			new File(desFilePath).delete();
		}
	}

	/**
	 * Close errors are logged and not passed on, so they do not change the outcome of the copy.
	 */
	private static void closeInput(InputStream inStream) {
		try {
			if (inStream != null) {
				inStream.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "input stream close failed" + "when copyFileOutOfAssets", e);
		}
	}
    
    public static void grantFilePermissionW_X_R(String filePath){
    	try {
			// Mode 755 gives the owner read, write and execute, and everyone else read and
			// execute.
			String _command[] = {"/system/bin/chmod", "755", filePath};
			Process _process = new ProcessBuilder(_command).start();
			try {
				// Waits for chmod to finish so the mode is set before the caller goes on. An
				// interrupt skips the wait.
				_process.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			_process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * @param fileName 文件名称
	 * @param dirPath 文件所在目录的路径
	 * @return
	 */
    public static boolean isFileExists(String fileName,String dirPath){
    	boolean isexits = false;
    	File dir = new File(dirPath);

		// Looks only at direct children, matched by exact name. A missing or empty directory gives
		// false.
		if (TextUtils.isEmpty(fileName) || !dir.exists() || dir.list() == null
				|| dir.list().length == 0) {
			return false;
		}
    	
    	String[] nameList = dir.list();
    	
    	for(String name : nameList){
    		if(fileName.equals(name)){
    			isexits = true;
    			break;
    		}
    	}
    	return isexits;
    }
    
    /**
     * 文件删除功能。 删除文件；若为文件夹，则删除其下的文件，文件夹为空时删除文件夹本身
     * @param filePath 文件的存储的路径
     * @return 最后一次删除操作是否成功
     */
    public static boolean deleteFile(String filePath){
		if (!TextUtils.isEmpty(filePath)) {
			File desF = new File(filePath);
			if (desF.exists() && desF.isDirectory()) {
				File[] desFiles = desF.listFiles();
				if (desFiles != null && desFiles.length > 0) {
					boolean deleteSuccess = false;
					// Only one level is removed. Each child is deleted once, a child directory
					// that still holds files fails, and the result is that of the last child in
					// the listing. A non-empty directory itself stays; an empty one is deleted
					// below.
					for (File f : desFiles) {
						deleteSuccess = f.delete();
					}
					return deleteSuccess;
				}
				return new File(filePath).delete();
			}
			if (desF.exists()) {
				return new File(filePath).delete();
			}
		}
		return false;
    }
    /**
     * 删除多个文件夹或者文件
     * @param filePaths 多个文件或者文件夹路径
     * @return 最后一个路径是否删除成功
     */
    public static boolean deleteFile(String... filePaths){
    	boolean deleteSuccess = false;
    	
    	// Every path is tried, even after a failure. Only the last path's result is returned, and
    	// no paths at all gives false.
    	for(String path:filePaths){
    		deleteSuccess = FileUtil.deleteFile(path);
    	}
    	return deleteSuccess;
    }

    public static boolean deleteFileByUri(String... fileUris){
    	boolean deleteSuccess = false;
    	
    	for(String uri:fileUris){
    		deleteSuccess = FileUtil.deleteFileByUri(uri);
    	}
    	return deleteSuccess;
    }
    
    public static boolean deleteFileByUri(String fileUri){
    	return !TextUtils.isEmpty(fileUri) ? deleteFile(fileUri.substring(fileUri.indexOf("//")+2)): false;
    }

	public static void clearCinemaResources(Context context) {
		// CinemaResources.clear runs first. deleteFile then empties, one level deep, the directory
		// whose path is the app's external files directory with CINEMA_RESROUCE_DIR_PATH appended.
		CinemaResources.clear();
		FileUtil.deleteFile(context.getExternalFilesDir(null)+ CINEMA_RESROUCE_DIR_PATH);
	}
}
