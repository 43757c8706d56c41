/*
 * Reads a clock skin's layout.properties and turns its keys into sizes, positions, colors and
 * bitmaps for the widget, falling back to built-in defaults when a key is missing. It can also
 * copy a skin from the sdcard into the app's private data folder. Every lookup goes through get(),
 * which reads the Properties that initProps() loads. So initProps() must run after construction,
 * and again after setOrientation(), before any getter is used. The skin folder, the orientation
 * and the locale together decide which subfolder and which image variant are read.
 */
package com.htc.widget.clockwidget;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.FileUtils;
import android.util.Log;

import com.htc.util.media.ImageUtil;
import com.htc.widget.clockwidget.util.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class LayoutProperties {
	/**
	 * Root of the skin, always ending in "/", so getFileFolder() can append "portrait" or
	 * "landscape" directly.
	 */
	private String mSkinFolder;
	private static final String TAG = "LayoutProperties";

	private static final int OWNER_GROUP_PERMISSION = (FileUtils.S_IRWXU | FileUtils.S_IRWXG); // 504: the app only, none for others
	/**
	 * Kept only to build the sdcard paths in getFileFolder(true) and checkfolderCorrect(); the
	 * data and system paths are fixed in the constructor.
	 */
	private String m_subfolder = "";

	/**
	 * Stays null until the first initProps(), so get() and every getter depend on that call.
	 */
	private Properties props = null;
	/**
	 * Language code of the default locale, taken at the end of initProps(); loadImg() uses it to
	 * try a per-language image first.
	 */
	private String mLocale = null;
	/**
	 * Chooses the landscape or portrait subfolder in getFileFolder(); changing it has no effect on
	 * values already loaded into props.
	 */
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Only stores paths and orientation; nothing is read from disk here.
	 */
	public LayoutProperties(int iStorage, String subFolder, int orientation) {
		this.m_subfolder = subFolder;
		// storage 2 is the application's internal data folder, anything else the system folder
		if (iStorage == 2) {
			mSkinFolder = "/data/data/com.htc.widget.clockwidget/clockwidget/" + subFolder + "/";
		} else {
			mSkinFolder = "/system/etc/clockwidget/" + subFolder + "/";
		}

		setOrientation(orientation);
	}

	// Getters
	public int getSpanX() {
		// Each numeric getter returns its default when the key is absent. A present value that is
		// not a valid number throws NumberFormatException, because no getter catches it.
		int spanX = 4;
		String szSpanX = get("spanX");
		if (szSpanX != null) {
			spanX = Integer.parseInt(szSpanX);
		}
		return spanX;
	}

	public int getSpanY() {
		int spanY = 3;
		String szSpanY = get("spanY");
		if (szSpanY != null) {
			spanY = Integer.parseInt(szSpanY);
		}
		return spanY;
	}

	public int getDateType() {
		int dateType = 1;
		String szDateType = get("date.type");
		if (szDateType != null) {
			dateType = Integer.parseInt(szDateType);
		}
		return dateType;
	}

	public int getDateMarginRight() {
		// -1 is returned when the skin gives no value; 0 is never used as the absent marker here.
		int dateMarginRight = -1;
		String szDateMarginRight = get("date.margin.right");
		if (szDateMarginRight != null) {
			dateMarginRight = Integer.parseInt(szDateMarginRight);
		}
		return dateMarginRight;
	}

	public int getDateMarginLeft() {
		int dateMarginLeft = -1;
		String szDateMarginLeft = get("date.margin.left");
		if (szDateMarginLeft != null) {
			dateMarginLeft = Integer.parseInt(szDateMarginLeft);
		}
		return dateMarginLeft;
	}

	public int getDateMarginTop() {
		int dateMarginTop = 0;
		String szDateMarginTop = get("date.margin.top");
		if (szDateMarginTop != null) {
			dateMarginTop = Integer.parseInt(szDateMarginTop);
		}
		return dateMarginTop;
	}

	public int getWeekDayMarginLeft() {
		int weekDayMarginLeft = -1;
		String szWeekDayMarginLeft = get("weekDay.margin.left");
		if (szWeekDayMarginLeft != null) {
			weekDayMarginLeft = Integer.parseInt(szWeekDayMarginLeft);
		}
		return weekDayMarginLeft;
	}

	public int getWeekDayMarginTop() {
		int weekDayMarginTop = 0;
		String szWeekDayMarginTop = get("weekDay.margin.top");
		if (szWeekDayMarginTop != null) {
			weekDayMarginTop = Integer.parseInt(szWeekDayMarginTop);
		}
		return weekDayMarginTop;
	}

	public int getHourCx() {
		// Every hand, alarm and dot center shares the same default of 125 on both axes.
		int hourCx = 125;
		String szHourCx = get("hour.cx");
		if (szHourCx != null) {
			hourCx = Integer.parseInt(szHourCx);
		}
		return hourCx;
	}

	public int getHourCy() {
		int hourCy = 125;
		String szHourCy = get("hour.cy");
		if (szHourCy != null) {
			hourCy = Integer.parseInt(szHourCy);
		}
		return hourCy;
	}

	public int getMinuteCx() {
		int minuteCx = 125;
		String szMinuteCx = get("minute.cx");
		if (szMinuteCx != null) {
			minuteCx = Integer.parseInt(szMinuteCx);
		}
		return minuteCx;
	}

	public int getMinuteCy() {
		int minuteCy = 125;
		String szMinuteCy = get("minute.cy");
		if (szMinuteCy != null) {
			minuteCy = Integer.parseInt(szMinuteCy);
		}
		return minuteCy;
	}

	public int getSecondCx() {
		int secondCx = 125;
		String szSecondCx = get("second.cx");
		if (szSecondCx != null) {
			secondCx = Integer.parseInt(szSecondCx);
		}
		return secondCx;
	}

	public int getSecondCy() {
		int secondCy = 125;
		String szSecondCy = get("second.cy");
		if (szSecondCy != null) {
			secondCy = Integer.parseInt(szSecondCy);
		}
		return secondCy;
	}
	
	public int getAlarmCx() {
		int alarmCx = 125;
		String szAlarmCx = get("alarm.cx");
		if (szAlarmCx != null) {
			alarmCx = Integer.parseInt(szAlarmCx);
		}
		return alarmCx;
	}

	public int getAlarmCy() {
		int alarmCy = 125;
		String szAlarmCy = get("alarm.cy");
		if (szAlarmCy != null) {
			alarmCy = Integer.parseInt(szAlarmCy);
		}
		return alarmCy;
	}

	public int getDotCx() {
		int dotCx = 125;
		String szDotCx = get("dot.cx");
		if (szDotCx != null) {
			dotCx = Integer.parseInt(szDotCx);
		}
		return dotCx;
	}

	public int getDotCy() {
		int dotCy = 125;
		String szDotCy = get("dot.cy");
		if (szDotCy != null) {
			dotCy = Integer.parseInt(szDotCy);
		}
		return dotCy;
	}

	public float getTextShadowRadius() {
		// Float keys accept decimals such as "1.5"; the int keys above do not.
		float textShadowRadius = 1f;
		String szTextShadowRadius = get("text.shadow.radius");
		if (szTextShadowRadius != null) {
			textShadowRadius = Float.parseFloat(szTextShadowRadius);
		}
		return textShadowRadius;
	}

	public float getTextShadowDx() {
		float textShadowDx = 1f;
		String szTextShadowDx = get("text.shadow.dx");
		if (szTextShadowDx != null) {
			textShadowDx = Float.parseFloat(szTextShadowDx);
		}
		return textShadowDx;
	}

	public float getTextShadowDy() {
		float textShadowDy = 1f;
		String szTextShadowDy = get("text.shadow.dy");
		if (szTextShadowDy != null) {
			textShadowDy = Float.parseFloat(szTextShadowDy);
		}
		return textShadowDy;
	}

	public int getTextSize() {
		int textSize = 13;
		String szTextSize = get("text.size");
		if (szTextSize != null) {
			textSize = Integer.parseInt(szTextSize);
		}
		return textSize;
	}

	public int getTextColor() {
		int color = 0xFF585858;
		String szColor = get("text.color");
		if (szColor != null) {
			// Parsed as a long and then cast, so an 8-digit ARGB value above Integer.MAX_VALUE
			// keeps its low 32 bits. For example, "FF585858" yields the same negative int as the
			// default literal. Parsing straight to int would reject it.
			color = (int) Long.parseLong(szColor, 16);
		}
		return color;
	}

	public int getTextShadowColor() {
		int color = 0xFFDCDCDC;
		String szColor = get("text.shadow.color");
		if (szColor != null) {
			color = (int) Long.parseLong(szColor, 16);
		}
		return color;
	}

	public int getTextColorNight() {
		int color = 0xFFFFFFFF;
		String szColor = get("text.color.night");
		if (szColor != null) {
			color = (int) Long.parseLong(szColor, 16);
		}
		return color;
	}

	public int getTextShadowColorNight() {
		int color = 0xFF232323;
		String szColor = get("text.shadow.color.night");
		if (szColor != null) {
			color = (int) Long.parseLong(szColor, 16);
		}
		return color;
	}

	public int getCityTextSize() {
		int textSize = 13;
		String szTextSize = get("city.text.size");
		if (szTextSize != null) {
			textSize = Integer.parseInt(szTextSize);
		}
		return textSize;
	}

	public Bitmap getClockBubble() {
		return loadImg("clock.bubble");
	}

	public int getAmPmLeftMargin() {
		int amPmLeftMargin = -1;
		String szAmPmLeftMargin = get("ampm.left.margin");
		if (szAmPmLeftMargin != null) {
			amPmLeftMargin = Integer.parseInt(szAmPmLeftMargin);
		}
		return amPmLeftMargin;
	}

	public int getAmPmTopMargin() {
		int amPmTopMargin = -1;
		String szAmPmTopMargin = get("ampm.top.margin");
		if (szAmPmTopMargin != null) {
			amPmTopMargin = Integer.parseInt(szAmPmTopMargin);
		}
		return amPmTopMargin;
	}

	/**
	 * check whether the folder exists or not
	 * 
	 * @param folder
	 *                the skin for the folder
	 * @return folder exists or not
	 */
	public boolean isFavoriteCopied(String folder) {
		// Only checks that the folder exists, not that any of its files were copied.
		boolean bRet = false;
		String szFilePath = "/data/data/com.htc.widget.clockwidget/clockwidget/" + folder + "/";

		File f = new File(szFilePath);
		if (f.exists()) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * copy resources from sdcard to the application
	 * 
	 * @param subfolder
	 *                the skin for the folder
	 */

	public void copyFavorite(String subfolder) {

		// Runs before prepareCopyPath(), which re-creates the folders that this deletion removes.
		deleteOldData(subfolder);

		final int ALLCOPY = 2;
		final int COPY_FILE_COUNTS = 13;

		// Row 0 holds the portrait file names and row 1 the landscape ones. The row order must
		// match orientationsFolder below.
		String[][] tmp = new String[ALLCOPY][COPY_FILE_COUNTS];

		for (int j = 0; j < ALLCOPY; j++) {
			// Row 0 reads whatever properties are already loaded, so the caller must have loaded
			// the sdcard portrait layout beforehand. After this branch the object stays in
			// landscape with the sdcard properties loaded.
			if (j == 1) {
				// for orientation check
				this.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
				// read landscape
				this.initProps(true);
			}

			// A missing key yields the name "null.png", because string concatenation turns null
			// into "null".
			tmp[j][0] = get("clock.day") + ".png";
			tmp[j][1] = get("clock.night") + ".png";

			tmp[j][2] = get("am.day") + ".png";
			tmp[j][3] = get("pm.day") + ".png";

			tmp[j][4] = get("am.night") + ".png";
			tmp[j][5] = get("pm.night") + ".png";

			tmp[j][6] = get("hour") + ".png";
			tmp[j][7] = get("minute") + ".png";
			tmp[j][8] = get("second") + ".png";            
			tmp[j][9] = get("alarm") + ".png";	
			tmp[j][10] = get("dot") + ".png";            		

			tmp[j][11] = "preview_clock.png";
			tmp[j][12] = "layout.properties";
		}

		// prepare copy destination path: the folder and its landscape and portrait folders
		prepareCopyPath(subfolder);

		String[] orientationsFolder = { "portrait", "landscape" };
		for (int k = 0; k < orientationsFolder.length; k++) {
			for (int jx = 0; jx < COPY_FILE_COUNTS; jx++) {
				if (tmp[k][jx] != null && tmp[k][jx].length()!=0){
					String srcFolder = "/sdcard/clockwidget/" + subfolder + "/" + orientationsFolder[k];
					String dstFolder = "/data/data/com.htc.widget.clockwidget/clockwidget/" + subfolder + "/" + orientationsFolder[k];
					String srcPath = srcFolder + "/" + tmp[k][jx];
					String dstPath = dstFolder + "/" + tmp[k][jx];
					// Canonical paths resolve ".." and links, so a file name taken from
					// layout.properties, such as "../x.png", cannot read or write outside the
					// orientation folder. Such names are skipped and logged.
					if (!isInsideFolder(srcFolder, srcPath) || !isInsideFolder(dstFolder, dstPath)) {
						Log.w(TAG, "copyFavorite~ skip file name:" + tmp[k][jx]);
						continue;
					}
					copyFile(srcPath, dstPath);
				}				
			}
		}
		// copy preview_clock.png
		String previewPreviewSrcPath = "/sdcard/clockwidget/" + subfolder + "/preview_clock.png";
		// Copies the preview at the skin root, in addition to the per-orientation
		// preview_clock.png copied in the loop.
		String previewPreviewDstPath = "/data/data/com.htc.widget.clockwidget/clockwidget/" + subfolder + "/preview_clock.png";
		copyFile(previewPreviewSrcPath, previewPreviewDstPath);
	}

	/**
	 * Removes the skin's earlier copy, so no file of an older version is left behind.
	 */
	public void deleteOldData(String subFolder) {
		CustomizeClockDetectService.deleteFile(
				new File("/data/data/com.htc.widget.clockwidget/clockwidget/" + subFolder));
	}

	/**
	 * Adding the separator stops a sibling such as ".../portrait2/a.png" from matching
	 * ".../portrait". The folder itself is also rejected, since the target must extend past base +
	 * "/". An IOException while resolving counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns false without touching the destination when the source is absent; otherwise any
	 * existing destination is overwritten.
	 */
	private boolean copyFile(String srcPath, String dstPath) {

		boolean result = false;
		File srcPathFile = new File(srcPath);
		if (!srcPathFile.exists()) {
			return result;
		}
		File dstPathFile = new File(dstPath);

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcPathFile);
			fos = new FileOutputStream(dstPathFile);

			byte[] buffer = new byte[1024];
			int actual = 0;
			while ((actual = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, actual);
			}
			// The streams are closed and nulled inside the try so the finally block does not close
			// them again. Permissions are set only after the data is flushed by close().
			fis.close();
			fis = null;
			fos.close();
			fos = null;
			FileUtils.setPermissions(dstPath, OWNER_GROUP_PERMISSION, -1, -1);
			result = true;
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns null for an unknown key, which the getters treat as "use the default".
	 */
	public String get(String key) {
		MyLog.i("get:" + props.getProperty(key));
		return props.getProperty(key);
	}

	public Bitmap loadImg(String tagname) {

		// Always reads from the installed skin folder, never from the sdcard. For example, a value
		// "bg" with locale "fr" tries ".../portrait/bg_fr.png" and then ".../portrait/bg.png".
		String rpath = getFileFolder() + "/" + get(tagname);
		String localeRpath = rpath;
		if (mLocale != null) {
			localeRpath += "_" + mLocale;
		}
		localeRpath += ".png";
		rpath += ".png";

		// A failed or missing locale image gives null, which triggers the fallback to the plain
		// name.
		Bitmap bitmap = loadBitmapWithPath(localeRpath);
		if (bitmap == null) {
			bitmap = loadBitmapWithPath(rpath);
		}
		return bitmap;
	}

	private Bitmap loadBitmapWithPath(String path) {
		Bitmap bitmap = null;
		try {
			// Integer.MAX_VALUE for both limits lets ImageUtil load the image without a size cap.
			bitmap = ImageUtil.loadBitmap(path, Integer.MAX_VALUE, Integer.MAX_VALUE);
		} catch (Exception e) {
			// Both exceptions and OutOfMemoryError end up as a null bitmap, so callers must handle
			// null.
			Log.e(TAG, "loadBitmapWithPath~ e:" + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "loadBitmapWithPath~ OutOfMemoryError e:" + e.getMessage());
		}
		return bitmap;
	}

	public Bitmap clockDay() {
		return clockDay("clock.day");
	}

	public Bitmap clockDay(String tag) {
		return loadImg(tag);
	}

	public Bitmap getClockSample() {
		return getClockSample("clock.sample");
	}

	public Bitmap getClockSample(String tag) {
		return loadImg(tag);
	}

	public Bitmap getHourHand() {
		return loadImg("hour");
	}

	public Bitmap getAlarmHand() {
		return loadImg("alarm");
	}
	
	public Bitmap getMinuteHand() {
		return loadImg("minute");
	}

	public Bitmap getSecondHand() {
		return loadImg("second");
	}

	public Bitmap getDot() {
		return loadImg("dot");
	}

	public Bitmap getAmDay() {
		return loadImg("am.day");
	}

	public Bitmap getPmDay() {
		return loadImg("pm.day");
	}

	public Bitmap getAmNight() {
		return loadImg("am.night");
	}

	public Bitmap getPmNight() {
		return loadImg("pm.night");
	}

	/**
	 * The portrait preview sits at the skin root, not in "portrait". The landscape preview is used
	 * only when orientation is landscape and that file exists; otherwise the root one is loaded.
	 * Null is returned when loading fails.
	 */
	public static Bitmap getPreview(int iStorage, String theme, int orientation) {

		String filepath = null;
		if (iStorage == 2) {
			filepath = "/data/data/com.htc.widget.clockwidget/clockwidget/" + theme;
		} else {
			filepath = "/system/etc/clockwidget/" + theme;
		}

		String prevFileLand = filepath + "/landscape";
		prevFileLand += "/preview_clock.png";
		filepath += "/preview_clock.png";

		String prevFile = filepath;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// use landscape first
			File file = new File(prevFileLand);
			if (file.exists()) {
				prevFile = prevFileLand;
			}
		}
		try {
			Bitmap bitmap = ImageUtil.loadBitmap(prevFile,Integer.MAX_VALUE, Integer.MAX_VALUE);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Does not reload props; call initProps() afterwards so get() reads the layout for the new
	 * orientation.
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public void initProps() {
		initProps(false);
	}

	/**
	 * bSDCard picks the sdcard copy of the skin instead of the installed one.
	 */
	public void initProps(boolean bSDCard) {

		Log.i(TAG, "initProps bSDCard:" + bSDCard);

		if (props == null)
			props = new Properties();

		// Clearing before loading drops keys from the previous orientation that the new file
		// lacks. If the file is missing, props stays empty and every getter returns its default.
		if (!props.isEmpty())
			props.clear();

		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(getFileFolder(bSDCard) + "/layout.properties");
			if (inStream != null)
				props.load(inStream);
		} catch (FileNotFoundException e) {
			Log.v(TAG, "Enrivonment properties file not found - " + mSkinFolder);
		} catch (IOException e) {
			Log.v(TAG, "Enrivonment properties file can not be read - " + mSkinFolder);
		}

		try {
			if (inStream != null) {
				inStream.close();
			}
		} catch (IOException e) {
			Log.v(TAG, "Enrivonment properties file can not be read - " + mSkinFolder);
		}

		// Set even when loading failed, so loadImg() can still try locale variants.
		mLocale = Locale.getDefault().getLanguage();
	}

	private String getFileFolder() {
		return getFileFolder(false);
	}

	private String getFileFolder(boolean bSDCard) {
		String fileFolder = "";
		if (bSDCard) {
			fileFolder = "/sdcard/clockwidget/" + m_subfolder + "/";
		} else {
			fileFolder = mSkinFolder;
		}

		// Any value other than landscape, including undefined, maps to "portrait". The result has
		// no trailing "/", so callers add one.
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			fileFolder += "landscape";
		} else {
			fileFolder += "portrait";
		}
		MyLog.i("getFileFolder~ folder:" + fileFolder);
		return fileFolder;
	}

	private void prepareCopyPath(String subfolder) {
		// The path is built cumulatively: the data root first, then root/subfolder. mkdir()
		// creates only one level, so the parent must be handled before its child.
		String[] folder = { "/data/data/com.htc.widget.clockwidget/clockwidget", subfolder };
		String[] assetsFolder = { "landscape", "portrait" };

		StringBuffer path = new StringBuffer(100);
		File dstPath;
		String pathStr;
		for (int i = 0; i < folder.length; i++) {
			path.append(folder[i]).append("/");
			pathStr = path.toString();
			dstPath = new File(pathStr);
			if (!dstPath.exists()) {
				dstPath.mkdir();
			}
			// Permissions are reapplied even when the folder already existed.
			FileUtils.setPermissions(pathStr, OWNER_GROUP_PERMISSION, -1, -1);
		}

		for (int i = 0; i < assetsFolder.length; i++) {
			// Both orientation folders go under root/subfolder/, which is the path left in the
			// buffer after the loop above.
			pathStr = path.toString() + assetsFolder[i] + "/";
			dstPath = new File(pathStr);
			if (!dstPath.exists()) {
				dstPath.mkdir();
			}
			FileUtils.setPermissions(pathStr, OWNER_GROUP_PERMISSION, -1, -1);
		}
	}

	public boolean checkfolderCorrect() {
		boolean bRet = false;
		// True only when a non-empty layout has been loaded and the sdcard folder for m_subfolder
		// exists; the properties themselves are not validated.
		if (props != null && !props.isEmpty()) {
			String szFilePath = "/sdcard/clockwidget/" + m_subfolder + "/";

			File f = new File(szFilePath);
			if (f.exists()) {
				bRet = true;
			}
		}
		return bRet;
	}
}
