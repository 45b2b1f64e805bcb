/*
 * Static helpers that write a string to a file, read a whole file back into a string, and build a
 * cache path for a compressed image. Reading and writing both copy through 1024-char buffers and
 * use the platform default charset, so a round trip keeps the text as long as that charset does
 * not change. Failures are logged rather than thrown.
 */
package com.rendaro.hospitalandroid.helper;

import android.content.Context;

import com.rendaro.hospitalandroid.util.LOG;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

public class FileHelper {

	private static final String TAG = "FileHelper";

	/**
	 * 字符串转换成文件
	 * @param string
	 * @param distPath
	 */
	public static boolean string2File(String string, String distPath) {
		boolean success = true;
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;

		try {
			File distFile = new File(distPath);
			// Creates missing parent directories; the result of mkdirs is ignored, so a failure
			// shows up as the IOException thrown when FileWriter opens the file.
			if (!distFile.getParentFile().exists()) {
				distFile.getParentFile().mkdirs();
			}
			bufferedReader = new BufferedReader(new StringReader(string));
			// FileWriter truncates any existing file before writing.
			bufferedWriter = new BufferedWriter(new FileWriter(distFile));
			char buf[] = new char[1024]; // 字符缓冲区
			int len;
			while ((len = bufferedReader.read(buf)) != -1) {
				bufferedWriter.write(buf, 0, len);
			}
			bufferedWriter.flush();
		} catch (IOException ioException) {
			// Only an IOException turns the result false.
			success = false;
			LOG.e(TAG, ioException.toString());
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ioException) {
					LOG.e(TAG, ioException.toString());
				}
			}
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException ioException) {
					LOG.e(TAG, ioException.toString());
				}
			}
		}

		LOG.d(TAG, "string2File " + success);
		return success;
	}

	/**
	 * 文件转换成字符串
	 * @param filePath
	 * @return
	 */
	public static String file2String(String filePath) {
		InputStreamReader reader = null;
		StringWriter writer = new StringWriter();
		try {
			reader = new InputStreamReader(new FileInputStream(filePath));

			char[] buffer = new char[1024];
			int n = 0;
			while (-1 != (n = reader.read(buffer))) {
				writer.write(buffer, 0, n);
			}
			writer.flush();

		} catch (Exception e) {
			LOG.e(TAG, e.toString());
			// Any exception, a missing file included, returns "", the same result as reading an
			// empty file.
			return "";
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					LOG.e(TAG, e.toString());
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LOG.e(TAG, e.toString());
				}
			}
		}

		return writer.toString();

	}

	public static String getCompressedImagePath(Context context, String originImagePath) {
		// The same origin path always maps to the same name; hashCode can be negative, which gives
		// names such as "-123.jpg".
		String fileName = originImagePath.hashCode() + ".jpg";
		// The directory string is joined directly to the file name, with no separator added.
		String distFilePath = StorageHelper.getImageCacheDirPath(context) + fileName;

		return distFilePath;
	}

}
