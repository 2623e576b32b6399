/*
 * Prepares photos for upload: compressImage decodes a downscaled Bitmap, saveBitmap writes it as a
 * JPEG into the cache's upload folder, and deleteCacheFile empties that folder. The other methods
 * are standalone helpers for PNG bytes, recursive directory size and a readable size string.
 */
package com.torreto.torreto.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torreto.torreto.MyApplication;

/**
 * 文件工具：上传前压缩图片的临时文件、目录大小
 */
public class FileUtils {
	private static final int MAX_SIDE = 1280;
	/**
	 * Appended to file names so two saves in the same millisecond still get different names.
	 */
	private static int sCount = 0;

	private static File getUploadDir() {
		File dir = new File(MyApplication.getInstance().getCacheDir(), "upload");
		dir.mkdirs();
		return dir;
	}

	/**
	 * 按比例缩小读入图片，长边不超过1280像素；读不出时返回null
	 */
	public static Bitmap compressImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles the sample until the long side fits: a 4000-pixel side gives 2000, still too
		// large, then 1000, so sample is 4. If no size was read, the loop does not run.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 存为临时JPEG文件，返回其路径
	 */
	public static String saveBitmap(Bitmap bitmap) throws IOException {
		File file = new File(getUploadDir(), System.currentTimeMillis() + "_" + (sCount++) + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 删除saveBitmap留下的临时文件
	 */
	public static void deleteCacheFile() {
		File[] files = getUploadDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so quality 100 has no effect; recycling comes after compress because a
		// recycled bitmap cannot be compressed.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle)
			bmp.recycle();
		return out.toByteArray();
	}

	/**
	 * 目录（含子目录）中文件的总字节数
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.isDirectory())
			return 0;
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getDirSize(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * 如 512B、1.50KB、2.30MB、1.00GB
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024)
			return df.format(size / (1024.0 * 1024)) + "MB";
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
