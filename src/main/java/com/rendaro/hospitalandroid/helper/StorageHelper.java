/*
 * Works out file and directory paths for the app's cached and saved files. Cache paths sit under
 * the context's external cache directory when it is usable, and under the internal cache directory
 * otherwise. Saved-file paths sit under the DCIM folder of external storage. The storage root
 * comes first from Environment's state and directory checks; when that gives nothing, it falls
 * back to dev_mount entries read from /etc/vold.fstab. getCachedFilePath uses the application
 * context from MyApplication.getContext(); only getDiskCacheDirPath creates the directory it
 * returns.
 */
package com.rendaro.hospitalandroid.helper;

import android.content.Context;
import android.os.Environment;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.util.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 *文件存储管理
 */
public class StorageHelper {
	
	private static final String TAG=StorageHelper.class.getName();
	private static String sdcardPath=null;//已过时保存的sd卡路径
	private static final String UNIQUENAME_IMAGE="images";
	
	/**
	 * Bare file names that getCachedFilePath joins onto the root cache directory.
	 */
	public static final String CACHED_FILE_NAME_REPORTLIST="cached_reportlist";
	public static final String CACHED_FILE_NAME_ILLNESSLIST="cached_illnesslist";
	public static final String CACHED_FILE_NAME_PHYSICALLIST="cached_physicallist";
	public static final String CACHED_FILE_NAME_MESSAGELIST="cached_messagelist";
	
	public static String getCachedFilePath(String cachedFileName){
		// getDiskCacheDir with an empty name builds a path with a trailing separator, which File
		// drops, so getPath() is the cache directory itself, e.g. ".../cache" plus
		// "/cached_reportlist".
		String cachedFilePath=getDiskCacheDir(MyApplication.getContext()).getPath() + File.separator+cachedFileName;
		LOG.d(TAG,"cached file path:"+cachedFilePath);
		return cachedFilePath;
	}
	
	/**
	 * 获取保存文件路径
	 */
	public static String getSavedFilePath(String savedFileName){
		// Joins storage root, DCIM folder name and file name, e.g.
		// "/storage/emulated/0/DCIM/a.jpg"; neither the folder nor the file is created here.
		String savedFilePath=getSdCardPathByAPI()+File.separator+Environment.DIRECTORY_DCIM+File.separator+savedFileName;
		LOG.d(TAG,"saved file path:"+savedFilePath);
		return savedFilePath;
	}

    /**
     * 通过API获取Sd卡路径
     */
    public static String getSdCardPathByAPI(){
    	// This local hides the static field of the same name; it stays null when neither the API
    	// check nor the vold.fstab fallback gives a writable directory.
    	String sdcardPath = null;
        //通过API直接获取SDCard路径
    	boolean sdCardExist = false;
        if (Environment.MEDIA_MOUNTED.equals(
        		Environment.getExternalStorageState())) {   //判断sd卡是否存在
        	sdCardExist = true;
        }
        if(sdCardExist)
        { 
        	File sdcardPathFile = Environment.getExternalStorageDirectory();
        	// The external root is taken only when it both exists and reports canWrite.
        	if (sdcardPathFile.exists() && sdcardPathFile.canWrite()) {  /**有sd卡是是否存在且是否具有读写权限*/
        		sdcardPath =  sdcardPathFile.getAbsolutePath();
        	}
        }
        // Fallback runs only when the API path was not accepted.
        if(sdcardPath==null)
        {
        	//从vold.fstab文件里获取
            String mountPath=null; 
            ArrayList<String> devMountList = getDevMountList();
            if(devMountList != null && !devMountList.isEmpty())
            {
            	// Every entry is checked and a later passing entry overwrites mountPath, so the
            	// last writable mount in file order wins.
            	for(String devMount : devMountList)
            	{
            		File f = new File(devMount);  	
		            if(f.exists() && f.isDirectory() && f.canWrite())
		            {  
		                // canWrite alone is not relied on: a timestamped directory is created and
		                // deleted, and an entry where that fails is not counted, nor does it drop an
		                // earlier good one.
		                File testWritable = new File(f.getAbsolutePath(), "test_" + System.currentTimeMillis());  
		                if(testWritable.mkdirs())    //有时候有的目录是系统保护,这样我们也不能把它算作存储空间
		                {  
		                    testWritable.delete();     
		                    mountPath = f.getAbsolutePath();  
		                } 
		                else
		                {  
	                		continue;
		                }
		            }
            	}
            	// A trailing separator is added only in this fallback branch; the API branch
            	// returns the path without one.
            	if(mountPath != null)
            	{
	            	File sdCardFile = new File(mountPath);
	            	sdcardPath = sdCardFile.getAbsolutePath(); 
	                if(!sdcardPath.endsWith(File.separator)){
	                	sdcardPath += File.separator;
	                }
            	}
            }
        }
    	return sdcardPath;   
    }      
      
