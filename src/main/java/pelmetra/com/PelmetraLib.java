/*
 * Static helpers for an Android client of DVRs and IP cameras. They build camera-control frames as
 * space-separated hex bytes with every space turned into %20, map channel and split-screen choices
 * to table indices, read values from newline-separated replies, sort models by product-id lists,
 * and convert times in the shared yyyy/MM/dd HH:mm:ss pattern. The three PTZ byte tables are
 * indexed by the PTZ_* ids, and every frame builder writes its bytes and checksum through
 * getHexFF, which keeps one byte per value. Two mutable statics are shared: getPtzCmdStr reads
 * pref_turbo_step on each call, and ClearNotifyBarFlag is set by SetOnNotifyBarClickToGoBack and
 * cleared by ClearNotifyBarItem. showToast and the dialog helpers swallow their exceptions.
 */
package pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementing TypeDefine brings the DVR_CH*, DVR_*CUT and DVR_8CH constants that getVideoCh
 * switches on into scope unqualified; every member here is static, so no instance is needed.
 */
public class PelmetraLib implements TypeDefine {

	/**
	 * Speed step read by getPtzCmdStr on every call, kept as a decimal string; only a one-digit
	 * value or "10" gives a two-character field there ("5" becomes "05", "10" becomes "0A").
	 */
	public static String pref_turbo_step= "5";
	public static String pref_stream_cache = "200";
	
	/**
	 * Counts the leading non-zero entries of videoDispCH, stopping at the first 0x00, and maps
	 * that count to a layout code; chnum keeps the last channel seen, so a one-entry list returns
	 * that channel itself. {3, 0, ...} returns 3, {1,2,3,4,5,0} counts 5 and returns 20, and an
	 * empty array or a leading zero returns 1. The codes 17, 18 and 19 match those getVideoCh
	 * gives for 4-, 9- and 16-cut.
	 */
	public static int getDisplayVideoCH(byte[] videoDispCH) {
		int chnum = 1, MaxCH = 0;
		for (int i = 0; i < videoDispCH.length; i++) {
			if (videoDispCH[i] == 0x00)
				break;
			chnum = videoDispCH[i];
			MaxCH++;
		}
		if (MaxCH <= 1) // the smallest display pattern is playing CH#1 only
			return chnum;
		else if (MaxCH <= 4) // playing 4 screens
			return 17;
		else if (MaxCH <= 6) // playing 4+1+1 screens
			return 20;
		else if (MaxCH <= 9) // playing 9 screens
			return 18;
		else if (MaxCH <= 16) // playing 16 screens
			return 19;
		else
			return 0;
	}

	/**
	 * Maps a channel or split-screen id to the index used by DVR_COM_STR and DVR_COM: 1 to 16 for
	 * single channels, 17 for 4-cut, 18 for both DVR_8CH and DVR_9CUT, and 19 for 16-cut. An
	 * unlisted id hits the default branch and keeps retval 1, so it selects channel 1 rather than
	 * failing.
	 */
	public static int getVideoCh(int vChId) {
		int retval = 1;
		switch (vChId) {
		case DVR_CH1:
			retval = 1;
			break;
		case DVR_CH2:
			retval = 2;
			break;
		case DVR_CH3:
			retval = 3;
			break;
		case DVR_CH4:
			retval = 4;
			break;
		case DVR_CH5:
			retval = 5;
			break;
		case DVR_CH6:
			retval = 6;
			break;
		case DVR_CH7:
			retval = 7;
			break;
		case DVR_CH8:
			retval = 8;
			break;
		case DVR_CH9:
			retval = 9;
			break;
		case DVR_CH10:
			retval = 10;
			break;
		case DVR_CH11:
			retval = 11;
			break;
		case DVR_CH12:
			retval = 12;
			break;
		case DVR_CH13:
			retval = 13;
			break;
		case DVR_CH14:
			retval = 14;
			break;
		case DVR_CH15:
			retval = 15;
			break;
		case DVR_CH16:
			retval = 16;
			break;
		case DVR_4CUT:
			retval = 17;
			break;
		case DVR_8CH:
		case DVR_9CUT:
			retval = 18;
			break;
		case DVR_16CUT:
			retval = 19;
			break;
		default:
			break;
		}
		return retval;
	}

	/**
	 * Builds one PTZ frame as two-digit hex bytes and returns it with spaces encoded, ready for a
	 * URL query. cmdId picks a row of four command bytes: "P-D" and "P-P" read the Pelco tables,
	 * and any other protocol string reads PTZ_CONTROL_COM. cmdId must lie in 0..32. The
	 * slow-shutter rows 31 and 32 are empty in both Pelco tables, so those ids only build a frame
	 * with the default protocol.
	 */
	public static String getPtzCmdStr(int cmdId, int devId, String protocol) {
		int checksum = 0 ;
		String tmpStr = "";
		int[] cmd ;
		String strTurbo;
		
		if (pref_turbo_step.equals("10"))
			strTurbo = "0A";
		else
			strTurbo = "0"+pref_turbo_step;
		
		// Auto tracking and auto pan always run at step 01; because PTZ_AUTO_PAN shares index 28
		// with PTZ_STOP, a stop command also gets 01.
		if (cmdId == PTZ_AUTO_TRACKING || cmdId ==PTZ_AUTO_PAN)
			strTurbo = "01";
		if (protocol.equals("P-D")) {
			cmd = PTZ_PELCO_D_COM[cmdId];
			// Pelco-D checksum is the plain sum of the address and the four command bytes, and
			// getHexFF cuts it to its low byte. Zoom In on device 1 sums to 0x01 + 0x20 = 0x21,
			// giving 07 FF 01 00 20 00 00 21 05 32 at step 5.
			checksum = cmd[0]+devId+cmd[1]+cmd[2]+cmd[3];
			tmpStr = tmpStr + "07 FF "+ getHexFF(devId) + " " ;
			tmpStr = tmpStr + getHexFF(cmd[0]) + " " + getHexFF(cmd[1]) + " " + getHexFF(cmd[2]) + " " + getHexFF(cmd[3]) ;
			tmpStr = tmpStr + " " + getHexFF(checksum)+ " " + strTurbo + " 32";
		} else if (protocol.equals("P-P")) {
			cmd = PTZ_PELCO_P_COM[cmdId];
			// Pelco-P checksum is the XOR of every byte from the A0 start byte through the AF end
			// byte, which is why the checksum is written after AF.
			checksum = devId ^ 0xA0 ^ cmd[0] ^ cmd[1] ^ cmd[2]  ^cmd[3] ^ 0xAF;
			tmpStr = tmpStr + "08 A0 "+ getHexFF(devId) + " " ;
			tmpStr = tmpStr + getHexFF(cmd[0]) + " " + getHexFF(cmd[1]) + " " + getHexFF(cmd[2]) + " " + getHexFF(cmd[3]) ;
			tmpStr = tmpStr + " AF " + getHexFF(checksum)+ " " + strTurbo + " 32";
		} else {
			cmd = PTZ_CONTROL_COM[cmdId];
			// The default protocol sums D0, the device id and the command bytes. For Stop on
			// device 1 that is 0xD0+0x01+0x55+0x4B+0xFF+0xEF = 863, whose low byte 0x5F is what
			// gets written.
			checksum = devId + 0xD0 + cmd[0] + cmd[1] + cmd[2] + cmd[3];
			tmpStr = "07 D0 " + getHexFF(devId) + " ";
			tmpStr = tmpStr + getHexFF(cmd[0]) + " " + getHexFF(cmd[1]) + " " + getHexFF(cmd[2]) + " " + getHexFF(cmd[3]);
			tmpStr = tmpStr + " " + getHexFF(checksum) + " " + strTurbo + " 32";
		}
		
		// Every separator is encoded, including the ones before the step and the 32 tail, so "07
		// D0 01" becomes "07%20D0%2001".
		tmpStr = tmpStr.replace(" ", "%20");
		return tmpStr;
	}
	
