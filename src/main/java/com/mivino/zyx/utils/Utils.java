/*
 * Static helpers: MD5 hex hashing behind the request signatures, server-time conversion and
 * relative date labels, file and image paths, numeric version comparison, a device-based UUID and
 * screen size. getSign and getBBSHash feed strings to getMD5. getDateText measures ages against
 * getServerTime, which relies on the diffTime offset kept on ZyxApplication.
 */
package com.mivino.zyx.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.mivino.zyx.ZyxApplication;
import com.mivino.zyx.net.HttpParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class Utils {
	
	public static final boolean DEBUG = false;
	private static final long MILLISECOND_OF_MINUTES = 60 * 1000;
	private static final long MILLISECOND_OF_HOURS = 60 * 60 * 1000;
	private static final long MILLISECOND_OF_DAY = 24 * 60 * 60 * 1000;
	/**
	 * The L keeps this in long arithmetic, since the int product would overflow.
	 */
	private static final long MILLISECOND_OF_YEAR = 365L * 24 * 60 * 60 * 1000;

	/**
	 * Renders the 16-byte digest of the default-charset bytes as 32 lowercase hex chars, high
	 * nibble first. For example, byte 0xA3 gives "a3", with the & 0xf dropping the sign bits added
	 * by widening. Any exception, including one from a null input, returns null.
	 */
	public final static String getMD5(String s) { 
        char hexDigits[]={'0','1','2','3','4','5',
                '6','7','8','9','a','b','c','d','e','f'};    
        try { 
            byte[] strTemp = s.getBytes(); 
            MessageDigest mdTemp = MessageDigest.getInstance("MD5"); 
            mdTemp.update(strTemp); 
            byte[] md = mdTemp.digest(); 
            int j = md.length; 
            char str[] = new char[j*2]; int k = 0; 
            for (int i = 0; i < j; i++) { 
                byte byte0 = md[i];  
                str[k++] = hexDigits[byte0 >>> 4 & 0xf]; 
                str[k++] = hexDigits[byte0 & 0xf];            
            } 
            return new String(str); 
        } catch (Exception e) { 
            e.printStackTrace();
            
            return null; 
        } 
    } 
	
	/**
	 * Subtracts the app's diffTime from device seconds, so local 1000 with diffTime 30 gives 970.
	 */
	public static int getServerTime(Context context) {
		int localTime = (int)(System.currentTimeMillis() / 1000);
		
		// 计算得到服务端时间戳
		ZyxApplication app = (ZyxApplication)context.getApplicationContext();
		int serverTime = localTime - app.diffTime;
		
		log("getServerTime localTime:" + localTime + " serverTime:" + serverTime);
		return serverTime;
	}

	public static String getImgNameFromUrl(String url) {
		if (!isEmptyOrNull(url)) {
			int pos = url.lastIndexOf("/");
			if (pos > 0) {
				return url.substring(pos+1);
			}
		}
		return null;
	}
	public static String getImgDir(Context context) {
		return context.getFilesDir() + "/imgs";
	}
	
	public static boolean isEmptyOrNull(String str) {
		return str == null || str.equals("");
	}
	
	/**
	 * Returns false when either part is null or empty, before any disk check.
	 */
	public static boolean fileIsExists(String parent, String child)
	{
		if (!isEmptyOrNull(parent) && !isEmptyOrNull(child)) {
			File f = new File(parent, child);
			if (f.exists()) {
				return true;
			}
		}

		return false;
	}
	
	public static boolean fileIsExists(String fileNames)
	{
		File f = new File(fileNames);
		if (f.exists()) {
			return true;
		}

		return false;
	}
	
	/**
	 * Labels a timestamp in seconds against server time. Within today's elapsed span it reads just
	 * now (under a minute), N minutes ago or N hours ago, truncated, so 119 s is 1 minute. In the
	 * 24 hours before that it reads "昨天 HH:mm". Otherwise it reads MM-dd HH:mm, with the year
	 * prepended past 365 days.
	 */
	public static String getDateText(Context context, int dateLine) 
	{
		// 转换成毫秒
		long date = dateLine * 1000L;
		long serverTime = getServerTime(context) * 1000L;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(date));
		
		long timeDifference = serverTime - date;
		
		StringBuilder sb = new StringBuilder();
		int year = calendar.get(Calendar.YEAR);
		int month = 1+calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		// 计算今天已经过去的毫秒数
		Date tempDate = new Date(serverTime);
		// This is server-day midnight in the device time zone, so todayStartTime is the
		// milliseconds elapsed today. At 10:00 that is 36,000,000: an item from 09:15 (2,700,000)
		// reads 45 minutes ago, and one from 23:30 the day before (37,800,000) reads yesterday
		// 23:30.
		Date tempDate2 = new Date(tempDate.getYear(), 
				tempDate.getMonth(), tempDate.getDate());
		long todayStartTime = tempDate.getTime() - tempDate2.getTime();
		
		if (timeDifference <= todayStartTime) { // 今天
			if (timeDifference < MILLISECOND_OF_MINUTES) {
				sb.append("刚刚");
			} else if (timeDifference < MILLISECOND_OF_HOURS) {
				int minutes = (int) ((timeDifference / 1000) / 60);
				sb.append(minutes + "分钟前");
			} else {
				int hours = (int) (((timeDifference / 1000) / 60) / 60);
				sb.append(hours + "小时前");
			}
		} else if (timeDifference > todayStartTime && timeDifference <= todayStartTime + MILLISECOND_OF_DAY) { // 昨天
			sb.append("昨天 ");
			sb.append(String.format("%02d", hour));
			sb.append(":");
			sb.append(String.format("%02d", minute));
		} else {
			if (timeDifference > MILLISECOND_OF_YEAR) {
				sb.append(year);
				sb.append("-");
			}
			sb.append(String.format("%02d", month));
			sb.append("-");
			sb.append(String.format("%02d", day));
			sb.append(" ");
			sb.append(String.format("%02d", hour));
			sb.append(":");
			sb.append(String.format("%02d", minute));
		}

		return sb.toString();
	}
	
	public static void log(String logTxt) {
	}
	
	/**
	 * 获取签名字串
	 * @param hParams
	 * @return
	 */
	public static String getSign(HttpParams hParams, String zyxUserKey) {
		// Keys go in natural String order, each followed by its value, then the user key, and the
		// whole string is MD5-hashed. For example, {b=2, a=1} with key k hashes "a1b2k". With no
		// parameters it returns null instead of a hash.
		StringBuilder sb = null;
		
		if (hParams.size() > 0) {
			sb = new StringBuilder();
			
			// 取出keys并排序
			Set<String> keys = hParams.keySet(); 
			TreeSet<String> sortSet = new TreeSet<String>(keys);
			for (Iterator<String> it = sortSet.iterator(); it.hasNext();) {
			    String key = it.next();
			    sb.append(key);
			    sb.append(hParams.get(key));
			}
			sb.append(zyxUserKey); // 用户secret
		}
		
		return (sb != null) ? getMD5(sb.toString()) : null;
	}
	
	public static String getBBSSignUrl(String url, HttpParams hParams, String zyxSecret) {
		String parmString = hParams.parameters2String();
		String urlString = hParams.constructUrl(url, parmString);
		
		// The hash is appended only when there are parameters and a secret; otherwise the URL
		// built by HttpParams is returned as is.
		if (hParams.size() > 0 && zyxSecret != null) {
			urlString += "&";
			urlString += "hash=";
			String hashString = getBBSHash(hParams, zyxSecret);
			urlString += hashString;
		}
		
		return urlString;
	}
	
	public static String getBBSHash(HttpParams hParams, String zyxSecret) {
		// Only pid and timestamp are hashed, in that order, followed by the secret.
		String srcString = hParams.get("pid") + hParams.get("timestamp") + zyxSecret;
		return getMD5(srcString);
	}
	
    /** 
     * 时间格式转成0000000000时间 
     */  
    public static int time2Int(String optString){
        // Parsed in the default time zone. Input not matching the pattern is logged and yields 0,
        // and milliseconds are dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        Date date = null;
        try {
            date = format.parse(optString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? 0 : (int)(date.getTime() / 1000);
    }
	
	
	/**
	 * 比较版本，该函数只支持java.lang.String.split方法可以识别的版本字符串
	 * @param version1
	 * @param version2
	 * @return > 0 : version1 > version2; 0 : version1 == version2; < 0 : version1 < version2
	 */
	public static int compareVersion(String version1, String version2) {
		// Equal strings return 0 without parsing. Pieces compare as integers, so "1.10" beats
		// "1.9". If the shared pieces match, extra pieces count only when above zero, so "1.2.0"
		// equals "1.2" while "1.2.1" is greater. A non-numeric piece throws NumberFormatException.
		if (!version1.equals(version2)) {
			// '.'号要转义
			String[] version1Array = version1.split("\\.");
			String[] version2Array = version2.split("\\.");
			int len = Math.min(version1Array.length, version2Array.length);
			int w1;
			int w2;
			int allW = 0;
			
			int j = 0;
			for (; j < len; j++) {
				w1 = Integer.parseInt(version1Array[j]);
				w2 = Integer.parseInt(version2Array[j]);
				allW = w1 - w2;
				if (allW != 0) {
					break;
				}
			}
			
			// Here j equals len, since the loop breaks only on a non-zero difference, so both
			// scans start at the extra pieces.
			if (allW == 0) {
				for (int k = j; k < version1Array.length; k++) {
					w1 = Integer.parseInt(version1Array[k]);
					if (w1 > 0) {
						return 1;
					}
				}
				
				for (int k = j; k < version2Array.length; k++) {
					w2 = Integer.parseInt(version2Array[k]);
					if (w2 > 0) {
						return -1;
					}
				}
				
				return 0;
			} else {
				return allW > 0 ? 1 : -1;
			}
		}
		
		return 0;
	}
	
	/**
	 * uuid
	 * @param context
	 * @return
	 */
	public static String getUUID(Context context) {
		// A non-null device id maps through its UTF-8 bytes to the same name-based UUID on every
		// call, while a null one gives a new random UUID each call. Null is returned only if the
		// encoding is rejected.
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice = tm.getDeviceId();
            
		String uniqueId = null;
		try {
		    uniqueId = tmDevice != null ? UUID.nameUUIDFromBytes(tmDevice.getBytes("utf8")).toString() : UUID.randomUUID().toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return uniqueId;
	}
	
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}
}