    /*将会查找/etc/目录中的vold.fstab文件并从中解析出dev_mount*/  
    private static ArrayList<String> getDevMountList() {
    	// Returns null when the file is absent. Otherwise each line starting with "dev_mount"
    	// gives its third space-separated token, e.g. "dev_mount sdcard /mnt/sdcard auto" gives
    	// "/mnt/sdcard".
    	File vold_fstab_file = new File("/etc/vold.fstab");
    	if(!vold_fstab_file.exists())
    	{
    		return null;
    	}  
        ArrayList<String> out = null;  
        BufferedReader br = null;
        try {
        	br = new BufferedReader(new FileReader("/etc/vold.fstab"));
        } catch (FileNotFoundException e) {  	
        	LOG.e(TAG,e.getMessage());
        }     
        // Once the file exists the list is non-null, though it is empty when no line matches.
        out = new ArrayList<String>();
        try {  
            String line = null;  
            while (null != (line = br.readLine())) {  
                if (line.startsWith("dev_mount")) {      
                    String[] toks = line.split(" ");  
                    out.add(toks[2]);  
                }  
            }  
        } catch (IOException e) {         	
        	LOG.e(TAG,e.getMessage());
        } finally{
        	try {
				br.close();
			} catch (IOException e) {
				LOG.e(TAG,e.getMessage());
			}
        }
        return out;
    }   
	
	/**  
     * 获取缓存目录  
     */    
    public static File getDiskCacheDir(Context context) {  
        return getDiskCacheDir(context,"");  
    }  
      
    /** 获取缓存目录 */  
    public static File getDiskCacheDir(Context context, String uniqueName) {    
        final String cachePath;    
        // External cache is used when storage is mounted or is built in and not removable;
        // otherwise the internal cache directory is used.
        // An external cache that is not there at the moment falls back to the internal one.
        if((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) 
        		|| !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null){    
            cachePath = context.getExternalCacheDir().getPath();    
        } else {    
            cachePath = context.getCacheDir().getPath();    
        }
        // The directory is not created here, unlike in getDiskCacheDirPath.
        return new File(cachePath + File.separator + uniqueName);    
    }
    
    /**
     * Image cache lives in the "images" subdirectory of the disk cache and is created on first
     * call.
     */
    public static String getImageCacheDirPath(Context context) {  
        return getDiskCacheDirPath(context,UNIQUENAME_IMAGE);  
    }
    
    /** 获取缓存目录路径*/  
    public static String getDiskCacheDirPath(Context context, String uniqueName) {    
        final String cachePath;    
        // An external cache that is not there at the moment falls back to the internal one.
        if((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) 
        		|| !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null){    
            cachePath = context.getExternalCacheDir().getPath();    
        } else {    
            cachePath = context.getCacheDir().getPath();    
        }
        // Ends in a separator so callers can append a file name directly; the result of mkdirs is
        // ignored and the path is returned either way.
        String diskCacheDirPath=cachePath + File.separator + uniqueName+File.separator;
        File diskCacheDir=new File(diskCacheDirPath);
        if(!diskCacheDir.exists()){
        	diskCacheDir.mkdirs();
        }
        return diskCacheDirPath;
    }
}
