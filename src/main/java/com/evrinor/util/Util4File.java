/*
 * Static helpers for file-system, bitmap and native-library work. String paths are wrapped in
 * WQXFile for existence checks, deletes, copies, moves, renames and unzipping. Most failures are
 * logged and turned into false, null, 0 or an empty string rather than thrown. Bitmap helpers
 * crop, mask into circles, add reflections and blur, and return the drawn result. programStart
 * must run first: it stores the Context and sets BACKUP_LIB_FILE_PATH, and loadLibrary, copySoFile
 * and copyAssetLib need both to unpack a .so file from assets when System.loadLibrary fails.
 */
package com.evrinor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.text.TextUtils;

import com.lordemex.ui.WQXUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Util4File {
	private static final String TAG = "Util4File";
	/**
	 * Saved by programStart and read by copyAssetLib; while it is null, copyAssetLib returns false
	 * without copying anything.
	 */
	private static Context mContext = null;
	public static final String ASSET_LIB_FILE_PATH = "lib";
	public static final String BACKUP_LIB_FILE_NAME = "backuplib";
	/**
	 * Directory for unpacked .so files, ending in "/" once programStart has set it through
	 * getDataDir. Before that it stays empty, so loadLibrary's fallback would use the bare file
	 * name.
	 */
	public static String BACKUP_LIB_FILE_PATH = "";
	public static final String ANR_FILE_PATH = "/data/anr/traces.txt";
	
	
	/**
	 * Unchecked, so copySoFile can pass a copy failure up to loadLibrary, whose catch of Exception
	 * logs it and moves on.
	 */
	public static class NativeException extends RuntimeException {
		private static final long serialVersionUID = 411247780482311098L;

		public NativeException() {

		}

		public NativeException(String string, Throwable e) {
			super(string, e);
		}

	}

	/**
	 * Must run before loadLibrary because it saves the Context and fixes BACKUP_LIB_FILE_PATH.
	 * When the private preferences file already holds the init key, the backup folder's direct
	 * files and then the folder itself are removed, so later loads copy fresh .so files from
	 * assets.
	 */
	public static void programStart(Context ctx) {
		mContext = ctx;
		SharedPreferences tmpsp = mContext.getSharedPreferences("qqmusic",
				Context.MODE_PRIVATE);
		BACKUP_LIB_FILE_PATH = Util4File.getDataDir(ctx,
				BACKUP_LIB_FILE_NAME);
		if (tmpsp.contains("KEY.FIRST.INIT.SCANNERDB")) {
			Util4File.delFolder(BACKUP_LIB_FILE_PATH);
		}
	}

	/**
	 * Returns true only when this call created the directory; an existing directory, a blank path
	 * or a failed mkdirs gives false.
	 */
	public static boolean mkDirs(String path) {
		boolean result = false;
		if (path == null || path.trim().length() == 0)
			return result;
		try {
			File file = new File(path);
			if (!file.exists()) {
				result = file.mkdirs();
			}
			return result;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return result;
	}

	/**
	 * Gives 0 for an empty path, a missing path, a directory or any exception, so 0 does not prove
	 * the file is empty.
	 */
	public static long getFileSize(String file) {
		long result = 0;
		if (file == null || file.length() == 0) {
			return result;
		}

		try {
			WQXFile f = new WQXFile(file);
			if (f != null && f.exists() && f.isFile()) {
				result = f.length();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static String getFileParentPath(String filePath) {
		String result = "";
		try {
			if (filePath == null) {
				return result;
			}
			int p = filePath.lastIndexOf("/");
			// p > 0 rejects a slash at index 0: "/a.mp3" gives "" while "a/b.mp3" gives "a/" with
			// the trailing slash kept.
			if (p > 0) {
				result = filePath.substring(0, p + 1);
			}
		} catch (Exception ex) {
			WLog.e(TAG, ex.getMessage());
		}
		return result;
	}

	/**
	 * @param filePath
	 * @return
	 * @see :获取路径所指文件名,格式:test.a.mp3 ------>返回 test.a
	 */
	public static String getFilePathName(String filePath) {
		String result = "";
		if (filePath == null) {
			return result;
		}
		// With no slash p is -1 and the whole string is used, while a path ending in "/" gives "".
		// Only a dot after index 0 counts, so ".nomedia" stays whole.
		int p = filePath.lastIndexOf("/");
		if (p < filePath.length() - 1) {
			result = filePath.substring(p + 1);
			int q = result.lastIndexOf(".");
			if (q > 0) {
				result = result.substring(0, q);
			}
		}
		return result;
	}
	
	/**
	 * @param filePath
	 * @return
	 * @see :获取路径所在目录(含末尾的"/"),格式:/a/b/test.mp3 ------>返回 /a/b/
	 */
	public static String getParentPathName(String filePath) {
		String result = "";
		if (filePath == null) {
			return result;
		}
		int p = filePath.lastIndexOf("/");
		// Unlike getFileParentPath, a root slash counts here: "/a.mp3" gives "/". A path ending in
		// "/" fails the second test and gives "", and so does a path with no slash.
		if (p >= 0 && p < filePath.length() - 1) {
			result = filePath.substring(0,p+1);
		}
		return result;
	}

	/**
	 * 保存string到指定路径下
	 * 
	 * @param fileName
	 * @param content
	 * @return
	 */
	public static boolean saveFile(String fileName, String content) {
		// The bytes come from getBytes() with the platform default charset.
		if (Util4Common.isTextEmpty(fileName) || content == null)
			return false;
		else
			return saveFile(fileName, content.getBytes());
	}
	
	public static boolean saveFile(String fileName, byte[] content) {
		// Any existing file is deleted and recreated so the write starts empty. Failures in those
		// two steps are only logged, and the final write alone decides the return value.
		if (!Util4Common.isTextEmpty(fileName) && content != null) {
			WQXFile wfile = new WQXFile(fileName);
			try {
				if (wfile.exists()) {
					wfile.delete();
				}
			} catch (Exception e) {
				WLog.e(TAG, e);
			}
			try {
				wfile.createNewFile();
			} catch (Exception e) {
				WLog.e(TAG, e);
			}
			return saveFile(wfile, content);
		} else
			return false;
	}
	
	/**
	 * 保存文件到指定路径
	 * 
	 * @param file
	 * @param content
	 * @return
	 */
	private static boolean saveFile(WQXFile file, byte[] content) {
		if (file == null || content == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			// Opened without append, so existing content is replaced. true is returned only after
			// the whole array was written, and the stream is closed in finally on every path.
			fos = new FileOutputStream(file.getFile());
			fos.write(content);
			return true;
		} catch (FileNotFoundException e) {
			WLog.e("SaveFile", e);
		} catch (Error e) {
			WLog.e("SaveFile", e);
		} catch (Exception e) {
			WLog.e("SaveFile", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					WLog.e("SaveFile", e);
				}
			}
		}
		return false;
	}
	
	/**
	 * 将文件转换成字节
	 * 
	 * @param filePath
	 * @return
	 */
	public static byte[] file2Bytes(String filePath) {
		if (Util4Common.isTextEmpty(filePath))
			return null;
		WQXFile wfile = new WQXFile(filePath);
		if (!wfile.exists())
			return null;

		InputStream is = null;
		try {
			is = new FileInputStream(wfile.getFile());
			// The array is sized by is.available() and filled by one read call. null comes back
			// for an empty path, a missing file, or any Error or Exception.
			byte[] result = null;
			// Get the size of the file
			int length = is.available();
			result = new byte[length];
			// Read in the file as bytes
			is.read(result);
			return result;
		} catch (FileNotFoundException e) {
			WLog.e("file2Bytes", e);
		} catch (Error e) {
			WLog.e("file2Bytes", e);
		} catch (Exception e) {
			WLog.e("file2Bytes", e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
				WLog.e("file2Bytes", e);
			}
		}
		return null;
	}

	public static void clearFolderFile(String strFolder) {
		if (strFolder == null || strFolder.length() == 0) {
			return;
		}

		try {
			WQXFile cacheDir = new WQXFile(strFolder);
			if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
				// Only direct children get one delete call each; entries inside subdirectories are
				// not visited.
				WQXFile[] files = cacheDir.listFiles();

				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						if (files[i] != null && files[i].exists()) {
							files[i].delete();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the direct children first and then deletes the folder entry itself. Any exception,
	 * such as from a null path, is printed and swallowed.
	 */
	public static void delFolder(String folderPath) {
		try {
			clearFolderFile(folderPath);
			String filePath = folderPath;
			filePath = filePath.toString();
			WQXFile myFilePath = new WQXFile(filePath);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * path is joined to fName without a separator, so it must already end in one. Counters start
	 * at 1 and rise until a free name is found: if song.mp3 and song(1).mp3 exist, the result is
	 * song(2).mp3, and a name without a dot becomes name(1).
	 */
	public static String getUnRepeatingNameInFile(String path, String fName) {
		if (path == null || path.length() == 0 || fName == null
				|| fName.length() == 0) {
			return fName;
		}
		try {
			WQXFile tempFile = new WQXFile(path + fName);
			boolean flag = tempFile.exists();

			if (flag) {
				int ind = fName.lastIndexOf(".");
				String name = null;
				if (ind == -1) {
					name = fName;
				} else {
					name = fName.substring(0, ind);
				}
				String postFix = null;
				if (ind == -1) {
					postFix = "";
				} else {
					postFix = fName.substring(ind);
				}
				int i = 0;
				String result = fName;
				while (flag) {
					i++;
					result = name + "(" + i + ")" + postFix;
					tempFile = new WQXFile(path + result);
					flag = tempFile.exists();
				}
				fName = result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return fName;
	}

	/**
	 * Renames each direct child whose full path ends in oldFix by swapping that suffix for newFix;
	 * a null newFix simply strips it. Example: a.tmp with oldFix ".tmp" and newFix ".mp3" becomes
	 * a.mp3. Rename results are not checked.
	 */
	public static void changeFolderFileExtension(String strFolder,
			String oldFix, String newFix) {
		if (strFolder == null || oldFix == null || strFolder.length() == 0
				|| oldFix.length() == 0) {
			return;
		}
		try {
			newFix = (newFix == null) ? "" : newFix;
			WQXFile cacheDir = new WQXFile(strFolder);
			if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
				WQXFile[] files = cacheDir.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i] != null && files[i].exists()) {
							String fn = files[i].getPath();
							if (fn != null && fn.endsWith(oldFix)) {
								fn = fn.substring(0, fn.length()
										- oldFix.length())
										+ newFix;
								files[i].renameTo(new WQXFile(fn));
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 获取url网络地址的文件名
	 * @param url
	 * @return
	 */
	public static String getFileNameForUrl(String url) {
		String fileName = null;
		if (url != null) {
			// Takes everything after the last "/", query string included. With no slash the whole
			// url comes back, and null gives null.
			fileName = url.substring(url.lastIndexOf("/") + 1);
		}
		return fileName;
	}
	
	/**
	 * 获取url网络地址 图片文件名
	 * 例：/mytest/avatar/user/g2.jpg
	 * @param url
	 * @return
	 */
	public static String getImageFileNameForUrl(String url){
		// Starts as the input, so a malformed url comes back unchanged.
		String key = url;
		try {
			URL turl = new URL(url);
			String host = null;
			if (turl != null) {
				host = turl.getHost();
			}
			if (host != null) {
				key = url.replace(host, "");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return key;
	}
	
	/**
	 * Takes the text from the last dot and cuts it at a later "?", so "a/b.jpg?x=1" gives ".jpg".
	 * A "?" right after the dot is kept, no dot gives "", and a null url throws.
	 */
	public static String getUrlType(String url){
		String type = "";
		int sign = url.lastIndexOf(".");
		if(sign>0){
			type = url.substring(sign);
			int t = type.indexOf("?");
			if(t>1){
				type = type.substring(0, t);
			}
		}
		return type;
	}

	/**
	 * Builds the original with a flipped copy of its bottom rows drawn below it. The strip height
	 * is capped at the image height, and the output height is height plus that strip: a 100x200
	 * image with reflectionHeight 300 gives a 100x400 result. The reflection starts gap pixels
	 * below the original.
	 */
	public static Bitmap createReflectionImageWithOrigin(Bitmap bitmap,int reflectionHeight, int startColor, int endColor, int gap) {  
        final int reflectionGap = gap;  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        int newReflectionHeight = reflectionHeight;
        if(newReflectionHeight > height){
        	newReflectionHeight = height;
        }
        
        // Equal colors skip the final alpha mask below.
        boolean isNonTransparence = startColor == endColor ? false : true;  
  
        Matrix matrix = new Matrix();  
        // preScale(1, -1) flips vertically, so the strip from row height - newReflectionHeight to
        // the bottom comes out upside down.
        matrix.preScale(1, -1);   
  
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap,0, height - newReflectionHeight, width, newReflectionHeight, matrix, false);  
  
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width,(height + newReflectionHeight), Config.ARGB_8888);  
        Canvas canvas = new Canvas(bitmapWithReflection);  
        canvas.drawBitmap(bitmap, 0, 0, null);  
  
        //render the first part of the empty space b/w/t Origin and reflected image with SRC Color  
  
        Paint deafaultPaint = new Paint();  
        deafaultPaint.setDither(true);  
  
        // Fills the gap band with a default Paint, whose color is opaque black.
        canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);  
  
        //render reflected Image with alpha effect(from color1 to color2)  
  
        Paint alphapaint = new Paint();  
  
        // A fixed black gradient from 0x17000000 to 0xcc000000 over the reflection area, used both
        // for drawing the reflection and for the rect drawn over it.
        LinearGradient shader1 =  new LinearGradient(0, height + reflectionGap, 0,  
                bitmapWithReflection.getHeight() + reflectionGap, 0x17000000,  
                0xcc000000, TileMode.CLAMP);  
  
        alphapaint.setShader(shader1);  
        alphapaint.setDither(true);  
  
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, alphapaint);  
  
        //render the second part of the empty space b/w/t Origin & (reflected Image)M with alpha effect   
        //(from color1 to color2)  
  
        canvas.drawRect(0, height + reflectionGap, width,  
                bitmapWithReflection.getHeight() + reflectionGap, alphapaint);  
  
        //reflection Image with an alpha(not 0xff) value only when the color is non-transparent  
  
        if(isNonTransparence)  
        {  
            Paint paint = new Paint();  
  
            //the gradient runs from the bottom of the original image to the end of the reflection  
  
            LinearGradient shader =   
                new LinearGradient(0, bitmap.getHeight(), 0,  
                        bitmapWithReflection.getHeight() + reflectionGap,   
                            startColor,  
                            endColor,  
                        TileMode.CLAMP);  
  
            paint.setShader(shader);  
  
            //porter duff DST_IN mode   
  
            paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));  
  
            // DST_IN keeps the pixels already drawn but scales their alpha by the gradient's
            // alpha. This fades everything below the original from startColor's alpha to
            // endColor's alpha.
            canvas.drawRect(0, height, width,  
                    bitmapWithReflection.getHeight() + reflectionGap, paint);  
        }  
        return bitmapWithReflection;  
    }  
	
	/**
	 * Returns only the flipped bottom strip, capped at the image height, with a DST_IN gradient
	 * drawn top to bottom over it. Its alpha therefore fades from startColor's alpha to endColor's
	 * alpha, and nothing of the original is kept.
	 */
	public static Bitmap createReflectionImageWithNoOrigin(Bitmap bitmap,int reflectionHeight, int startColor, int endColor, int gap)
	{
		final int reflectionGap = gap;
		
		int width = bitmap.getWidth();  
        int height = bitmap.getHeight(); 
        
        int newReflectionHeight = reflectionHeight;
        if(newReflectionHeight > height){
        	newReflectionHeight = height;
        }
        
        Matrix matrix = new Matrix(); 
        matrix.preScale(1, -1); 
        
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap,
				0,height - newReflectionHeight, width, newReflectionHeight,
				matrix, false);
        
        Canvas canvas = new Canvas(reflectionImage);  
        canvas.drawBitmap(reflectionImage, 0, 0, null);  
        
        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(
				0,
				0,
				0,
				reflectionImage.getHeight(),
				startColor,
				endColor,
				TileMode.CLAMP);
        
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));

        canvas.drawRect(0, 0, width, reflectionImage.getHeight(),  paint);
        
        return reflectionImage;
    }  
	
	/** 
	 * 得到圆形图片 
	 *  
	 * @param bitmap 
	 * @return  
	 */  
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		// Masks the bitmap to the largest circle centered in it. A white circle of radius
		// min(width, height) / 2 is drawn first, then SRC_IN keeps bitmap pixels only where that
		// circle has alpha. For 100x80 the circle sits at (50, 40) with radius 40, and the corners
		// become transparent.
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xffffffff;
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();

		final Rect rect = new Rect(0, 0, oldWidth,
				oldHeight);
		
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(oldWidth / 2, oldHeight / 2,
				Math.min(oldWidth, oldHeight) / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
	/** 
	 * 得到带边框的圆形图片 
	 *  
	 * @param bitmap 
	 * @param delataBoardRadius 缩小多少像素的边长
	 * @param boardColor 边框颜色
	 * @return  
	 */  
	public static Bitmap getCircleWithBoardBitmap(Bitmap bitmap, int delataBoardRadius, int boardColor, int scanWidth, int scanHeight) {
		Bitmap output = null;
		if (bitmap == null) {
			return output;
		}
		// When both scan sizes are positive, the source is first center-cropped and scaled to
		// scanWidth x scanHeight by cutCenterBitmap; otherwise it is used as is.
		Bitmap scaleBmp = null;
		try {
			long start = System.currentTimeMillis();

			// 由于需要截取的宽度和高度固定，而原图大小不确定，所以需要等比例调整
			if (scanWidth > 0 && scanHeight > 0) {
				scaleBmp = Util4File.cutCenterBitmap(bitmap, scanWidth, scanHeight);
			} else {
				scaleBmp = bitmap;
			}

			output = Bitmap.createBitmap(scaleBmp.getWidth(),
					scaleBmp.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			int oldWidth = scaleBmp.getWidth();
			int oldHeight = scaleBmp.getHeight();

			// The inner circle, of radius min/2 - delataBoardRadius, is filled in boardColor, and
			// SRC_IN then draws the bitmap over it inside the inset rect. The DST_OVER circle of
			// full radius goes underneath, leaving a ring delataBoardRadius wide. Example: 100x100
			// with 4 shows the bitmap inside radius 46 and a boardColor ring from 46 to 50.
			final Rect rect = new Rect(delataBoardRadius, delataBoardRadius,
					oldWidth - delataBoardRadius, oldHeight - delataBoardRadius);

			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(boardColor);
			paint.setDither(true);
			canvas.drawCircle(oldWidth / 2, oldHeight / 2, Math.min(oldWidth,
					oldHeight) / 2 - delataBoardRadius, paint);
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

			canvas.drawBitmap(scaleBmp, rect, rect, paint);

			{
				// DST_OVER paints only where the canvas is still transparent, so the bitmap stays
				// on top of the ring.
				paint.setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
				canvas.drawCircle(oldWidth / 2, oldHeight / 2, Math.min(
						oldWidth, oldHeight) / 2, paint);
			}
			WLog.d(TAG, "getCircleWithBoardBitmap time=" + (System.currentTimeMillis() - start));
		} catch(Exception e) {
			WLog.e(TAG, e);
		}

		return output;
	}
	
	/** 
	 * 得到带边框的圆形图片 
	 *  
	 * @param bitmap 
	 * @param delataBoardRadius 缩小多少像素的边长
	 * @param boardColor 边框颜色
	 * @return  
	 */  
	public static Bitmap getCircleWithBoardBitmap(Bitmap bitmap, int delataBoardRadius, int boardColor) {
		Bitmap output = null;
		if (bitmap == null) {
			return output;
		}
		
		try {
			long start = System.currentTimeMillis();

			output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			int oldWidth = bitmap.getWidth();
			int oldHeight = bitmap.getHeight();

			final Rect rect = new Rect(delataBoardRadius, delataBoardRadius,
					oldWidth - delataBoardRadius, oldHeight - delataBoardRadius);

			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			// The mask circle is opaque black here, and boardColor is set only for the ring below,
			// so the bitmap draw uses the black paint.
			paint.setColor(0xFF000000);
			paint.setDither(true);
			canvas.drawCircle(oldWidth / 2, oldHeight / 2, Math.min(oldWidth,
					oldHeight) / 2 - delataBoardRadius, paint);
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

			canvas.drawBitmap(bitmap, rect, rect, paint);

			{
				paint.setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
				paint.setColor(boardColor);
				canvas.drawCircle(oldWidth / 2, oldHeight / 2, Math.min(
						oldWidth, oldHeight) / 2, paint);
			}
			WLog.d(TAG, "getCircleWithBoardBitmap time=" + (System.currentTimeMillis() - start));
		} catch(Exception e) {
			WLog.e(TAG, e);
		}

		return output;
	}
	
	public static Bitmap getGuassianBlurBitmapOptimized(Bitmap bitmap, int x, int y, int width, int height, boolean hasSemitransparentBlack){
		// 0.8 is the default factor for the optional darkening pass.
		return getGuassianBlurBitmapOptimizedWithAlpha(bitmap, x, y, width, height, hasSemitransparentBlack, 0.8f); 
	}
	
	public static Bitmap getGuassianBlurBitmapOptimizedWithAlpha(Bitmap bitmap, int x, int y, int width, int height, boolean hasSemitransparentBlack, float alpha){
		Bitmap output = null;
		try {
			if(bitmap == null || bitmap.isRecycled())throw new IllegalArgumentException("Bitmap is invliad!");
			// The region must lie fully inside the bitmap. A bad region or a recycled bitmap
			// throws into the catch below, and null is returned.
			if(x < 0 || y < 0 || width <= 0 || height <=0 || x+ width > bitmap.getWidth() || y + height > bitmap.getHeight())throw new IllegalArgumentException("One or more bitmap parameters are invliad!");
			
			// Above 240 DPI the full-size bitmap is blurred with a 19-entry weight table
			// (sampleRadius 9). Otherwise the bitmap and region are halved and a 5-entry table
			// (sampleRadius 2) is used, so the output is half the requested size: a 200x100 region
			// gives a 100x50 bitmap.
			final boolean isGreaterThanHDPI = WQXUtil.getDPI() > 240;
			Bitmap src;
			float[] weight;
			if(isGreaterThanHDPI){
				src  =bitmap;
				weight = new float[] {
						0.00000381469726562500f, 0.00006866455078125000f,
						0.00058364868164062500f, 0.00311279296875000000f,
						0.01167297363281250000f, 0.03268432617187500000f,
						0.07081604003906250000f, 0.12139892578125000000f,
						0.16692352294921875000f, 0.18547058105468750000f,
						0.16692352294921875000f, 0.12139892578125000000f,
						0.07081604003906250000f, 0.03268432617187500000f,
						0.01167297363281250000f, 0.00311279296875000000f,
						0.00058364868164062500f, 0.00006866455078125000f,
						0.00000381469726562500f
					};
			}else{
				final int scaleFactor = 2;
				// Integer division rounds odd values down, e.g. x 5 becomes 2.
				x /= scaleFactor; y /= scaleFactor; width /= scaleFactor; height /= scaleFactor;
				src = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth() / scaleFactor, bitmap.getHeight() / scaleFactor, true);
				weight = new float[] {
						0.06250000f, 0.25f,
						0.37500000f, 0.25f,
						0.06250000f
					};
			}
			
			WLog.d(TAG, "DPI="+WQXUtil.getDPI());

			output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			final int sampleRadius = weight.length/2;
			final int[] pixels = new int[width * height * 4];

			//x direction
			for(int j = y; j < y + height; j++){
				for(int i = x; i < x + width; i++){
					int finalColor = 0;
					// Horizontal pass: each output pixel sums the weighted taps on row j of src
					// around column i.
					final int index = (j - y) * width + (i - x);
					
					for(int k = i-sampleRadius ; k <= i + sampleRadius ; k++){
						//Mirror Pixel
						int newk = k;
						// Taps outside the region are mirrored around the center pixel i and then
						// clamped to the source width. Example: with x 0 and i 1, k -1 maps to 3.
						if(newk < x || newk >= x + width) newk = 2 * i - k;
						newk = Math.min(Math.max(newk, 0), src.getWidth() - 1);
						
						final int weightIndex = k - i + sampleRadius;
						
						final int pixel = src.getPixel(newk, j);
						// Each tap is scaled channel by channel by its weight, and the packed
						// results are added together.
						finalColor += adjustARGB8888Luminance(pixel, weight[weightIndex], false);
					}
					pixels[index] = finalColor;
				}
			}
			
			// The horizontal result is stored in output so the vertical pass can read it back with
			// getPixel; the same pixels array is then reused for the second pass.
			output.setPixels(pixels, 0, width, 0, 0, width, height);
			
			//y direction
			for(int j = 0; j < height; j++){
				for(int i = 0; i < width; i++){
					int finalColor = 0;
					final int index = j * width + i;
					
					for(int k = j-sampleRadius ; k <= j + sampleRadius ; k++){
						//Mirror Pixel
						int newk = k;
						// The vertical pass works in output coordinates, mirroring around row j
						// within 0..height-1 and then clamping.
						if(newk < 0 || newk >= height) newk = 2 * j - k;
						newk = Math.min(Math.max(newk, 0), height - 1);
						
						final int weightIndex = k - j + sampleRadius;
						finalColor += adjustARGB8888Luminance(output.getPixel(i, newk), weight[weightIndex], false);
					}
					
					if(hasSemitransparentBlack){
						// With alpha ignored, only RGB is scaled, so 0.8 darkens each color by a
						// fifth while opacity stays the same.
						pixels[index] = adjustARGB8888Luminance(finalColor, alpha, true);
					}else{
						pixels[index] = finalColor;
					}
				}
			}
			
			output.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (Exception e) {
			WLog.e("GuassianBlur",e);
		}
		return output;
	}
	
	/**
	 * Scales bm to fill w x h and crops the overflow evenly from both sides, with the tighter
	 * ratio deciding the scale. Example: 400x200 into 100x100 takes the else branch with scale
	 * 0.5, cutX 200 and x 100, so the middle 200x200 becomes 100x100. Returns null when bm is null
	 * or the canvas step throws.
	 */
	public static Bitmap cutCenterBitmap(Bitmap bm, int w, int h) {
		Bitmap retBitmap = null;
		Bitmap scaleBm = null;
		
		do {
			if (bm == null) {
				break;
			}
			
			float bmWidth = (float)bm.getWidth();
			float bmHeight = (float)bm.getHeight();
			
			float scaleWidth = (float) w / bmWidth;
			float scaleHeight = (float) h / bmHeight; 
			
			Matrix matrix = new Matrix();
			WLog.e(TAG, "scaleWidth:" + scaleWidth + " scaleHeight:" + scaleHeight);

			// 以w/h为基准，进行图片的缩放
			if ( (float)w/h > bmWidth/bmHeight) {
				// 缩放比例
				matrix.postScale(scaleWidth, scaleWidth);
				// 在不允许拉伸的前提下，求被截取的高度
				int cutY = (int) (h * bmWidth / w);
				int y = (int) (bmHeight - cutY) / 2;
				
				// 对位图进行截取
				scaleBm = Bitmap.createBitmap(bm, 0, y, bm.getWidth(),
						cutY, matrix, true);
			} else {
				// 缩放比例
				matrix.postScale(scaleHeight, scaleHeight);
				// 在不允许拉伸的前提下，求被截取的宽度
				int cutX = (int) (w * bmHeight / h);
				int x = (int) (bmWidth - cutX) / 2;
				
				// 对位图进行截取
				scaleBm = Bitmap.createBitmap(bm, x, 0, cutX,
						bm.getHeight(), matrix, true);
			}
			
			WLog.e(TAG, "scaleBmWidth:" + scaleBm.getWidth() + " scaleBmHeight:" + scaleBm.getHeight());

			// 开新画布
			try {
				retBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
				if (retBitmap != null) {
					Canvas canvas = new Canvas(retBitmap);
					int scaleBmWidth = scaleBm.getWidth();
					int scaleBmHeight = scaleBm.getHeight();
					final Paint paint = new Paint();

					final Rect rect = new Rect(0, 0, scaleBmWidth, scaleBmHeight);

					paint.setAntiAlias(true);
					canvas.drawARGB(0, 0, 0, 0);
					paint.setDither(true);
					// The default Paint is opaque black, so this rect gives SRC_IN full alpha over
					// the scaled area and the bitmap is copied there unchanged.
					canvas.drawRect(rect, paint);
					
					paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

					canvas.drawBitmap(scaleBm, rect, rect, paint);

					WLog.e(TAG, "retWidth:" + retBitmap.getWidth() + " retHeight:" + retBitmap.getHeight());

				} else {
					WLog.e(TAG, "cutCenterBitmap():retBitmap is null!");
				}
			} catch (Exception e) {
				WLog.e(TAG,e);
			}
		} while (false);

		return retBitmap;
	}
	
	/**
	 * Extracts the four 8-bit channels, scales them by factor with truncation, and repacks them.
	 * Example: 0xFF808080 at 0.5 gives alpha 127 and RGB 64, which is 0x7F404040.
	 */
	public static int adjustARGB8888Luminance(int color, float factor, boolean isAlphaIgnored){
		int a = (color >> 24) & 0xff;
		int r = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int b = color & 0xff;
		
		if(!isAlphaIgnored)a *= factor;
		r *= factor; g *= factor; b *= factor;
		
		return a << 24 | r << 16 | g << 8 | b;
	}
	
	/**
	 * Copies only regular files, keeping the name, into desDir. A missing source or a directory
	 * returns false.
	 */
	public static boolean copyGeneralFile(String srcPath, String desDir) {
		boolean flag = false;
		try {
			WQXFile file = new WQXFile(srcPath);
			if (!file.exists()) {
				WLog.e(TAG, "源文件或源文件夹不存在!");
				return false;
			}
			if (file.isFile()) {
				WLog.e(TAG, "下面进行文件复制!");
				flag = copyFile(srcPath, desDir, null);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Without newname, the name is cut from the last separator with that separator kept, so desDir
	 * should not end in one: "/d" and "/s/a.mp3" give "/d/a.mp3". With newname, desDir is joined
	 * directly and should end in a separator. desDir is created if missing.
	 */
	public static boolean copyFile(String srcPath, String desDir, String newname) {
		boolean result = false;
		try {
			String destPath;
			if (newname == null) {
				String fileName = srcPath.substring(srcPath.lastIndexOf(WQXFile.separator));
				destPath = desDir + fileName;
				if (destPath.equals(srcPath)) {
					WLog.e(TAG, "源文件路径和目标文件路径重复!");
					return false;
				}
			} else {
				destPath = desDir + newname;
			}
			WQXFile destFileDir = new WQXFile(desDir);
			if (!destFileDir.exists()) {
				destFileDir.mkdirs();
			}
			result = copyFile(srcPath, destPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Refuses a destination that already exists as a non-empty file, while an empty one is
	 * overwritten. Copies in 1024-byte chunks and returns true only after the loop finished.
	 */
	private static boolean copyFile(String srcPath, String destPath) {
		boolean flag = false;
		WQXFile srcFile = new WQXFile(srcPath);
		if (!srcFile.exists()) {
			return false;
		}
		WQXFile destFile = new WQXFile(destPath);
		if (destFile.exists() && destFile.isFile() && destFile.length() != 0) {
			return false;
		}
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcPath);
			fos = new FileOutputStream(destFile.getFile());
			byte[] buf = new byte[1024];
			int c;
			while ((c = fis.read(buf)) != -1) {
				fos.write(buf, 0, c);
			}
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	/**
	 * Deletes only regular files; a directory or a missing path returns false.
	 */
	public static boolean deleteGeneralFile(String path) {
		boolean flag = false;
		try {
			WQXFile file = new WQXFile(path);
			if (!file.exists()) {
				WLog.e(TAG, "要删除的文件不存在！");
			}
			if (file.isFile()) {
				flag = deleteFile(file);
			} 
			if (flag) {
				WLog.e(TAG, "删除文件或文件夹成功!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * Deletes children depth first, then the directory itself, and returns only the result of that
	 * final delete. If listFiles gives null, true comes back and the path is kept.
	 */
	public static boolean deleteDirectory(WQXFile path) {
        if (path.exists()) {
            WQXFile[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return path.delete();
    }

	private static boolean deleteFile(WQXFile file) {
		return file.delete();
	}
	
	/**
	 * Works as a move made of copy then delete: the source is deleted only after the copy returned
	 * true.
	 */
	public static boolean cutGeneralFile(String srcPath, String destDir,String newname) {
		try {
			if (!copyFile(srcPath,destDir,newname)) {
				WLog.e(TAG, "复制失败导致剪切失败!");
				return false;
			}
			if (!deleteGeneralFile(srcPath)) {
				WLog.e(TAG, "删除源文件(文件夹)失败导致剪切失败!");
				return false;
			}
			WLog.e(TAG, "剪切成功!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
	
	public static boolean isExists(String filepath) {
		boolean result = false;
		// A blank path gives false without touching the file system.
		if (!TextUtils.isEmpty(filepath)) {
			WQXFile f0 = new WQXFile(filepath);
			if (f0.exists()) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 获取anr拖延文件
	 * @return
	 * @throws Exception
	 */
	public static String getAnrTraces() throws Exception {

		String s = null;
		StringBuilder sb = new StringBuilder(2000);

		// Matches a line that starts, after optional whitespace, with a double quote.
		Pattern p = Pattern.compile("^\\s*\"");
		String from = ANR_FILE_PATH;
		WQXFile fromFile = new WQXFile(from, "");

		if (!fromFile.exists()) {
			s = null;
		} else {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(fromFile.getFile()));
				String tmp = "";
				boolean isFindSuccess = false;
				// Reads through the first matching line and stops after appending the second, so
				// the text runs from the start of the file through the second quoted header line.
				// A missing file gives null, and read errors propagate after the reader is closed.
				while ((tmp = br.readLine()) != null) {
					sb.append(tmp).append("\n");

					if ((p.matcher(tmp).find()) && (!isFindSuccess)) {
						isFindSuccess = true;
						continue;
					} else if ((p.matcher(tmp).find()) && (isFindSuccess)) {
						break;
					}
				}
			} finally {
				if (br != null) {
					br.close();
				}
			}
			s = sb.toString();
		}
		return s;
	}


	
	/**
	 * Tries System.loadLibrary first. On any failure it loads lib<name>.so from
	 * BACKUP_LIB_FILE_PATH, copying it there from the assets lib folder if it is absent. Example:
	 * "foo" looks for libfoo.so, copied from lib/libfoo.so. Returns false only after both attempts
	 * failed and were logged.
	 */
	public static boolean loadLibrary(String libName) {
		boolean ok = false;
		final String soFileName = "lib" + libName + ".so";

		try {
			WLog.d(TAG, "try to load library: " + libName + " from system lib");
			System.loadLibrary(libName);
			ok = true;
			WLog.d(TAG, "try to load library: " + libName + " from system lib success!");
			return ok;
		} catch (UnsatisfiedLinkError e) {
			WLog.e(TAG, "cannot load library " + libName + " from system lib", e);
		} catch (Exception e) {
			WLog.e(TAG, "cannot load library " + libName + " from system lib", e);
		} catch (Error e) {
			WLog.e(TAG, "cannot load library " + libName + " from system lib", e);
		} 
		
		try {
			WLog.d(TAG, "try to load library: " + libName + " from asset lib");
			WQXFile soFile = new WQXFile(BACKUP_LIB_FILE_PATH + soFileName);
			if(soFile!=null && soFile.exists()){
				System.load(BACKUP_LIB_FILE_PATH+soFileName);
			}else{
				copySoFile(soFileName);
				System.load(BACKUP_LIB_FILE_PATH+soFileName);
			}
			ok = true;
			WLog.d(TAG, "try to load library: " + libName + " from asset lib success!");
			return ok;
		} catch (UnsatisfiedLinkError e) {
			WLog.e(TAG, "cannot load library " + libName + " from asset lib", e);
		} catch (Exception e) {
			WLog.e(TAG, "cannot load library " + libName + " from asset lib", e);
		} catch (Error e) {
			WLog.e(TAG, "cannot load library " + libName + " from asset lib", e);
		} 

		WLog.e(TAG,"cannot load library " + libName+"，so可能丢失");
		return ok;
	}

	private static String getAssetsPath(String libname) {
		return ASSET_LIB_FILE_PATH + WQXFile.separator + libname;
	}

	private static void copySoFile(String libName) throws NativeException {
		WLog.d(TAG, "try to copy "+libName);
		// Builds the asset path as "lib" plus separator plus file name, e.g. lib/libfoo.so.
		String assetPath = getAssetsPath(libName);
		try {
			String destPath = BACKUP_LIB_FILE_PATH;
			copyAssetLib (libName, assetPath, destPath);
		} catch (Throwable e) {
			// Any Throwable from the asset copy is wrapped in NativeException. copyAssetLib's
			// boolean result is not read here; the following System.load decides success.
			throw new NativeException("copy file:" + libName + " failed!", e);
		}
	}

	/**
	 * Synchronized on the class, so concurrent loads cannot write the same file at once. An empty
	 * outFileDir falls back to the app's files directory. The target is deleted and recreated,
	 * then filled in 4096-byte chunks while the asset stream reports available bytes. Failures are
	 * rethrown after both streams are closed in finally.
	 */
	private synchronized static boolean copyAssetLib(String libName, String inFilePath, String outFileDir)throws Throwable {
		boolean ret = false;
		if (mContext == null || inFilePath == null)
			return ret;

		if (outFileDir == null || outFileDir.trim().length() == 0) {
			WLog.e(TAG,"not define lib out path");
			outFileDir = mContext.getFilesDir().getAbsolutePath();
		}
		(new WQXFile(outFileDir)).mkdirs();

		InputStream is = null;
		FileOutputStream os = null;

		WLog.d(TAG, "copy lib:" + inFilePath + " to " + outFileDir);

		try {
			is = mContext.getAssets().open(inFilePath);

			WQXFile tmpFile = new WQXFile(outFileDir, libName);
			if( tmpFile.exists()){
				tmpFile.delete();
				tmpFile = new WQXFile(outFileDir, libName);
			}
			tmpFile.createNewFile();
			os = new FileOutputStream(tmpFile.getFile());

			byte[] buffer = new byte[4096];

			while (is.available() > 0) {
				int len = is.read(buffer);

				if (len > 0) {
					os.write(buffer, 0, len);
				} else {
					break;
				}
			}
			ret = true;
		} catch (Throwable ee) {
			throw ee;
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		}
		return ret;
	}
	
	public static boolean unzip(WQXFile src, WQXFile folder) {
		boolean result = false;
		// Needs a non-null, non-empty, readable src, and creates folder if it is missing.
		// Directory entries are created, and file entries get their parent created and are written
		// in 8 KB chunks. result becomes true only after the last entry was read without an
		// IOException.
		if(src != null && src.length() >= 1 && src.canRead()) {
			if(!folder.exists()) {
				folder.mkdirs();
			}
			ZipInputStream zis = null;
			BufferedOutputStream bos = null;
			byte[] buffer = new byte[8192];
			try {
				zis = new ZipInputStream(new FileInputStream(src.getFile()));
				ZipEntry entry = null;
				while( (entry = zis.getNextEntry()) != null) {
					
					if(entry.isDirectory()) {
						WQXFile dir = new WQXFile(folder, entry.getName());
						// Entries whose canonical path would lie outside folder are skipped rather
						// than created.
						if (!isInsideFolder(folder, dir)) {
							continue;
						}
						dir.mkdirs();
						continue;
					}
					
					WQXFile cur = new WQXFile(folder, entry.getName());
					if (!isInsideFolder(folder, cur)) {
						continue;
					}
					WQXFile parentFolder = cur.getParentFile();
					parentFolder.mkdirs();
					bos = new BufferedOutputStream(new FileOutputStream(cur.getFile()));
					
					int readLen = 0;
					while(-1 != (readLen = zis.read(buffer, 0, buffer.length))) {
						bos.write(buffer,0,readLen);
					}
					bos.flush();
					bos.close();
				}
				zis.closeEntry();
				zis.close();
				result = true;
			}catch(IOException ex) {
				ex.printStackTrace();
				result = false;
			} finally {
				closeDataObject(bos);
				closeDataObject(zis);
			}
		}
		return result;
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symlinks are resolved first. The separator suffix
	 * stops a sibling such as /out2 from passing for /out; for example, entry "../x" under /out
	 * resolves to /x and fails.
	 */
	private static boolean isInsideFolder(WQXFile folder, WQXFile target) throws IOException {
		String base = folder.getFile().getCanonicalPath();
		String path = target.getFile().getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	/**
	 * Closes the five listed types and returns true only when close did not throw. null or any
	 * other type gives false without action, and IOExceptions are swallowed.
	 */
	public static boolean closeDataObject(Object object) {
		boolean result = false;
		if (object != null) {
			try {
				if (object instanceof InputStream) {
					((InputStream) object).close();
				} else if (object instanceof OutputStream) {
					((OutputStream) object).close();
				} else if (object instanceof Reader) {
					((Reader) object).close();
				} else if (object instanceof Writer) {
					((Writer) object).close();
				} else if (object instanceof RandomAccessFile) {
					((RandomAccessFile) object).close();
				}else{
					return result;
				}
				result = true;
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	public static String addPathEndSeparator(String path) {
		// "a/b" becomes "a/b/", while blank or already terminated paths are returned unchanged.
		if (!Util4Common.isTextEmpty(path) && !path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		return path;
	}
	
	/**
	 * 删除目录的末尾分隔符，若没有，将不做变化
	 * @param path 目录
	 * @return 删除后的目录
	 */
	public static String delPathEndSeparator(String path){
		// Removes only one separator, so "/a//" becomes "/a/".
		if (!Util4Common.isTextEmpty(path) && path.endsWith(File.separator)) {
			path = path.substring(0, path.length()-File.separator.length());
		}
		return path;
	}

	/**
	 * 设置包目录：包名/files diro --- > 包名/dirVlaue + "/"
	 * 
	 * @param dirName
	 * @return
	 */
	public static String getDataDir(Context context,String dirName) {
		// Example: a files directory of /x/files gives /x/backuplib/ for dirName backuplib, since
		// the regex strips "files" only at the end of the path. A null Context or a null or empty
		// dirName gives "".
		String dataDir = "";
		if(context==null || dirName==null || "".equals(dirName)) {
			return dataDir;
		}
		File filesDir = context.getFilesDir();
		if (filesDir != null) {
			String filesDirPath = context.getFilesDir().getPath(); 
			dataDir = filesDirPath.replaceAll("files$", "") + dirName + '/';
		}
		return dataDir;
	}	
	
	/**
	 * 取得文件夹大小
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public static long getDirSize(File f) throws Exception { 
	    // Sums file lengths recursively through subdirectories; null gives 0.
	    long size = 0; 
	    if(f == null) return size;
	    File flist[] = f.listFiles(); 
	    for (int i = 0; i < flist.length; i++) { 
	        if (flist[i].isDirectory()) { 
	            size = size + getDirSize(flist[i]); 
	        } else { 
	            size = size + flist[i].length(); 
	        } 
	    } 
	    return size; 
	} 
	
	/**
	 * 转换文件大小
	 * @param fileS
	 * @return
	 */
	public static String FormetFileSize(long fileS) {
	    // Uses binary units with two decimals and DecimalFormat's default HALF_EVEN rounding. 1536
	    // gives "1.50KB" and 512 gives "512.00B", while 1048575 gives "1024.00KB" because rounding
	    // happens after the unit is chosen.
	    DecimalFormat df = new DecimalFormat("#.00"); 
	    String sizeText = "0B";
	    if(fileS==0){ 
	    	return sizeText; 
	    } 
	    if (fileS < 1024){ 
	    	sizeText = df.format((double) fileS) + "B"; 
	    }else if(fileS < 1048576){ 
	    	sizeText = df.format((double) fileS / 1024) + "KB"; 
	    }else if(fileS < 1073741824){ 
	    	sizeText = df.format((double) fileS / 1048576) + "MB"; 
	    }else{ 
	    	sizeText = df.format((double) fileS / 1073741824) + "GB"; 
	    }
		return sizeText; 
	}
	
	 /**
	  * Maps the whole file read-only, feeds it to one MD5 digest, and converts the digest with
	  * MD5.convertByteArrayToHexString. Any failure, including a null file, gives null, and the
	  * stream is closed in finally.
	  */
	 public static String getMD5EncryptedString(File file) {
	     String output = null;
	     FileInputStream in = null;
	     try {
	         in = new FileInputStream(file);
	         final FileChannel ch = in.getChannel();
	         MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
	         final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	         messageDigest.update(byteBuffer);
	         
	         output = MD5.convertByteArrayToHexString(messageDigest.digest());
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     } finally {
	    	 if (in != null){
	    	 	 try {
	    	 		 in.close();
	    	 	 } catch (IOException e) {
	    	 		 e.printStackTrace();
	    	 	 } 
	         }
	     }
	     return output;
	 }

}