	/**
	 * Builds a default-protocol frame with no device-id byte: header 07 D0, the fixed bytes 01 55
	 * 4C D2, then level as its own byte, the checksum and the tail 1 32, with spaces encoded. Only
	 * the low byte of level is sent; level 3 gives a checksum of 583, written as 47.
	 */
	public static String getShutterCmdStr(int level) {
		int checksum = 0 ;
		String tmpStr = "";
		
		int cmd0 = 0x01;
		int cmd1 = 0x55;
		int cmd2 = 0x4C;
		int cmd3 = 0xD2;

		// 580 equals 0xD0+0x01+0x55+0x4C+0xD2, so the checksum is level plus every byte before it,
		// masked to 8 bits by getHexFF.
		checksum = level + 580;
		tmpStr = "07 D0" + " ";
		
		tmpStr = tmpStr + getHexFF(cmd0) + " " + getHexFF(cmd1) + " " + getHexFF(cmd2) + " " + getHexFF(cmd3);
		tmpStr = tmpStr + " " + getHexFF(level) +" " + getHexFF(checksum) + " " + 1 + " 32";
		
		tmpStr = tmpStr.replace(" ", "%20");
		
		return tmpStr;
	}
	
	/**
	 * Same frame layout as getShutterCmdStr, but the last command byte is CF instead of D2. The
	 * checksum adds level to 577, which is 0xD0+0x01+0x55+0x4C+0xCF; level 10 gives 587, written
	 * as 4B.
	 */
	public static String getLedCmdStr(int level) {
		int checksum = 0 ;
		String tmpStr = "";
		
		int cmd0 = 0x01;
		int cmd1 = 0x55;
		int cmd2 = 0x4C;
		int cmd3 = 0xCF;

		checksum = level + 577;
		tmpStr = "07 D0" + " ";
		
		tmpStr = tmpStr + getHexFF(cmd0) + " " + getHexFF(cmd1) + " " + getHexFF(cmd2) + " " + getHexFF(cmd3);
		tmpStr = tmpStr + " " + getHexFF(level) +" " + getHexFF(checksum) + " " + 1 + " 32";
		
		tmpStr = tmpStr.replace(" ", "%20");
		
		return tmpStr;
	}	
	
	/**
	 * Turns a tap at (x, y) in a vw by vh view into a grid cell and builds a frame for device
	 * devId carrying that cell. The view is cut into 16 columns and 12 rows, and the row goes in
	 * the high nibble and the column in the low nibble of one byte. vw must be at least 16 and vh
	 * at least 12, or uVW or uVH is 0 and the division throws ArithmeticException.
	 */
	public static String getDvrPtzHotPointStr(int x, int y, int vw, int vh, int devId) {
		int bLH = 0, bLV = 0, bCoord = 0;
		String tmpStr = "";

		int uVW = vw / 16;
		int uVH = vh / 12;
		// Worked case: vw 640 and vh 480 give 40-pixel cells, so a tap at (100, 90) lands in
		// column 2, row 2, and bCoord becomes 0x22.
		bLH = x / uVW;
		bLV = y / uVH;
		// Masking keeps each index to four bits; a column of 16, which x equal to vw produces,
		// masks to 0.
		bCoord = bLV & 0x0F;
		bCoord = ((bCoord << 4) + (bLH & 0x0F));
		tmpStr = "07 D0 " + getHexFF(devId) + " 3C 52 " + getHexFF(bCoord) + " FF ";
		// checksum
		int checksum = 0;
		// For cell 0x22 on device 1 the sum is 1+0xD0+0x3C+0x52+0x22+0xFF = 640, written as 80,
		// which gives 07 D0 01 3C 52 22 FF 80 01 32 plus a trailing %20.
		checksum = devId + 0xD0 + 0x3C + 0x52 + bCoord + 0xFF;
		tmpStr = tmpStr + getHexFF(checksum) + " 01 32 ";
		tmpStr = tmpStr.replace(" ", "%20");
		return tmpStr;
	}

	/**
	 * Keeps only the low eight bits of d and writes them as two uppercase hex digits: 5 gives
	 * "05", 300 gives "2C" and -1 gives "FF". Every frame builder relies on this to cut its
	 * checksum to one byte.
	 */
	public static String getHexFF(int d) {
		String tmpS = Integer.toString((d & 0xFF), 16).toUpperCase();
		if (tmpS.length() < 2)
			tmpS = "0" + tmpS;
		return tmpS;
	}

