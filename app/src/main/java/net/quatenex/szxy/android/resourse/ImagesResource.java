/*
 * Supplies the app's image resources: arrays of drawable resource ids for the chat toolbar, the
 * per-module app screens and a thirty-item bq set, a string-keyed map over that same bq set, and a
 * map from file extensions to loaded Drawable icons. The methods share no state and need no call
 * order, since each one builds and returns a new collection on every call. The bq array and the bq
 * map list the same thirty resources in the same order, so array index i matches the two-digit key
 * of i: index 7 is bq7, and so is key "07".
 */
package net.quatenex.szxy.android.resourse;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.weixinserver.entity.ToType;

/**
 * Only static factory methods; nothing is cached, so a caller that needs a collection repeatedly
 * should keep the returned one rather than calling again.
 */
public class ImagesResource {

	/**
	 * Returns the same four ids in fixed order (photo, camera, video, file) whatever arguments are
	 * passed, so position in the array is the only thing tying an icon to its slot.
	 */
	public static Integer[] getWeiXinToolImages(LoginedUser loginedUser,
			ToType toType, String toId, Context context) {

		List<Integer> wexinToolImageList = new ArrayList<Integer>();
		wexinToolImageList.add(R.drawable.chat_tool_photo);
		wexinToolImageList.add(R.drawable.chat_tool_camera);
		wexinToolImageList.add(R.drawable.chat_tool_video);
		wexinToolImageList.add(R.drawable.chat_tool_file);
		// Passing an array already sized to the list lets toArray fill and return that array,
		// giving a length of exactly four.
		return wexinToolImageList.toArray(new Integer[wexinToolImageList.size()]);
	}

	/**
	 * Picks one fixed id list per module by enum identity; lists hold between two and six ids, for
	 * example TEACHER_STUDY yields two and E_COACH yields six, numbered 1 upward in order.
	 */
	public static Integer[] getAppImages(ModuleType moduleType) {
		List<Integer> appImageList = new ArrayList<Integer>();

		// A null moduleType, or any value not named in this chain, matches no branch, so the list
		// stays empty.
		if (moduleType == ModuleType.E_COACH) {
			appImageList.add(R.drawable.app_efd1);
			appImageList.add(R.drawable.app_efd2);
			appImageList.add(R.drawable.app_efd3);
			appImageList.add(R.drawable.app_efd4);
			appImageList.add(R.drawable.app_efd5);
			appImageList.add(R.drawable.app_efd6);
		} else if (moduleType == ModuleType.EXCELLENT_FULLMARKS) {
			appImageList.add(R.drawable.app_ymf1);
			appImageList.add(R.drawable.app_ymf2);
			appImageList.add(R.drawable.app_ymf3);
			appImageList.add(R.drawable.app_ymf4);
			appImageList.add(R.drawable.app_ymf5);
			appImageList.add(R.drawable.app_ymf6);
		} else if (moduleType == ModuleType.WISDOM_STUDY) {
			appImageList.add(R.drawable.app_zxb1);
			appImageList.add(R.drawable.app_zxb2);
			appImageList.add(R.drawable.app_zxb3);
			appImageList.add(R.drawable.app_zxb4);
		} else if (moduleType == ModuleType.PARENT_COLLECTION) {
			appImageList.add(R.drawable.app_jzbd1);
			appImageList.add(R.drawable.app_jzbd2);
			appImageList.add(R.drawable.app_jzbd3);
			appImageList.add(R.drawable.app_jzbd4);
			appImageList.add(R.drawable.app_jzbd5);
			appImageList.add(R.drawable.app_jzbd6);
		} else if (moduleType == ModuleType.CHINESE_PAPER) {
			appImageList.add(R.drawable.app_ywb1);
			appImageList.add(R.drawable.app_ywb2);
			appImageList.add(R.drawable.app_ywb3);
			appImageList.add(R.drawable.app_ywb4);
		} else if (moduleType == ModuleType.SYCHRONOUS_CLASSROOM) {
			appImageList.add(R.drawable.app_tbkt1);
			appImageList.add(R.drawable.app_tbkt2);
			appImageList.add(R.drawable.app_tbkt3);
		} else if (moduleType == ModuleType.TEACHER_STUDY) {
			appImageList.add(R.drawable.app_msdx1);
			appImageList.add(R.drawable.app_msdx2);
		} else if (moduleType == ModuleType.GROW_HELPER) {
			appImageList.add(R.drawable.app_czbs1);
			appImageList.add(R.drawable.app_czbs2);
			appImageList.add(R.drawable.app_czbs3);
			appImageList.add(R.drawable.app_czbs4);
		} else if (moduleType == ModuleType.HAPPY_SCHOOL) {
			appImageList.add(R.drawable.app_klxt1);
			appImageList.add(R.drawable.app_klxt2);
			appImageList.add(R.drawable.app_klxt3);
			appImageList.add(R.drawable.app_klxt4);
		} else if (moduleType == ModuleType.PARENT_LISTEN) {
			appImageList.add(R.drawable.app_qzts1);
			appImageList.add(R.drawable.app_qzts2);
			appImageList.add(R.drawable.app_qzts3);
			appImageList.add(R.drawable.app_qzts4);
		}
		// In the unmatched case this returns a zero-length array, never null, so callers can
		// iterate without a null check.
		return appImageList.toArray(new Integer[appImageList.size()]);
	}

