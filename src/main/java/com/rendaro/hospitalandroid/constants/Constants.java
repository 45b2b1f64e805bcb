/*
 * Holds app-wide constants: role and message-type codes, image size and resize limits, photo
 * selection counts, and request codes for activity calls.
 */
package com.rendaro.hospitalandroid.constants;

/**
 * 共享常量类
 */

public class Constants {
	public final static String DOCTOR = "1";
	public final static String PATIENT = "2";
	
	public final static String MSGTYPE_TEXT = "1";
	public final static String MSGTYPE_IMAGE = "2";
	
	public final static int PHOTO_MAX_SIZE= 200;
	
	public final static int RESIZEBITMAP_HEIGHT= 960;//压缩bitmap公用宽高(宽高之比为1:2)
	public final static int RESIZEBITMAP_WIDTH= 480;//压缩bitmap公用宽高(宽高之比为1:2)
	
	public final static int  MAX_SUPPORE_SELECTION= 8;//最多可选择8张
	/**
	 * Unlike MAX_SUPPORE_SELECTION, this field is not final. It is shared state that any code can
	 * reassign at run time, and it starts at 8.
	 */
	public static int  MAX_SELECTION= 8;//可选择张数
	
	/*****Activity调用等跳转**********/
	public final static int REQUEST_PHOTOSELECTE = 1001;//选择图片
	public final static int REQUEST_ALBUM = 1002;//相册
	public final static int REQUEST_SHOOT_IMAGE = 1003;//拍照
	public final static int REQUEST_ADD_REGISTRATION = 1004;//预约挂号
	public final static int REQUEST_HOSPITAL_INFORMATION = 1005;//医院信息
	
}
