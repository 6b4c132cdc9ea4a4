/*
 * Finds the storage folders and does basic file work: existence checks, folder creation, recursive
 * deletion, bitmap decoding and writing a string to a file. getFilePath picks external storage
 * when it is mounted and otherwise the package's data folder. getImgPath appends
 * AppDefs.AppImgPath to that root and creates the folder when it is missing.
 */
package com.beltetia.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 文件操作 */
public class FileUtils {

	/** 检查文件或文件夹是否存在 */
	public static boolean exists(String path) {
		if (path == null || path.length() < 1)
			return false;
		File f = new File(path);
		if (f.exists())
			return true;
		return false;
	}

	/** 检查文件或文件夹是否存在,不存在则创建文件夹 */
	public static boolean mkdirs(String path) {
		boolean isSuccess = true;
		if (path == null)
			return false;
		File f = new File(path);
		if (f.exists())
			return true;
		else {
			// Missing parent folders are created too; false means the folder could not be made.
			isSuccess = f.mkdirs();
		}
		return isSuccess;
	}

	/** 删除文件夹内的文件和文件夹(包括目录本身) */
	public static boolean deleteDir(String path) {
		boolean isSuccess = false;
		if (path != null) {
			File file = new File(path);
			if (file != null && file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					// files is null when the folder cannot be listed.
					for (int i = 0; files != null && i < files.length; i++) {
						if (files[i].isDirectory()) {
							// Each subfolder is emptied and removed first, because delete only
							// removes a folder that is empty.
							deleteDir(files[i].getAbsolutePath());
						} else {
							files[i].delete();
						}
					}
				}
				file.delete();
				// Success means the path is gone, so a child that could not be deleted leaves the
				// folder behind and yields false.
				isSuccess = !file.exists();
			}
		}
		return isSuccess;
	}

	/** SD卡根目录 */
	public static String getSDFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/";
	}

	/** 手机data目录 */
	public static String getRootFilePath() {
		return Environment.getDataDirectory().getAbsolutePath() + "/data/"
				+ AppDefs.PACKAGENAME + "/";
	}

	/** 获取软件的根目录(有SD卡时为SD卡根目录,否则为data目录) */
	public static String getFilePath() {
		return hasSDCard() ? getSDFilePath() : getRootFilePath();
	}

	/** 检查SD卡是否插上 */
	public static boolean hasSDCard() {
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
	}

	/** 图片缓存目录,不存在则创建 */
	public static String getImgPath() {
		// With storage mounted, this is the external root followed by "mc/Cache/icon/".
		String imgpath = FileUtils.getFilePath() + AppDefs.AppImgPath;
		if (!exists(imgpath)) {
			mkdirs(imgpath);
		}
		return imgpath;
	}

	public static Bitmap getBitmapFromFile(String filepath) {
		return BitmapFactory.decodeFile(filepath);
	}

	/** 将字符串内容写入文件 */
	public static File getFileFromBytes(String data, String FilePath) {
		BufferedOutputStream stream = null;
		File file = null;
		// Bytes use the platform default charset, and a null data throws here, before the try.
		byte[] b = data.getBytes();
		try {
			file = new File(FilePath);
			// An existing file is overwritten, and a missing parent folder makes this throw, which
			// leads to a null result.
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
				}
			}
		}

		// null when the file could not be opened or written (the buffered bytes are written on close).
		return file;
	}

}