	/**
	 * Shows a short toast only when a context is given. Any exception from building or showing the
	 * toast is swallowed, so the call fails silently.
	 */
	public static void showToast(Context act, String alarmStr) {
		if (act != null) {
			try {
				android.widget.Toast.makeText(act, alarmStr,
						android.widget.Toast.LENGTH_SHORT).show();
			} catch (RuntimeException e) {
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Same as the String overload, but takes a string resource id.
	 */
	public static void showToast(Context act, int alarmStr) {
		if (act != null) {
			try {
				android.widget.Toast.makeText(act, alarmStr,
						android.widget.Toast.LENGTH_SHORT).show();
			} catch (RuntimeException e) {
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Reads a reply whose first line is a status and whose second line is a message. Null input or
	 * fewer than two lines counts as an error with no toast. A status other than "0" shows the
	 * message as a toast and counts as an error. "0\nOK" returns false. Because split drops
	 * trailing empty strings, "0\n" yields one element and still counts as an error.
	 */
	public static boolean isErr(Context act, String checkStr) {
		if (checkStr == null)
			return true;
		String[] s = checkStr.split("\n");
		if (s.length < 2)
			return true;
		if (!s[0].equals("0") && s[1] != null) {
			android.widget.Toast.makeText(act, s[1],
					android.widget.Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * Applies the same status rules as isErr without showing anything, and returns true if
	 * splitting or comparing throws.
	 */
	public static boolean isErrNoToast(Context act, String checkStr) {
		if (checkStr == null)
			return true;
		try{
		String[] s = checkStr.split("\n");
		if (s.length < 2)
			return true;
		if (!s[0].equals("0") && s[1] != null) {
			return true;
		}
		}catch(RuntimeException e){
			return true;
		} catch (Exception e) {
			return true;
		} 
		return false;
	}

	/**
	 * Shows a dialog with a title and message but no buttons; any exception while building or
	 * showing it is swallowed.
	 */
	public static void showAlarmDialog(Context act, String title, String alarmStr) {
		try {
			new android.app.AlertDialog.Builder(act)
			.setTitle(title)
			.setMessage(alarmStr)
			.show();
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the text between the first occurrence of parStr and the next newline, or defaultStr
	 * when parStr is absent. For "ch=4\nname=A\n" and "name=" the result is "A". The search is a
	 * plain substring match, so "name=" also matches inside "nickname=". A newline must follow the
	 * value, because otherwise indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getCgiValWithDefault(String sb, String parStr, String defaultStr) {
		String s;

		if (sb.toString().indexOf(parStr) == -1)
			s = defaultStr;
		else {
			int nStart = sb.toString().indexOf(parStr) + parStr.length();
			int nEnd = sb.toString().indexOf("\n", nStart);

			s = sb.toString().substring(nStart, nEnd);
		}
		return s;
	}
	
	/**
	 * Same lookup as getCgiValWithDefault with "" as the default, and the same rule that a newline
	 * must follow the value.
	 */
	public static String getCgiVal(String sb, String parStr) {
		String s;

		if (sb.toString().indexOf(parStr) == -1)
			s = "";
		else {
			int nStart = sb.toString().indexOf(parStr) + parStr.length();
			int nEnd = sb.toString().indexOf("\n", nStart);

			s = sb.toString().substring(nStart, nEnd);
		}
		return s;
	}
	
	/**
	 * Same lookup, but the value ends at the next semicolon instead of a newline, so a semicolon
	 * must follow it.
	 */
	public static String getCgiVal(String sb, String parStr, String splitChr) {
		String s;

		if (sb.toString().indexOf(parStr) == -1)
			s = "";
		else {
			int nStart = sb.toString().indexOf(parStr) + parStr.length();
			int nEnd = sb.toString().indexOf(";", nStart);

			s = sb.toString().substring(nStart, nEnd);
		}
		return s;
	}	
	
	/**
	 * SetOnNotifyBarClickToGoBack sets this true after posting the running notification, and
	 * ClearNotifyBarItem sets it false after cancelling it, so callers can tell whether it is
	 * showing.
	 */
	public static boolean ClearNotifyBarFlag = false;
	/**
	 * Alert-icon dialog whose OK handler is empty, so pressing OK only dismisses it; exceptions
	 * are swallowed as in the other dialog helpers.
	 */
	public static void showAlarmDialogOK(Context act, String title, String alarmStr) {
		try {
			new android.app.AlertDialog.Builder(act)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(alarmStr)
			.setPositiveButton(android.R.string.ok,
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int whichButton) {

				}
			}).show();
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Info-icon variant that takes string resource ids for the title and message.
	 */
	public static void showAlertDialogOK(Context act, int titleStr, int alarmStr) {
		try {
			new android.app.AlertDialog.Builder(act)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(titleStr)
			.setMessage(alarmStr)
			.setPositiveButton(android.R.string.ok,
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int whichButton) {

				}
			}).show();
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * Info-icon variant that takes literal strings.
	 */
	public static void showAlertDialogOK(Context act, String titleStr, String alarmStr) {
		try {
			new android.app.AlertDialog.Builder(act)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(titleStr)
			.setMessage(alarmStr)
			.setPositiveButton(android.R.string.ok,
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int whichButton) {

				}
			}).show();
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * Product-id lists matched by exact, case-sensitive equals; a null myPID throws
	 * NullPointerException in the checks that read them.
	 */
	private final static String[] DVR_793_DEV = { "793", "674", "674A", "674L", "744C" };
	private final static String[] DVR_DEP_DEV = { "799", "798A", "679", "797A", "796A", "677A" };
	private final static String[] IPCAM_PTZ_DEV = { "311", "321", "323", "284", "222", "AVN263", "AVN722", "244", "361", "362", "363A" ,"363", "365", "366", "AVM744", "AVM745", "231" };

	/**
	 * True only when myPID equals an entry of IPCAM_PTZ_DEV. The same linear scan serves each
	 * list-membership check in this class.
	 */
	public static boolean isIpCamPtzDevice(String myPID) {
		for (int i = 0; i < IPCAM_PTZ_DEV.length; i++) {
			if (myPID.equals(IPCAM_PTZ_DEV[i]))
				return true;
		}
		return false;
	}

	public static boolean isDvrDepDevice(String myPID) {
		for (int i = 0; i < DVR_DEP_DEV.length; i++) {
			if (myPID.equals(DVR_DEP_DEV[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Some ids appear in more than one list, such as "677" in DVR_SOLO_DEV and OLD_DVR_16CH_DEV,
	 * so these checks are independent flags, not exclusive types.
	 */
	private final static String[] DVR_SOLO_DEV = { "675", "755", "677", "757", "756D", "758D"};
	private final static String[] DVR_OSD_DEV = { "798" };
	public static boolean isDvrSolo(String myPID) {
		for (int i = 0; i < DVR_SOLO_DEV.length; i++) {
			if (myPID.equals(DVR_SOLO_DEV[i]))
				return true;
		}
		return false;
	}
	
	public static boolean isDvrOsd(String myPID) {
		for (int i = 0; i < DVR_OSD_DEV.length; i++) {
			if (myPID.equals(DVR_OSD_DEV[i]))
				return true;
		}
		return false;
	}	
	
	public static boolean isDvr793Device(String myPID) {
		for (int i = 0; i < DVR_793_DEV.length; i++) {
			if (myPID.equals(DVR_793_DEV[i]))
				return true;
		}
		return false;
	}

	/**
	 * Channel-count lists for older models, read by isOldMpeg4Dvr and getOldDvrCH. The 4-, 8- and
	 * 16-channel lists share no id, so the scan order does not change the count returned.
	 */
	private final static String[] OLD_DVR_4CH_DEV = { "783", "604", "604F", "714", "724", "DG0412", "763", "764", "760A",
			"761A", "670", "671", "672", "673","674","674A", "792" };
	private final static String[] OLD_DVR_8CH_DEV = { "785", "608", "716", "675", "676", "677A","677L", "796", "796A",
			"797A", "756D", "DG0824" };
	private final static String[] OLD_DVR_16CH_DEV = { "787", "718", "616", "677", "678", "679", "798", "798A", "799",
			"758D", "DG1648" };
	private final static String[] OLD_DVR_JPEG_DEV = { "787E", "785E", "783E" };
	public static boolean isOldJpegDvr(String myPID) {
		for (int i = 0; i < OLD_DVR_JPEG_DEV.length; i++) {
			if (myPID.equals(OLD_DVR_JPEG_DEV[i]))
				return true;
		}
		return false;
	}

	/**
	 * Needs both a product name that contains "MP4DVR" anywhere and a PID in one of the three
	 * channel lists; a listed PID with any other product name gives false.
	 */
	public static boolean isOldMpeg4Dvr(String myProductName, String myPID) {
		if (myProductName.indexOf("MP4DVR") != -1) {
			for (int i = 0; i < OLD_DVR_4CH_DEV.length; i++) {
				if (myPID.equals(OLD_DVR_4CH_DEV[i]))
					return true;
			}
			for (int i = 0; i < OLD_DVR_8CH_DEV.length; i++) {
				if (myPID.equals(OLD_DVR_8CH_DEV[i]))
					return true;
			}
			for (int i = 0; i < OLD_DVR_16CH_DEV.length; i++) {
				if (myPID.equals(OLD_DVR_16CH_DEV[i]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns 4, 8 or 16 from the list that holds myPID, and also 4 for an unlisted id, so this
	 * value alone cannot tell an unknown model from a 4-channel one.
	 */
	public static int getOldDvrCH(String myPID) {
		for (int i = 0; i < OLD_DVR_4CH_DEV.length; i++) {
			if (myPID.equals(OLD_DVR_4CH_DEV[i]))
				return 4;
		}
		for (int i = 0; i < OLD_DVR_8CH_DEV.length; i++) {
			if (myPID.equals(OLD_DVR_8CH_DEV[i]))
				return 8;
		}
		for (int i = 0; i < OLD_DVR_16CH_DEV.length; i++) {
			if (myPID.equals(OLD_DVR_16CH_DEV[i]))
				return 16;
		}
		return 4;
	}
	
	/**
	 * Audio-channel lists for older models; no id appears in more than one of the three lists.
	 */
	private final static String[] OLD_DVR_1CH_AUDIO_DEV = { "733", "944", "945", "946", "311", "321", "202", "212", "604F", 
		                                                    "041", "671", "672", "203", "681", "797","795", "AVM744" };

    private final static String[] OLD_DVR_2CH_AUDIO_DEV = { "732E", "DG0412", "082" };
    
	private final static String[] OLD_DVR_4CH_AUDIO_DEV = { "DG0824", "608", "DG1648", "616", "718", "714", "724", "764", "673",
		                                                "674", "683", "793", "798", "796", "798A", "796A", "674A", "799", "797A", "744C" }; 	
	
	/**
	 * Returns 1, 2 or 4 audio channels for a listed id, and 0 when myPID is in none of the lists;
	 * "311" gives 1 and "DG0412" gives 2.
	 */
	public static int getOldDvrAudioCH(String myPID) {
		for (int i = 0; i < OLD_DVR_1CH_AUDIO_DEV.length; i++) {
			if (myPID.equals(OLD_DVR_1CH_AUDIO_DEV[i]))
				return 1;
		}
		for (int i = 0; i < OLD_DVR_2CH_AUDIO_DEV.length; i++) {
			if (myPID.equals(OLD_DVR_2CH_AUDIO_DEV[i]))
				return 2;
		}
		for (int i = 0; i < OLD_DVR_4CH_AUDIO_DEV.length; i++) {
			if (myPID.equals(OLD_DVR_4CH_AUDIO_DEV[i]))
				return 4;
		}
		return 0;
	}
	
	/**
	 * Returns a value from min to max inclusive: for 1 and 6, nextInt(6) gives 0..5, and adding
	 * min gives 1..6. Each call seeds a new Random with the current millisecond, and the 2 ms
	 * sleep keeps two back-to-back calls from sharing a seed and so a result. If max is below min
	 * the bound is not positive, and nextInt throws IllegalArgumentException.
	 */
	public static int getRandomInt(int min, int max) {
		try {
			Thread.sleep(2);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		Random randomizer = new Random(System.currentTimeMillis());
		return (randomizer.nextInt((max - min) + 1) + min);
	}

	public static int getThisYear() {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		return cal.get(java.util.Calendar.YEAR);
	}

	/**
	 * month is 1-based here and is shifted to Calendar's 0-based field. Setting the day to 1 stops
	 * a current day of 29 to 31 from rolling the date into the next month before getActualMaximum
	 * reads it; February in a leap year gives 29.
	 */
	public static int getDaysOfMonth(int year, int month) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(java.util.Calendar.YEAR, year);
		cal.set(java.util.Calendar.MONTH, month - 1);
		cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
		return cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns epoch seconds with the zone offset added, so the value reads as the phone's
	 * wall-clock time counted as if it were UTC; at UTC+8 it is 28800 more than the true epoch
	 * seconds. The fields are copied into a fresh GregorianCalendar, which keeps the current
	 * milliseconds, and the offset for that instant, daylight saving included, is added before
	 * dividing by 1000.
	 */
	public static long getPhoneLocalSecs() {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		java.util.Calendar CalTW = new java.util.GregorianCalendar();
		CalTW.set(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH),
				cal.get(java.util.Calendar.DATE), cal.get(java.util.Calendar.HOUR_OF_DAY), cal
						.get(java.util.Calendar.MINUTE), cal.get(java.util.Calendar.SECOND));
		long LocalTime = CalTW.getTime().getTime();
		long offset = cal.getTimeZone().getOffset(LocalTime);
		return (LocalTime + offset) / 1000;
	}

	/**
	 * Reverses getPhoneLocalSecs: secs is read as a wall-clock time counted as if UTC. The offset
	 * at that instant is subtracted and the result is formatted in the local zone, so the text
	 * shows the clock time those seconds would read in UTC. Null gives null, and text that is not
	 * a base-10 long throws NumberFormatException.
	 */
	public static String getTimeFrom1970Secs(String secs) {
		String s;

		if (secs == null)
			s = null;
		else {
			long sec = Long.parseLong(secs, 10);
			java.util.Calendar cal = java.util.Calendar.getInstance();
			long offset = cal.getTimeZone().getOffset(sec * 1000);
			cal.setTimeInMillis(sec * 1000 - offset);

			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			java.util.Date date = cal.getTime();
			s = format.format(date);
		}
		return s;
	}

	/**
	 * Current local time cut to the start of the hour: minutes and seconds are set to 0, and the
	 * pattern shows no milliseconds, so 14:37:12 prints as 14:00:00.
	 */
	public static String getDefaultTime() {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH),
				cal.get(java.util.Calendar.DATE), cal.get(java.util.Calendar.HOUR_OF_DAY), 0, 0);
		java.util.Date date = cal.getTime();
		return format.format(date);
	}

	/**
	 * Current local time in the same pattern that addMinute, addSecond and getCalendar parse.
	 */
	public static String getCurrentTime() {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		java.util.Calendar cal = java.util.Calendar.getInstance();
		java.util.Date date = cal.getTime();
		return format.format(date);
	}
	
	/**
	 * Parses day in the shared pattern, shifts it by x minutes through Calendar.add, which carries
	 * across day and month borders (23:50:00 plus 15 gives 00:05:00 on the next day), and formats
	 * it back. Text that fails to parse prints a stack trace and returns "".
	 */
	public static String addMinute(String day, int x) {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		java.util.Date date = null;
		try {
			date = format.parse(day);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (date == null)
			return ("");
		else {
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTime(date);
			cal.add(java.util.Calendar.MINUTE, x);
			date = cal.getTime();
			return format.format(date);
		}
	}

	/**
	 * Same as addMinute, but shifts by sec seconds; negative values move the time back.
	 */
	public static String addSecond(String day, int sec) {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		java.util.Date date = null;
		try {
			date = format.parse(day);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (date == null)
			return ("");
		else {
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTime(date);
			cal.add(java.util.Calendar.SECOND, sec);
			date = cal.getTime();
			return format.format(date);
		}
	}

	/**
	 * Returns a Calendar for day, or the current time when day is "" or does not parse; a null day
	 * throws NullPointerException at equals.
	 */
	public static java.util.Calendar getCalendar(String day) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		if (!day.equals("")) {
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			java.util.Date date = null;
			try {
				date = format.parse(day);
			} catch (Exception ex) {
			}
			if (date != null)
				cal.setTime(date);
		}
		return cal;
	}
	
	/**
	 * Gives the labels CH1 to CHn for n of 4, 6, 8 or 16; any other count, including 0 or 9,
	 * yields only CH1.
	 */
	public static String[] getChArr(int chNo){
		if (chNo==4)
			return new String[]{"CH1", "CH2", "CH3", "CH4"};
		else if (chNo==6)
			return new String[]{"CH1", "CH2", "CH3", "CH4", "CH5", "CH6"};
		else if (chNo==8)
			return new String[]{"CH1", "CH2", "CH3", "CH4", "CH5", "CH6", "CH7", "CH8"};
		else if (chNo==16)
			return new String[]{"CH1", "CH2", "CH3", "CH4", "CH5", "CH6", "CH7", "CH8", "CH9", "CH10", "CH11", "CH12", "CH13", "CH14", "CH15", "CH16"};
		else
			return new String[]{"CH1"};
	}
	
	/**
	 * Index-aligned with DVR_COM: index 0 is blank, 1 to 16 are single channels and 17 to 19 are
	 * split views, the same indices getVideoCh returns.
	 */
	public final static String[] DVR_COM_STR = { "", "Channel-1", "Channel-2",
		"Channel-3", "Channel-4", "Channel-5", "Channel-6", "Channel-7",
		"Channel-8", "Channel-9", "Channel-10", "Channel-11", "Channel-12",
		"Channel-13", "Channel-14", "Channel-15", "Channel-16", "4 Cut", "9 Cut",
		"16 Cut"};
	/**
	 * Hex code string for each DVR_COM_STR entry at the same index; both arrays hold 20 entries,
	 * and their order must match.
	 */
	public final static String[] DVR_COM = { "", "37", "38", "39", "3A", "3B", "3C",
		"3D", "3E", "3F", "40", "41", "42", "43", "44", "45", "46", "1A", "19",
		"10"};

	/**
	 * Four command bytes per PTZ action for the default protocol, sent after 07 D0 and the device
	 * id. Rows are indexed by the PTZ_* ids, so a new action must go at the same index in all
	 * three tables, which each hold 33 rows.
	 */
	private final static int[][] PTZ_CONTROL_COM = {
		{ 0x55, 0x4B, 0xFE, 0xFF }, // Zoom In
		{ 0x55, 0x4B, 0xFD, 0xFF }, // Zoom Out
		{ 0x55, 0x4B, 0xF7, 0xFF }, // Focus Near
		{ 0x55, 0x4B, 0xFB, 0xFF }, // Focus Far
		{ 0x55, 0x4B, 0xFF, 0xFD }, // Auto Tracking
		{ 0x55, 0x4C, 0xC1, 0xFF }, // Zoom Max
		{ 0x55, 0x4C, 0xC5, 0xFF }, // Zoom In More
		{ 0x55, 0x4C, 0xC6, 0xFF }, // Zoom Out More
		{ 0x3C, 0x50, 0x00, 0x00 }, // Go to Preset1
		{ 0x3C, 0x50, 0x01, 0x00 }, // Go to Preset2
		{ 0x3C, 0x50, 0x02, 0x00 }, // Go to Preset3
		{ 0x3C, 0x50, 0x03, 0x00 }, // Go to Preset4
		{ 0x3C, 0x50, 0x04, 0x00 }, // Go to Preset5
		{ 0x3C, 0x50, 0x05, 0x00 }, // Go to Preset6
		{ 0x3C, 0x51, 0x00, 0x00 }, // Set Preset1
		{ 0x3C, 0x51, 0x01, 0x00 }, // Set Preset2
		{ 0x3C, 0x51, 0x02, 0x00 }, // Set Preset3
		{ 0x3C, 0x51, 0x03, 0x00 }, // Set Preset4
		{ 0x3C, 0x51, 0x04, 0x00 }, // Set Preset5
		{ 0x3C, 0x51, 0x05, 0x00 }, // Set Preset6
		{ 0x55, 0x4B, 0xAF, 0xFF }, // Move Left Up
		{ 0x55, 0x4B, 0x6F, 0xFF }, // Move Right Up
		{ 0x55, 0x4B, 0x9F, 0xFF }, // Move Left Down
		{ 0x55, 0x4B, 0x5F, 0xFF }, // Move Right Down
		{ 0x55, 0x4B, 0xBF, 0xFF }, // Move Left
		{ 0x55, 0x4B, 0x7F, 0xFF }, // Move Right
		{ 0x55, 0x4B, 0xEF, 0xFF }, // Move Up
		{ 0x55, 0x4B, 0xDF, 0xFF }, // Move Down
		{ 0x55, 0x4B, 0xFF, 0xEF }, // Stop
		{ 0x55, 0x4C, 0xC3, 0xFF }, // Smart Zoom
		{ 0x55, 0x4C, 0xC9, 0xFF }, // Smart Zoom x10
		{ 0x55, 0x4C, 0xCD, 0xFF }, // Slow Shutter +
		{ 0x55, 0x4C, 0xCE, 0xFF }  // Slow Shutter -
	};

	/**
	 * Pelco-D bytes per PTZ_* id, sent after 07 FF and the address; the two slow-shutter rows are
	 * empty.
	 */
	private final static int[][] PTZ_PELCO_D_COM = {
		{ 0x00, 0x20, 0x00, 0x00 }, // Zoom In
		{ 0x00, 0x40, 0x00, 0x00 }, // Zoom Out
		{ 0x01, 0x00, 0x00, 0x00 }, // Focus Near
		{ 0x00, 0x80, 0x00, 0x00 }, // Focus Far
		{ 0x40, 0x00, 0x30, 0x30 }, // Auto Tracking
		{ 0x00, 0x40, 0x00, 0x00 }, // Zoom Max
		{ 0x00, 0x07, 0x00, 0x5C }, // Zoom In More
		{ 0x00, 0x07, 0x00, 0x59 }, // Zoom Out More
		{ 0x00, 0x07, 0x00, 0x01 }, // Go to Preset1
		{ 0x00, 0x07, 0x00, 0x02 }, // Go to Preset2
		{ 0x00, 0x07, 0x00, 0x03 }, // Go to Preset3
		{ 0x00, 0x07, 0x00, 0x04 }, // Go to Preset4
		{ 0x00, 0x07, 0x00, 0x05 }, // Go to Preset5
		{ 0x00, 0x07, 0x00, 0x06 }, // Go to Preset6
		{ 0x00, 0x03, 0x00, 0x01 }, // Set Preset1
		{ 0x00, 0x03, 0x00, 0x02 }, // Set Preset2
		{ 0x00, 0x03, 0x00, 0x03 }, // Set Preset3
		{ 0x00, 0x03, 0x00, 0x04 }, // Set Preset4
		{ 0x00, 0x03, 0x00, 0x05 }, // Set Preset5
		{ 0x00, 0x03, 0x00, 0x06 }, // Set Preset6
		{ 0x00, 0x04, 0x20, 0x20 }, // Move Left Up
		{ 0x00, 0x02, 0x20, 0x20 }, // Move Right Up
		{ 0x00, 0x08, 0x20, 0x20 }, // Move Left Down
		{ 0x00, 0x10, 0x20, 0x20 }, // Move Right Down
		{ 0x00, 0x04, 0x20, 0x20 }, // Move Left
		{ 0x00, 0x02, 0x20, 0x20 }, // Move Right
		{ 0x00, 0x08, 0x20, 0x20 }, // Move Up
		{ 0x00, 0x10, 0x20, 0x20 }, // Move Down
		{ 0x00, 0x00, 0x00, 0x00 }, // Stop
		{ 0x00, 0x07, 0x00, 0x56 }, // Smart Zoom
		{ 0x00, 0x07, 0x00, 0x5D }, // Smart Zoom x10
		{ }, // Slow Shutter +
		{ }  // Slow Shutter -
	};

	/**
	 * Pelco-P bytes per PTZ_* id, sent between 08 A0 plus the address and the AF end byte; the two
	 * slow-shutter rows are empty.
	 */
	private final static int[][] PTZ_PELCO_P_COM = {
		{ 0x00, 0x20, 0x00, 0x00 }, // Zoom In
		{ 0x00, 0x40, 0x00, 0x00 }, // Zoom Out
		{ 0x01, 0x00, 0x00, 0x00 }, // Focus Near
		{ 0x02, 0x00, 0x00, 0x00 }, // Focus Far
		{ 0x40, 0x00, 0x30, 0x30 }, // Auto Tracking
		{ 0x00, 0x40, 0x00, 0x00 }, // Zoom Max
		{ 0x00, 0x07, 0x00, 0x5C }, // Zoom In More
		{ 0x00, 0x07, 0x00, 0x59 }, // Zoom Out More
		{ 0x00, 0x07, 0x00, 0x01 }, // Go to Preset1
		{ 0x00, 0x07, 0x00, 0x02 }, // Go to Preset2
		{ 0x00, 0x07, 0x00, 0x03 }, // Go to Preset3
		{ 0x00, 0x07, 0x00, 0x04 }, // Go to Preset4
		{ 0x00, 0x07, 0x00, 0x05 }, // Go to Preset5
		{ 0x00, 0x07, 0x00, 0x06 }, // Go to Preset6
		{ 0x00, 0x03, 0x00, 0x01 }, // Set Preset1
		{ 0x00, 0x03, 0x00, 0x02 }, // Set Preset2
		{ 0x00, 0x03, 0x00, 0x03 }, // Set Preset3
		{ 0x00, 0x03, 0x00, 0x04 }, // Set Preset4
		{ 0x00, 0x03, 0x00, 0x05 }, // Set Preset5
		{ 0x00, 0x03, 0x00, 0x06 }, // Set Preset6
		{ 0x00, 0x04, 0x20, 0x20 }, // Move Left Up
		{ 0x00, 0x02, 0x20, 0x20 }, // Move Right Up
		{ 0x00, 0x08, 0x20, 0x20 }, // Move Left Down
		{ 0x00, 0x10, 0x20, 0x20 }, // Move Right Down
		{ 0x00, 0x04, 0x20, 0x20 }, // Move Left
		{ 0x00, 0x02, 0x20, 0x20 }, // Move Right
		{ 0x00, 0x08, 0x20, 0x20 }, // Move Up
		{ 0x00, 0x10, 0x20, 0x20 }, // Move Down
		{ 0x00, 0x00, 0x00, 0x00 }, // Stop
		{ 0x00, 0x07, 0x00, 0x56 }, // Smart Zoom
		{ 0x00, 0x07, 0x00, 0x5D }, // Smart Zoom x10
		{ }, // Slow Shutter +
		{ }  // Slow Shutter -
	};

	/**
	 * Row indices into the three PTZ tables. PTZ_STOP and PTZ_AUTO_PAN both equal 28, so they
	 * select the Stop row. These are public non-final ints, so an assignment elsewhere would
	 * change the row a name picks.
	 */
	public static int	PTZ_ZOOM_IN = 0,
							PTZ_ZOOM_OUT = 1,
							PTZ_FOCUS_NEAR = 2,
							PTZ_FOCUS_FAR = 3,
							PTZ_AUTO_TRACKING = 4,
							PTZ_ZOOM_MAX = 5,
							PTZ_ZOOM_IN_MORE = 6,
							PTZ_ZOOM_OUT_MORE = 7,
							PTZ_GOTO_PRESET1 = 8,
							PTZ_GOTO_PRESET2 = 9,
							PTZ_GOTO_PRESET3 = 10,
							PTZ_GOTO_PRESET4 = 11,
							PTZ_GOTO_PRESET5 = 12,
							PTZ_GOTO_PRESET6 = 13,
							PTZ_SET_PRESET1 = 14,
							PTZ_SET_PRESET2= 15,
							PTZ_SET_PRESET3 = 16,
							PTZ_SET_PRESET4 = 17,
							PTZ_SET_PRESET5 = 18,
							PTZ_SET_PRESET6 = 19,
							PTZ_MOVE_LEFT_UP = 20,
							PTZ_MOVE_RIGHT_UP = 21,
							PTZ_MOVE_LEFT_DOWN = 22,
							PTZ_MOVE_RIGHT_DOWN = 23,
							PTZ_MOVE_LEFT = 24,
							PTZ_MOVE_RIGHT = 25,
							PTZ_MOVE_UP = 26,
							PTZ_MOVE_DOWN = 27,
							PTZ_STOP = 28,
							PTZ_AUTO_PAN = 28,                            
							PTZ_SMART_ZOOM = 29,
							PTZ_SMART_ZOOM_10 = 30,
							PTZ_SLOW_SHUTTER_PLUS = 31,
							PTZ_SLOW_SHUTTER_MINUS = 32;
	
    /**
     * Cancels the notification posted under the R.string.app_run id and clears ClearNotifyBarFlag;
     * cancelling when none is showing has no effect.
     */
    public static void ClearNotifyBarItem(Activity act) {
    	android.app.NotificationManager nm = (android.app.NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
    	nm.cancel(R.string.app_run);
    	ClearNotifyBarFlag =false;
    }
    
    
	/**
	 * Posts the running-state notification under id R.string.app_run, the id ClearNotifyBarItem
	 * cancels, using a custom RemoteViews layout that shows the app name and running text in
	 * black. A tap starts the activity named in intentNew through a PendingIntent with request
	 * code 0. FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent, and posting again
	 * under the same id replaces the earlier notification.
	 */
	public static void SetOnNotifyBarClickToGoBack(Activity act) {
		
		Intent intentNew = new Intent(act, EagleEyes_Empty.class);
		
		android.app.NotificationManager nm = (android.app.NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.PendingIntent contentIntent = android.app.PendingIntent.getActivity(act, 0, intentNew, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
		android.app.Notification notify = new android.app.Notification(R.drawable.eagleeyes_run, act.getString(R.string.app_run), System.currentTimeMillis());
		
		
        RemoteViews view = new RemoteViews(act.getPackageName(), R.layout.status_bar_run);
        notify.contentView = view;
        view.setTextColor(R.id.statusBarEventTitle, 0xff000000);
		view.setTextColor(R.id.statusBarEventText, 0xff000000);
	      
		
        view.setTextViewText(R.id.statusBarEventTitle, act.getString(R.string.app_name));
        view.setTextViewText(R.id.statusBarEventText, act.getString(R.string.app_run));
        
		notify.contentIntent = contentIntent;
		nm.notify(R.string.app_run, notify);
		
		ClearNotifyBarFlag =true;
	}
	  
	/**
	 * True when any network that getAllNetworkInfo reports is CONNECTED, whatever its type; a
	 * missing manager or a null list gives false.
	 */
	public static boolean isNetworkAvailable(Activity act) {
	    ConnectivityManager connectivity = (ConnectivityManager)act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) {
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                    return true;
	                }
	            }
	        }
	    }
	    return false;
	}
	
	/**
	 * Returns true, meaning invalid, when the name is empty or contains &, < or >, because the
	 * pattern needs one or more characters with none of those three. "bob" passes, while "a<b" and
	 * "" fail.
	 */
	public static boolean isUserNameInvalid(String UserName)
	{
	    String expUserName="^[^\\&\\<\\>]+$";
	    CharSequence inputStr = UserName;
	    Pattern pattern = Pattern.compile(expUserName);
	    Matcher matcher = pattern.matcher(inputStr);
	    if(!matcher.matches()){
	        return true;
	    }else{
	    	return false;
	    }
	}

	/**
	 * True unless the whole string is four dot-separated decimal octets from 0 to 255. matches()
	 * must cover the entire input, so a trailing port, an extra octet or an octet of 256 fails;
	 * short octets with leading zeros, such as 010, pass.
	 */
	public static boolean isIPRuleInvalid(String IPAddress)
	{
		// add check if correct IP address 
		String expIP="\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
		 CharSequence inputStr = IPAddress;
		 Pattern pattern = Pattern.compile(expIP);
		 Matcher matcher = pattern.matcher(inputStr);
		 if(!matcher.matches())
		 {
			 return true;
		  }
		return false;
	}

	/**
	 * Accepts a dotted host name or an IPv4 address. First the whole text must be labels of
	 * letters, digits, _ or - joined by at least one dot, so a bare name with no dot is invalid.
	 * If any label is then not an integer, the text is taken as a host name and accepted. Only an
	 * all-numeric text must also pass the four-octet pattern, so 1.2.3 or an octet of 300 is
	 * invalid.
	 */
	public static boolean isIPAddressInvalid(String IPAddress)
	{
		// add check if correct IP address 
		String expHostName = "^[a-zA-Z0-9_-]+([\\.][a-zA-Z0-9_-]+)+$";
		String expIP="\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
		 CharSequence inputStr = IPAddress;
		 Pattern pattern = Pattern.compile(expHostName);
		 Pattern pattern_IP = Pattern.compile(expIP);
		 Matcher matcher = pattern.matcher(inputStr);
		 Matcher matcher_IP = pattern_IP.matcher(inputStr);
		 if(!matcher.matches())
		 {
			 return true;
		 }
		 else
		 {
			 String s[] = IPAddress.split("\\.");
			 for(int i =0; i<s.length;i++)
			 {
				 if(!isNumber(s[i]))
				 {
					 return false;
				 }
			 }
			 if(matcher_IP.matches())
			 {
				 return false;
			 }
		  }
		 return true;
	}
	/**
	 * True when Integer.parseInt accepts the text, so a label too large for an int, such as
	 * 99999999999, counts as non-numeric and is treated as a host-name label.
	 */
	private static boolean isNumber(String StringValue)
	{
	    boolean number = false;
	    try
	        {
	        Integer.parseInt(StringValue);
	        number = true;
	        }
	    catch(NumberFormatException nfe){}

	    return number;
	}	
	
	/**
	 * Zero-pads fileId to three digits: 7 gives "007", 42 gives "042" and 512 stays "512"; 1000 or
	 * more returns "0".
	 */
	public static String getOneStr(int fileId) {
    	if (fileId < 10)
    		return "00" + fileId;
    	else if (fileId < 100)
    		return "0" + fileId;
    	else if (fileId < 1000)
    		return "" + fileId;
    	else
    		return "0";
    }	
	
	/**
	 * Hashes the platform-default-charset bytes of srcStr and returns 20 uppercase hex digits, or
	 * "" if the runtime has no MD5 provider.
	 */
	public static String getMD5(String srcStr) {
		String retStr = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(srcStr.getBytes());
			byte[] digest = md.digest();
			StringBuffer buffer = new StringBuffer();
			// only the first 10 digest bytes are used
			for (int i = 0; i < 10; i++) {
				int value = digest[i];

				// Java bytes are signed, so adding 256 maps -1 to 255 and toHexString gives ff
				// instead of ffffffff; the "0" appended next keeps values under 16 two digits
				// wide.
				if (value < 0)
					value = value + 256;
				buffer.append((value < 16) ? "0" : "");
				buffer.append(Integer.toHexString(value));
			}
			return buffer.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			return retStr;
		}
	}	
	
	/**
	 * Deletes everything under a directory depth-first and then path itself. The result comes only
	 * from the final path.delete(), so a child that failed to delete leaves the directory
	 * non-empty and shows up as false. A missing path returns false. When listFiles gives null, as
	 * for a plain file, the method returns true and leaves path in place.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}	
	
	/**
	 * Removes a downloaded file and two companion files: the same path with ".avc" replaced by
	 * ".idx" and by ".grp". replace changes every ".avc" in the whole path, and a name without
	 * ".avc" maps to itself, so then only the one file is removed.
	 */
	public static void DeleteThreeFiles(String DownloadFilename){
		Log.d("DD", "delete : "+DownloadFilename);
		File file = new File(DownloadFilename);
		if(file.exists()) file.delete();
		
		File file1 = new File(DownloadFilename.replace(".avc", ".idx"));
		if(file1.exists()) 	file1.delete();
		
		File file2 = new File(DownloadFilename.replace(".avc", ".grp"));
		if(file2.exists()) 	file2.delete();
	}
	
	/**
	 * Logs at error level, under the tag "E", a message built from the caller's class simple name,
	 * the label t and the exception's toString, then prints the stack trace; c and e must be
	 * non-null.
	 */
	public static void ELog( Context c, String t, Exception e ){
		String str = c.getClass().getSimpleName() + "_"+t+"_"+e.toString();
		android.util.Log.e("E", str);
		e.printStackTrace();
	}
}