	/**
	 * Thirty ids, bq0 through bq29, in numeric order; inserting, removing or reordering entries
	 * here shifts every index and breaks the index-to-key match with the map below unless the map
	 * changes the same way.
	 */
	public static Integer[] getBgImages() {
		List<Integer> bgImageList = new ArrayList<Integer>();
		bgImageList.add(R.drawable.bq0);
		bgImageList.add(R.drawable.bq1);
		bgImageList.add(R.drawable.bq2);
		bgImageList.add(R.drawable.bq3);
		bgImageList.add(R.drawable.bq4);
		bgImageList.add(R.drawable.bq5);
		bgImageList.add(R.drawable.bq6);
		bgImageList.add(R.drawable.bq7);
		bgImageList.add(R.drawable.bq8);
		bgImageList.add(R.drawable.bq9);
		bgImageList.add(R.drawable.bq10);
		bgImageList.add(R.drawable.bq11);
		bgImageList.add(R.drawable.bq12);
		bgImageList.add(R.drawable.bq13);
		bgImageList.add(R.drawable.bq14);
		bgImageList.add(R.drawable.bq15);
		bgImageList.add(R.drawable.bq16);
		bgImageList.add(R.drawable.bq17);
		bgImageList.add(R.drawable.bq18);
		bgImageList.add(R.drawable.bq19);
		bgImageList.add(R.drawable.bq20);
		bgImageList.add(R.drawable.bq21);
		bgImageList.add(R.drawable.bq22);
		bgImageList.add(R.drawable.bq23);
		bgImageList.add(R.drawable.bq24);
		bgImageList.add(R.drawable.bq25);
		bgImageList.add(R.drawable.bq26);
		bgImageList.add(R.drawable.bq27);
		bgImageList.add(R.drawable.bq28);
		bgImageList.add(R.drawable.bq29);
		return bgImageList.toArray(new Integer[bgImageList.size()]);
	}

