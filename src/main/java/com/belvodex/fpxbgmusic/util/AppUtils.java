/*
 * Static helpers for the player: an SD card check, saving the play mode to preferences, repairing
 * mis-decoded text, resizing drawables, creating a file on demand and Base64 decoding. The methods
 * are independent. They share only the static charset encoder and decoder, which are built once
 * when the class loads and reused by convertCharset.
 */
package com.belvodex.fpxbgmusic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class AppUtils {
	private static CharsetDecoder utf8Decoder=Charset.forName("UTF-8").newDecoder();
	/**
	 * Created once and reused. The encode and decode convenience calls reset the coder at the
	 * start of each call, so earlier calls leave no state behind.
	 */
	private static CharsetEncoder latin1Encoder=Charset.forName("ISO-8859-1").newEncoder();
	private static CharsetDecoder gbkDecoder=Charset.forName("GBK").newDecoder();
 	public static int playMode=-1;
	/**
	 * 检查SD卡是否挂载
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSdCardMounted(Context context) {
		boolean status = true;

		// Any state other than MEDIA_MOUNTED counts as not mounted, including a read-only mount,
		// and shows the toast.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "Please mount your SD card first!", Toast.LENGTH_LONG)
					.show();
			status = false;
		}

		return status;
	}

	public static void savePlayMode(Context context,int mode){
		// The same string is used as the preference file name and as the key. commit writes
		// synchronously before returning.
		SharedPreferences prefs=context.getSharedPreferences("playmodle", Context.MODE_PRIVATE);
		Editor editor=prefs.edit();
		editor.putInt("playmodle",mode);
		editor.commit();
	}
 	/**
	 * 字符串编码转换
	 * 按iso-8859-1编码后再按gbk解码
	 * @param origin
	 * @return
	 */
	public static String convertCharset(String origin){
		String retval=origin;
		try{
			// Maps each char (0-255) back to one raw byte, then reads those bytes as GBK, so two
			// Latin-1 chars from one GBK character become that single character. A char above 255
			// makes encode throw, and the original string is returned unchanged.
			ByteBuffer isoByteBuffer=latin1Encoder.encode(CharBuffer.wrap(origin));
			CharSequence gbk=gbkDecoder.decode(isoByteBuffer);
			retval=gbk.toString();
		}catch(Exception e){}
 		return retval;
	}
	/**
	 * 重设Drawable尺寸
	 * 
	 * @param drawable
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Drawable scaleDrawable(Drawable drawable,int newWidth,int newHeight){
		// Needs a positive intrinsic size: a drawable reporting -1 makes Bitmap.createBitmap
		// throw. For example, scaling 100x50 to 50x50 gives factors 0.5 and 1.0.
		int width=drawable.getIntrinsicWidth();
		int height=drawable.getIntrinsicHeight();
		
		Bitmap oldbmp=drawableToBitmap(drawable);
		
		Matrix matrix=new Matrix();
		float scaleWidth=((float)newWidth)/width;
		float scaleHeight=((float)newHeight)/height;
		matrix.postScale(scaleWidth,scaleHeight);
		// The final true turns on filtering, which smooths the result when scaling.
		Bitmap newbmp=Bitmap.createBitmap(oldbmp, 0, 0,width, height,matrix,true);
		return new BitmapDrawable(newbmp);
	}
	/**
	 * drawable转bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){ 
		int width=drawable.getIntrinsicWidth();
		int height=drawable.getIntrinsicHeight();
		
		// Opaque drawables use RGB_565, with no alpha and 2 bytes per pixel. Every other opacity
		// keeps alpha with ARGB_8888.
		Bitmap bitmap=Bitmap.createBitmap(width, height,
				drawable.getOpacity()!=PixelFormat.OPAQUE?Config.ARGB_8888:Config.RGB_565);
		Canvas canvas=new Canvas(bitmap);
		// Without bounds the drawable would not fill the bitmap. This call also changes the bounds
		// of the passed drawable.
		drawable.setBounds(0, 0, width,height);
		drawable.draw(canvas);
		return bitmap;
	}
	/**
	 * 确保文件存在，当文件不存在时，创建文件
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean ensureFileExists(String filePath) {
		boolean status;
		File file = new File(filePath);
		if (!file.exists()) {
			// Finds the second '/', so "/sdcard/music/a.lrc" gives pos 7 and root "/sdcard". A
			// path with no second slash, or a relative one, returns false.
			int pos = filePath.indexOf('/', 1);
			if (pos < 1) {
				status = false;
			} else {
				String rootDir = filePath.substring(0, pos);
				if (new File(rootDir).exists()) {
					Logger.logError("AAA", "file" + file);
					// createNewFile does not create parents, so directories are made first. If a
					// parent is still missing, createNewFile throws the IOException handled below.
					file.getParentFile().mkdirs();
					try {
						status = file.createNewFile();
					} catch (IOException ioe) {
						Logger.logError("ensureFileExists",
								"File creation failed", ioe);
						status = false;
					}
				} else {
					status = false;
				}
			}
		} else {
			status = true;
		}
		return status;
	}
	public static String base64Decode(String encodeStr){
		// Malformed input throws IllegalArgumentException to the caller. The bytes become a String
		// in the platform default charset.
		byte[] base64=Base64.decode(encodeStr,Base64.DEFAULT);
		return new String(base64);
	}
}
