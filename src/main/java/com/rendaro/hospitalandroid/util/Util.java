/*
 * Static helpers used across the app, with no instances. They cover density-based unit conversion,
 * free-space checks, MD5/SHA-256 hex digests, date formatting, file-type checks by extension,
 * length-based form validation with masking, soft-keyboard and password-field toggles, and queries
 * of the running task and service lists. Most methods are independent and read only their
 * arguments and platform services. The class holds three pieces of shared state: the display
 * density read once at class load, a lazily created single-thread executor, and one last-click
 * timestamp shared by both double-click checks.
 */
package com.rendaro.hospitalandroid.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rendaro.hospitalandroid.ApplicationWrapper;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.helper.CryptHelper;
import com.rendaro.hospitalandroid.helper.StorageHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	private final static String TAG = "Util";

	/**
	 * Each file-type pattern puts (?i) after the literal dot, so only the extension is
	 * case-insensitive, and $ anchors it at the end: "a.JPG" matches but "a.jpg?x=1" does not. The
	 * video list also contains asf, so an ".asf" name passes both isMusic and isVideo.
	 */
	public static final Pattern IMAGE_PATTERN = Pattern
			.compile("\\.(?i)(png|jpeg|jpg|gif|bmp|cur|svg|svgz|tif|tiff|ico|jpe)$");
	public static final Pattern DOC_PATTERN = Pattern.compile("\\.(?i)(doc|docx|xls|xlsx|ppt|pptx|xlt|xltx|pdf|dot|dotx|txt|ods|xhtml|rtf|ots|odm|odt|html)$");
	public static final Pattern MUSIC_PATTERN = Pattern.compile("\\.(?i)(aac|mp3|wma|wav|mid|amr|asf|asx)$");
	public static final Pattern ZIP_PATTERN = Pattern.compile("\\.(?i)(zip|rar|7z|gz|tar)$");
	public static final Pattern VIDEO_PATTERN = Pattern
			.compile("\\.(?i)(flv|mpeg4|mpeg2|3gp|rm|mov|rmvb|mkv|wmv|avi|f4v|mp4|m3u8|m3u|asf|mov|3g2|mj2|mpeg|ts|m4v|webm|swf|dat|divx)$");

	public static final int VERSION = Build.VERSION.SDK_INT;

	/**
	 * Public and not final, so any caller can change the reserve that isStorageEnough adds to
	 * every request; it starts at 4 MiB.
	 */
	public static int MIN_SDCARD_SIZE = 4 * 1024 * 1024;
	
	/**
	 * Created on the first call to getSingleThreadPool and reused after that.
	 */
	private static ExecutorService singleThreadPool;
	
	/**
	 * Uses the system display density read at class load, not a Context, and truncates: at density
	 * 1.5, getPx(3) is 4.
	 */
	public static int getPx(int dip) {
		return (int) (dip * density);
	}

	/**
	 * Integer division by density truncates toward zero: at density 2.0, 5 px gives 2 dip.
	 */
	public static int getDip(int px) {
		return (int) (px / density);
	}
	
	// 是否存在SD卡
	public static boolean isSDCardExists() {
		// An SD card counts as present whenever StorageHelper reports a non-empty path; no mount
		// state is checked here.
		return !TextUtils.isEmpty(StorageHelper.getSdCardPathByAPI());
	}

	public static boolean isSDCardEnough() {
		return isSDCardEnough(0);
	}
	
	// 是否存在SD卡并且可用空间是否大于4M
	public static boolean isSDCardEnough(long minByte) {
		String sdcard = null;
		boolean result = false;
		if (Util.isSDCardExists()) {
			sdcard = StorageHelper.getSdCardPathByAPI();
			result = isStorageEnough(minByte, sdcard);
		}
		return result;
	}

	/**
	 * Free space is block size times available blocks, and it must cover minByte plus
	 * MIN_SDCARD_SIZE. Example: 4096-byte blocks with 2048 free give 8 MiB, which is enough for
	 * minByte up to 4 MiB. A path StatFs rejects with IllegalArgumentException yields false.
	 */
	public static boolean isStorageEnough(long minByte, String storagePath) {

		boolean result = false;
		try {
			StatFs statFs = new StatFs(storagePath);
			long nSize = statFs.getBlockSize();
			long nFreeBlock = statFs.getAvailableBlocks();
			long nSdCardSize = nSize * nFreeBlock;
			if (minByte + MIN_SDCARD_SIZE <= nSdCardSize) {
				result = true;
			}
		} catch (IllegalArgumentException e) {
		}
		return result;
	}

	/**
	 * Static fields initialise in textual order during class initialisation, so this is set before
	 * any method here can run.
	 */
	private static float density = Resources.getSystem().getDisplayMetrics().density;

	public static void openKeyboard(final Context mContext) {
		// Waits a fixed 200 ms before the toggle.
		openKeyboardDelay(mContext, 200);
	}

	public static void openKeyboardDelay(final Context mContext, int delay) {
		// The keyboard toggle runs on the Timer's own thread after delay milliseconds; the Timer
		// then ends, so its thread does not stay.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, delay);
	}
	
	/**
	 * 根据手机的分辨率将dip 的单位 : 像素(px)
	 */
	public static int dip2px(Context context, float dipValue) {
		// A null context returns the input truncated, with no scaling.
		if (context == null)
			return (int) dipValue;
		else {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to nearest: 10.3 dip at density 2.0 is 20.6 +
			// 0.5 = 21.1, giving 21.
			return (int) (dipValue * scale + 0.5f);
		}
	}

	/**
	 * 根据手机的分辨率将px(像素)的单位 :dip
	 */
	public static float px2dip(Context context, float pxValue) {
		// The cast to int makes the float result always a whole number, rounded to nearest.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率将sp(像素)的单位 :px
	 */
	public static int sp2px(Context context, float spValue) {
		if (context == null)
			return (int) spValue;
		else {
			// Uses scaledDensity, which includes the user's font-size setting, so the same sp
			// value can give different px on one device.
			final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
			return (int) (spValue * fontScale + 0.5f);
		}
	}

	/**
	 * 将px(像素)转换成符合手机的字体大小
	 */
	public static int dip2sp(Context context, float spValue) {
		if (context == null)
			return (int) spValue;
		else {
			final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
			final float scale = context.getResources().getDisplayMetrics().density;
			// Multiplies by density and divides by scaledDensity, so the result equals the input
			// whenever the user's font scale is 1.
			return (int) (spValue * scale / fontScale + 0.5f);
		}
	}
	
	/**
	 * 获得app版本号
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getApkVersionName(Context ctx) {
		// Reads the running app's own package.
		return getApkVersionName(ctx, ctx.getPackageName());
	}
	
	/**
	 * Turns "major.minor" into major * 100 + minor, so "2.3" gives 203. If the minor part fails to
	 * parse, the major part has already been added, so "2.x" gives 200. An empty first part, or a
	 * name without a minor part such as "3", gives 0.
	 */
	public static int fomatVersionName2Int(String apkVersionName){
		int versionInt = 0;
		// Only the first two dot-separated parts are read, so "2.3.1" gives 203, the same as
		// "2.3".
		String[] tempStringArr = apkVersionName.split("\\.");
		if( tempStringArr == null || tempStringArr.length < 2 ||
			TextUtils.isEmpty(tempStringArr[0]) || TextUtils.isEmpty(tempStringArr[1])){
			
			return versionInt;
		}
		
		try {
			versionInt = Integer.parseInt(tempStringArr[0]) * 100;
			versionInt += Integer.parseInt(tempStringArr[1]);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
		}
		return versionInt;
	}
	
	/**
	 * Cuts the version name at the first '-' or NUL character, whichever comes first. "1.4-beta"
	 * becomes "1.4", and a name with neither is returned whole. An unknown package gives "".
	 */
	private static String getApkVersionName(Context ctx, String strPackageName) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(strPackageName, 0);
			int nSep = pi.versionName.indexOf('-');
			// indexOf(0) searches for the character with code 0, not the digit '0'.
			int nSepZ = pi.versionName.indexOf(0);
			if (nSep == -1) {
				return nSepZ == -1 ? pi.versionName : pi.versionName.substring(0, nSepZ);
			} else if (nSepZ != -1) {
				return nSep < nSepZ ? pi.versionName.substring(0, nSep) : pi.versionName.substring(0, nSepZ);
			} else {
				return pi.versionName.substring(0, nSep);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// returns empty version name
		}
		return "";
	}

	/**
	 * Returns the digest as 64 lowercase hex characters with no separator, or "" if the algorithm
	 * or UTF-8 is unavailable.
	 */
	public static String toSHA256(String string) {
		String result = "";
		try {
			byte[] bytes = string.getBytes("UTF-8");
			MessageDigest algorithm;
			algorithm = MessageDigest.getInstance("SHA-256");
			algorithm.reset();
			algorithm.update(bytes);
			result = Util.toHexString(algorithm.digest(), "", false);
		} catch (NoSuchAlgorithmException e) {
			LOG.e(TAG, e.toString());
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, e.toString());
		}
		return result;
	}

	/**
	 * Same flow as toSHA256 but gives 32 lowercase hex characters.
	 */
	public static String toMD5(String string) {
		String result = "";
		try {
			byte[] bytes = string.getBytes("UTF-8");
			MessageDigest algorithm;
			algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			result = Util.toHexString(algorithm.digest(), "", false);
		} catch (NoSuchAlgorithmException e) {
			LOG.e(TAG, e.toString());
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, e.toString());
		}
		return result;
	}
	
	/**
	 * Emits two hex digits per byte and appends the separator after every byte, the last one
	 * included: {1, 2} with ":" gives "01:02:".
	 */
	public static String toHexString(byte[] bytes, String separator, boolean isUpperCase) {
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF stops negative bytes from sign-extending: byte -1 becomes "ff",
			// not "ffffffff".
			String hex = Integer.toHexString(b & 0xFF);
			if (isUpperCase)
				hex = hex.toUpperCase();
			// Pads single digits so byte 5 becomes "05" and each byte keeps a fixed width.
			if (hex.length() == 1) {
				hexString.append("0");
			}
			hexString.append(hex).append(separator);
		}
		return hexString.toString();
	}
	
	/**
	 * 生成4位随机码
	 * 
	 * @return
	 */
	public static String getRandomString() {

		// Two calls within the same millisecond get the same seed and so return the same string.
		long timeSeed = System.currentTimeMillis(); // 用时间作随机种子
		Random random = new Random(timeSeed);

		StringBuilder sbBuilder = new StringBuilder();
		// 因为输出的可能是字母和数字混合
		// 0-9的数字，其ASCII码数字是48-57，而a-z的字母，其ASCII码是97-122
		for (int i = 0; i < 4; i++) {
			// Values 0-9 are emitted as digits. Values 10-35 add 87, so 10 becomes 'a' (97) and 35
			// becomes 'z' (122).
			int nIntTemp = random.nextInt(36);
			if (nIntTemp < 10) {
				sbBuilder.append(String.valueOf(nIntTemp));
			} else {
				sbBuilder.append(String.valueOf((char) (nIntTemp + 87)));
			}
		}
		return sbBuilder.toString();
	}
	
	/**
	 * 截断文件名，前后不超过总长度一半，中间加个...
	 * 
	 * @param text
	 * @param maxLength
	 * @return
	 */
	public static String getEllipsizeMiddleString(String text, int maxLength) {
		// Works only when the text is longer than maxLength and maxLength is over 10. Example: 30
		// characters with maxLength 20 keep the first 8 and the last 8 (from index 22) around
		// "...", 19 characters in all.
		if (text != null && text.length() > maxLength && maxLength > 10) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(text.substring(0, maxLength / 2 - 2)).append("...")
					.append(text.subSequence(text.length() - maxLength / 2 + 2, text.length()));
			text = strBuilder.toString();
		}
		return text;
	}

	/**
	 * 时间
	 * 
	 * @param curSecondTime
	 * @return
	 */
	public static String getCurrentDayTime(long curSecondTime) {
		// The argument is in seconds, not milliseconds; 0 is treated as no time and gives "".
		if (curSecondTime == 0)
			return "";
		String curTimeString = "";

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
		// Formats in the device's default time zone.
		curTimeString = df.format(new Date(curSecondTime * 1000));

		return curTimeString;
	}
	

	public static String getCurrentDayTime2(long curSecondTime) {

		// Unlike getCurrentDayTime there is no zero check, so 0 formats as the epoch in the
		// device's time zone.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.SIMPLIFIED_CHINESE);
		String cur = simpledateformat.format(new Date(curSecondTime * 1000));

		return cur;
	}
	
	/**
	 * 获取当前时间 格式 yyyy-MM-dd HH:mm
	 * 
	 * @return
	 */
	public static String getMinuteTime() {
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.SIMPLIFIED_CHINESE);
		String cur = simpledateformat.format(new Date(currentTime));
		LOG.d(TAG, "cur::" + cur);
		return cur;
	}
	
	/**
	 * 获取详细时间
	 * 
	 * @return
	 */
	public static String getCurMillisTime() {

		// Minutes, seconds and milliseconds are joined with colons, e.g. "…12:05:09:042".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.SIMPLIFIED_CHINESE);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	

	/**
	 * 
	 * 获取User-Agent
	 * 
	 * @return
	 */
	public static String getUserAgent() {
		StringBuilder sbUserAgent = new StringBuilder();

		// 设备型号;平台-系统;系统版本
		sbUserAgent.append(Build.MODEL).append(";").append("android").append("-").append("android")
				.append(";").append(Build.VERSION.RELEASE);

		LOG.d(TAG, "UserAgent[" + sbUserAgent.toString() + "]");
		return sbUserAgent.toString();
	}
	
	/**
	 * 
	 * 检查版本是否可升级
	 * 
	 * @param versionServer
	 * @return
	 */
	public static boolean checkVersionUpdate(String versionServer) {
		// Compares the server version part by part as integers against the literal "2.0". The
		// first differing part decides, so "2.1" and "10.0" give true and "1.9" gives false. A
		// part count other than two, such as "2.0.1", gives false. A non-numeric part throws
		// NumberFormatException, which is not caught here.
		boolean result = false;
		if (!TextUtils.isEmpty(versionServer)) {
			String[] versionServerSplit = versionServer.split("\\.");
			String[] versionLocalSplit = "2.0".split("\\.");

			LOG.d(TAG, "" + versionServer);

			if (versionServerSplit.length == versionLocalSplit.length) {
				for (int i = 0; i < versionServerSplit.length; i++) {
					if (Integer.parseInt(versionServerSplit[i]) > Integer.parseInt(versionLocalSplit[i])) {
						result = true;
						break;
					} else if (Integer.parseInt(versionServerSplit[i]) < Integer.parseInt(versionLocalSplit[i])) {
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 判断是否是视频或图片
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isImageOrVideo(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}

		// An empty or null name is rejected here before either pattern runs.
		return isImage(name) || isVideo(name);
	}
	
	/**
	 * 判断是否是图片
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isImage(String name) {
		if (!TextUtils.isEmpty(name)) {
			Matcher m = IMAGE_PATTERN.matcher(name);
			if (m.find()) {
				return true;
			}
		}
		return false;

	}
	
	/**
	 * 判断是否是文档
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isDoc(String name) {
		if (!TextUtils.isEmpty(name)) {
			Matcher m = DOC_PATTERN.matcher(name);
			if (m.find()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断是否是音乐
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isMusic(String name) {
		if (!TextUtils.isEmpty(name)) {
			Matcher m = MUSIC_PATTERN.matcher(name);
			if (m.find()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断是否是视频
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isVideo(String name) {
		if (!TextUtils.isEmpty(name)) {
			Matcher m = VIDEO_PATTERN.matcher(name);
			if (m.find()) {
				return true;
			}
		}
		return false;
	}
	
	public static String getTopActivity() {

		ActivityManager am = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is requested.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		// Returns null when the task list is empty, while getTopActivityView returns "" in the
		// same case.
		return ((!taskInfo.isEmpty()) ? taskInfo.get(0).topActivity.getPackageName() : null);

	}
	
	public static String getTopActivityView() {

		ActivityManager am = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		return ((!taskInfo.isEmpty()) ? taskInfo.get(0).topActivity.getClassName() : "");

	}
	
	public static String getMACMD5(Context context){
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo info = wifi.getConnectionInfo(); 
		String macString = info.getMacAddress();
		if(TextUtils.isEmpty(macString)){
			return null;
		} else {
			LOG.d(TAG, "getmacmd5:" + CryptHelper.md5(macString.toUpperCase()));
			// The MAC is upper-cased before hashing, so the digest does not depend on the letter
			// case the platform reports. Null is returned when no address is available.
			return CryptHelper.md5(macString.toUpperCase());
		}
	}
	
	public static boolean isZipFile(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			// Matched on the whole path, so only the final extension counts: "a.tar.gz" matches
			// through gz.
			Matcher m = ZIP_PATTERN.matcher(filePath);
			if (m.find()) {
				return true;
			}
		}

		return false;
	}
	
	private static final String KEY_IS_ACTIVITED = "KEY_IS_ACTIVITED";
	
	public static String formatFileSize(long size){
		float fSize = 0.0f;
		String strSize = "";
		// Only sizes strictly above 1 MiB use "M", so exactly 1048576 bytes gives "1024.00K".
		// String.format uses the default locale, so the decimal mark can be a comma.
		if(size > 1024 * 1024){
			fSize = size / (1024.0f * 1024.0f);
			strSize = String.format("%.2fM", fSize);
		} else {
			fSize = size / 1024.0f;
			strSize = String.format("%.2fK", fSize);
		}
		
		return strSize;
	}
	
	/**
	 * Rearranges the four low bytes of uid, written b3 b2 b1 b0 from the top, into b1 b3 b0 b2,
	 * then XORs the result with a fixed constant. Example: 0x01020304 becomes 0x03010402 before
	 * the XOR.
	 */
	public static long encodeUid(long uid) {
		long sid = (uid & 0x0000ff00) << 16;
		// 0xffffff00 is a negative int literal that widens to a long with all upper bits set.
		// After the shift, the 0x00ff0000 mask keeps only byte b3 in its new slot.
		sid += ((uid & 0xffffff00) >> 8) & 0x00ff0000;
		sid += ((uid & 0x000000ff) << 8);
		sid += (((uid & 0x00ff0000) >> 16));

		return sid ^ 0x44EDF;
	}
	
	public static boolean isServiceRunning(final String className) {
		// Scans at most 60 running services and compares each service's class name exactly with
		// className.
		final ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) MyApplication
				.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(60);

		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString().equals(className)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isActivityOnTop() {
		ActivityManager am = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo != null && !taskInfo.isEmpty()) {
			String packageName = taskInfo.get(0).topActivity.getPackageName();
			LOG.d(TAG, "isActivityOnTop: " + packageName);
			// True only when the top task's package equals the package name held by
			// ApplicationWrapper.
			if (packageName.equals(ApplicationWrapper.getInstance().packageName)) {
				return true;
			}
		}
		return false;
	}
	
	public static String getCurrentAppPackageName() {
		ActivityManager am = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo != null && !taskInfo.isEmpty()) {
			// Returns "" rather than null when no task is reported.
			return taskInfo.get(0).topActivity.getPackageName();
		} else {
			return "";
		}
	}
	
	
	/**
	 * 创建快推方式
	 * @param context
	 * @param launcher
	 */
	public static void createShortcut(Context context, Class<?> launcher) {
		//创建快捷的Intent
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		//不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		//需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(R.string.app_name));
		//快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.ic_launcher);
		// The icon is passed as a resource reference, so the launcher loads it from this app's
		// resources.
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		//点击快捷图片，运行的程序主入口
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.setClass(context, launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,launcherIntent);
		//发送广播。OK
		context.sendBroadcast(shortcutintent);
	}
	
	/**
	 * 删除快捷方式
	 * @param context
	 * @param launcher
	 */
	public static void deleteShortcut(Context context, Class<?> launcher) {
		// The launcher matches the shortcut to remove by the name and launch intent, so both are
		// built here exactly as createShortcut builds them.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(R.string.app_name));

		shortcut.putExtra("duplicate", false);
		
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.setClass(context, launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,launcherIntent);//这里名字一定要跟上面创建快捷方式的名字一样
		context.sendBroadcast(shortcut);
	}
	
	/**
	 * 复制asset中的文件数据到指定目录
	 * 
	 * @param context
	 * @param assetsFolderName
	 * @param assetsFileName
	 * @param targetPath
	 * @return
	 */
	public static boolean copyAssetData(Context context, String assetsFolderName, String assetsFileName, String targetPath) {
		try {
			
			if (!TextUtils.isEmpty(assetsFolderName)) {
				// A separator is added only when a folder is given, so an empty folder name opens
				// the file at the asset root.
				assetsFolderName += File.separator;
			}
			
			// Both streams are closed on every path, a failed read or write included.
			try (InputStream is = context.getAssets().open(assetsFolderName + assetsFileName);
				 FileOutputStream fos = new FileOutputStream(targetPath + File.separator + assetsFileName)) {
				byte[] buffer = new byte[1024 * 10];
				int count = 0;
				// read returns -1 at end of stream; with a non-empty buffer it never returns 0, so
				// the > 0 test ends the loop only at the end.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
			}
			
			return true;
		} catch (IOException e) {
			LOG.d(TAG, e.getMessage());
		}
		return false;
	}
    
    /**
     * Tasks submitted through the returned executor run one at a time, in submission order, on one
     * shared worker thread.
     */
    public static ExecutorService getSingleThreadPool(){
    	if(singleThreadPool == null){
    		singleThreadPool = Executors.newSingleThreadExecutor();
    	}
    	return singleThreadPool;
    }

	private static final String SCHEME = "package";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称
     */
    private static final String APP_PKG_NAME_22 = "pkg";
    /**
     * InstalledAppDetails所在包名
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    /**
     * InstalledAppDetails类名
     */
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

    /**
     * 调用系统应用详情界面显示已安装应用程序的详细信息。
     *
     * @param context
     *      Activity或Service上下文
     * @param packageName
     *      应用程序包名
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<name>" URI, which is the data the application-details settings screen
        // expects.
        Uri uri = Uri.fromParts(SCHEME, packageName, null);
        intent.setData(uri);
        context.startActivity(intent);
    }

	/**
	 * Shared by both isFastDoubleClick overloads, so one click window covers every caller.
	 */
	private static long lastClickTime;

	/**
	 * A click inside the window returns true and does not move lastClickTime, so the window is
	 * measured from the last accepted click. With a 1500 ms window: accepted at 1000, 2000 is
	 * rejected, 2600 is 1600 ms on and accepted. The first call compares against 0 and is
	 * accepted, and a click in the same millisecond (difference 0) is accepted too.
	 */
	public static boolean isFastDoubleClick(int fastInterval) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < fastInterval) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Same rule as the overload above with a fixed 1500 ms window.
		if (0 < timeD && timeD < 1500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	public static String convertStreamToString(InputStream is) {
        if (is == null)
            return null;

        StringBuilder strBuilder = new StringBuilder();
        // Uses the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Appends "\n" after every line, the last one included, so "a" read alone returns
                // "a\n".
                strBuilder.append(line + "\n");
            }
        } catch (Exception e) {

        } finally {
            try {
                // The caller's stream is closed here in every case.
                is.close();
            } catch (IOException e) {

            }
        }
        return strBuilder.toString();
    }
	
	public static boolean isMobileValid(String mobile){
		// Checks only that there are exactly 11 characters; letters are not rejected.
		if(TextUtils.isEmpty(mobile) || mobile.length() != 11){
			return false;
		}
		return true;
	}
	
	public final static boolean isValidEmail(CharSequence target) {
	    if (TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	    	Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(target);
	        return matcher.matches();
	    }
	}
	
	
	public static boolean isUserNameValid(String userName){
		// Accepts 2 to 20 characters of any kind.
		if(TextUtils.isEmpty(userName) || userName.length() < 2 || userName.length() > 20){
			return false;
		}
		return true;
	}
	
	public static boolean isIdCardNumValid(String idCardNum){
		// Checks only that there are exactly 18 characters.
		if(TextUtils.isEmpty(idCardNum) || idCardNum.length() != 18){
			return false;
		}
		return true;
	}
	
	public static boolean isPWDValid(String password){
		// Accepts 6 to 20 characters of any kind.
		if(TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20){
			return false;
		}
		return true;
	}
	
	public static boolean isSMSCodeValid(String smsCode){
		// Checks only that there are exactly 6 characters.
		if(TextUtils.isEmpty(smsCode) || smsCode.length() != 6){
			return false;
		}
		return true;
	}
	
	public static String formatString(String string){
		if(TextUtils.isEmpty(string)){
			return "";
		}
		return string;
	}
	
	
	public static String getEncodeMobile(String mobile){
		if(!isMobileValid(mobile)){
			return "";
		}
		// Keeps the first and last three characters: "12345678901" becomes "123*****901", still 11
		// characters.
		return mobile.substring(0, 3) + "*****" + mobile.substring(mobile.length() - 3, mobile.length());
	}
	
	public static String getEncodeIdCardNum(String idcardNum){
		if(!isIdCardNumValid(idcardNum)){
			return "";
		}
		// Keeps the first five and last three characters around nine stars: "123456789012345678"
		// becomes "12345*********678", 17 characters.
		return idcardNum.substring(0, 5) + "*********" + idcardNum.substring(idcardNum.length() - 3, idcardNum.length());
	}
	
	public static boolean isClinicNumValid(String clinicNum){
		if(TextUtils.isEmpty(clinicNum)){
			return false;
		}
		return true;
	}
	
	
	public static void changePwdVisible(EditText editText){
		int visibleInputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		int curInputType = editText.getInputType();
		// The visible state is the bare TYPE_TEXT_VARIATION_VISIBLE_PASSWORD value set below,
		// without TYPE_CLASS_TEXT. Only that exact value switches to hidden; any other input type
		// switches to visible.
		if(curInputType == visibleInputType){
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}
	
	public static void changePwdVisible2(EditText editText) {
		// The cursor position is read before the switch and set again after it.
		int cursorPosition = editText.getSelectionStart();
        // Any transformation other than the password one, null excepted, is replaced by the
        // password transformation.
        if (editText.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(cursorPosition);
	}
	
	public static void hideSoftInputForce(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Works through the view's window token, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
	}
	
	public static void showSoftInputForce(View view) {
		InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// This toggles rather than shows, so it hides the keyboard if it is already visible;
		// toggleSoftInput below makes the same call.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static void toggleSoftInput(View view) {
		InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	public static String encodeBase64(String s) {
	    if (TextUtils.isEmpty(s))
	        return null;

	    // Encodes the platform-default-charset bytes. Base64.DEFAULT breaks output lines every 76
	    // characters and ends with a newline.
	    return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
	}
	
	public static String decodeBase64(String s) {
	    if (TextUtils.isEmpty(s))
	        return null;

	    String decoded = null;
	    try {
	        // Input that is not valid Base64 makes decode throw IllegalArgumentException, and the
	        // method then returns null.
	        byte[] bytes = Base64.decode(s, Base64.DEFAULT);
	        decoded = new String(bytes);
	    }
	    catch (IllegalArgumentException iae) {

	    }

	    return decoded;
	}
	
	public static void scanFile(Context ctx, String path) {
		// Asks the media scanner to index this one file so it shows up in media providers.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(path));
		scanIntent.setData(uri);
		ctx.sendBroadcast(scanIntent);
	}
}