	/**
	 * Keys are exactly two characters, zero-padded below ten, so index 3 must be looked up as
	 * "03"; "3" is absent and HashMap.get returns null for it.
	 */
	public static Map<String, Integer> getWeiXinToolImages2ResidMap() {
		Map<String, Integer> image2ResidMap = new HashMap<String, Integer>();
		image2ResidMap.put("00", R.drawable.bq0);
		image2ResidMap.put("01", R.drawable.bq1);
		image2ResidMap.put("02", R.drawable.bq2);
		image2ResidMap.put("03", R.drawable.bq3);
		image2ResidMap.put("04", R.drawable.bq4);
		image2ResidMap.put("05", R.drawable.bq5);
		image2ResidMap.put("06", R.drawable.bq6);
		image2ResidMap.put("07", R.drawable.bq7);
		image2ResidMap.put("08", R.drawable.bq8);
		image2ResidMap.put("09", R.drawable.bq9);
		image2ResidMap.put("10", R.drawable.bq10);
		image2ResidMap.put("11", R.drawable.bq11);
		image2ResidMap.put("12", R.drawable.bq12);
		image2ResidMap.put("13", R.drawable.bq13);
		image2ResidMap.put("14", R.drawable.bq14);
		image2ResidMap.put("15", R.drawable.bq15);
		image2ResidMap.put("16", R.drawable.bq16);
		image2ResidMap.put("17", R.drawable.bq17);
		image2ResidMap.put("18", R.drawable.bq18);
		image2ResidMap.put("19", R.drawable.bq19);
		image2ResidMap.put("20", R.drawable.bq20);
		image2ResidMap.put("21", R.drawable.bq21);
		image2ResidMap.put("22", R.drawable.bq22);
		image2ResidMap.put("23", R.drawable.bq23);
		image2ResidMap.put("24", R.drawable.bq24);
		image2ResidMap.put("25", R.drawable.bq25);
		image2ResidMap.put("26", R.drawable.bq26);
		image2ResidMap.put("27", R.drawable.bq27);
		image2ResidMap.put("28", R.drawable.bq28);
		image2ResidMap.put("29", R.drawable.bq29);
		// A new HashMap per call, so a caller changing the returned map affects only its own copy
		// of the entries.
		return image2ResidMap;
	}

	/**
	 * Keys are lowercase extensions without a dot and match exactly, so "PDF", ".pdf" or any
	 * unlisted extension gets null from get and callers must supply their own fallback icon.
	 */
	public static Map<String, Drawable> getFileExt2IconMap(Context context) {
		Map<String, Drawable> fileExt2IconMap = new HashMap<String, Drawable>();
		// Each entry calls getDrawable on the context's Resources, so all fourteen icons are
		// loaded on every call, even when the caller needs only one.
		fileExt2IconMap.put("xls", context.getResources().getDrawable(R.drawable.icon_file_excel));
		fileExt2IconMap.put("pdf", context.getResources().getDrawable(R.drawable.icon_file_pdf));
		fileExt2IconMap.put("txt", context.getResources().getDrawable(R.drawable.icon_file_txt));
		fileExt2IconMap.put("word", context.getResources().getDrawable(R.drawable.icon_file_word));
		// Several keys share one resource: png, jpg and wav all resolve to icon_img_default, and
		// rmvb, wma, mp4, 3gp and flash all resolve to icon_movie_default.
		fileExt2IconMap.put("png", context.getResources().getDrawable(R.drawable.icon_img_default));
		fileExt2IconMap.put("jpg", context.getResources().getDrawable(R.drawable.icon_img_default));
		fileExt2IconMap.put("mp3", context.getResources().getDrawable(R.drawable.icon_file_music));
		fileExt2IconMap.put("wav", context.getResources().getDrawable(R.drawable.icon_img_default));
		fileExt2IconMap.put("avi", context.getResources().getDrawable(R.drawable.icon_file_music));
		fileExt2IconMap.put("rmvb", context.getResources().getDrawable(R.drawable.icon_movie_default));
		fileExt2IconMap.put("wma", context.getResources().getDrawable(R.drawable.icon_movie_default));
		fileExt2IconMap.put("mp4", context.getResources().getDrawable(R.drawable.icon_movie_default));
		fileExt2IconMap.put("3gp", context.getResources().getDrawable(R.drawable.icon_movie_default));
		fileExt2IconMap.put("flash", context.getResources().getDrawable(R.drawable.icon_movie_default));
		return fileExt2IconMap;
	}
}
