/*
 * Builds the fixed resource tables used by chat screens: the tool-bar icon ids, the emoji icon
 * ids, a map from two-digit emoji codes to those same emoji drawables, and a map from file
 * extensions to icon Drawables. Each method builds a new collection on every call, so a caller may
 * change its copy without affecting anyone else. The emoji list and the emoji code map are kept in
 * step, so a picker position and a message code lead to one image. Only the file icon map needs a
 * Context, because it loads Drawable objects rather than returning resource ids.
 */
package net.quatenex.szxy.android.changelog;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 聊天相关常用内容获取
 */
public class ChatResources {
    
    /**
     * 获取聊天工具栏图标
     * @return ArrayList<Integer>   
     */
    public static ArrayList<Integer> getChatToolIcons(LoginedUser loginedUser, ToType subType, String targetId, Context context) {
        
        // None of the parameters are read, so every user and target gets the same four ids in the
        // order photo, camera, video, file; a caller that turns a tapped position into an action
        // depends on that order.
        ArrayList<Integer> icons = new ArrayList<Integer>();
        icons.add(R.drawable.chat_tool_photo);
        icons.add(R.drawable.chat_tool_camera);
        icons.add(R.drawable.chat_tool_video);
        icons.add(R.drawable.chat_tool_file);
        
        return icons;
        
    }
    
    /**
     * 获取表情图标
     * @return ArrayList<Integer>   
     */
    public static ArrayList<Integer> getEmojiIcons() {
        // Thirty ids, bq0 through bq29, in ascending order, so a grid position maps straight to
        // its image: position 12 is bq12, the same drawable that getEmojiCodeMap stores under
        // "12".
        ArrayList<Integer> emojiIcons = new ArrayList<Integer>();
        emojiIcons.add(R.drawable.bq0);
        emojiIcons.add(R.drawable.bq1);
        emojiIcons.add(R.drawable.bq2);
        emojiIcons.add(R.drawable.bq3);
        emojiIcons.add(R.drawable.bq4);
        emojiIcons.add(R.drawable.bq5);
        emojiIcons.add(R.drawable.bq6);
        emojiIcons.add(R.drawable.bq7);
        emojiIcons.add(R.drawable.bq8);
        emojiIcons.add(R.drawable.bq9);
        emojiIcons.add(R.drawable.bq10);
        emojiIcons.add(R.drawable.bq11);
        emojiIcons.add(R.drawable.bq12);
        emojiIcons.add(R.drawable.bq13);
        emojiIcons.add(R.drawable.bq14);
        emojiIcons.add(R.drawable.bq15);
        emojiIcons.add(R.drawable.bq16);
        emojiIcons.add(R.drawable.bq17);
        emojiIcons.add(R.drawable.bq18);
        emojiIcons.add(R.drawable.bq19);
        emojiIcons.add(R.drawable.bq20);
        emojiIcons.add(R.drawable.bq21);
        emojiIcons.add(R.drawable.bq22);
        emojiIcons.add(R.drawable.bq23);
        emojiIcons.add(R.drawable.bq24);
        emojiIcons.add(R.drawable.bq25);
        emojiIcons.add(R.drawable.bq26);
        emojiIcons.add(R.drawable.bq27);
        emojiIcons.add(R.drawable.bq28);
        emojiIcons.add(R.drawable.bq29);
        
        return emojiIcons;
        
    }
    
    /**
     * 建立内容表情代码和图片对应关系
     * @return
     */
    public static Map<String, Integer> getEmojiCodeMap() {

        // Keys are always two characters and zero-padded, so "5" is not found but "05" gives bq5;
        // EmojiImageGetter sends any key missing here to the "00" entry.
        Map<String, Integer> codeImageMap = new HashMap<String, Integer>();
        codeImageMap.put("00", R.drawable.bq0);
        codeImageMap.put("01", R.drawable.bq1);
        codeImageMap.put("02", R.drawable.bq2);
        codeImageMap.put("03", R.drawable.bq3);
        codeImageMap.put("04", R.drawable.bq4);
        codeImageMap.put("05", R.drawable.bq5);
        codeImageMap.put("06", R.drawable.bq6);
        codeImageMap.put("07", R.drawable.bq7);
        codeImageMap.put("08", R.drawable.bq8);
        codeImageMap.put("09", R.drawable.bq9);
        codeImageMap.put("10", R.drawable.bq10);
        codeImageMap.put("11", R.drawable.bq11);
        codeImageMap.put("12", R.drawable.bq12);
        codeImageMap.put("13", R.drawable.bq13);
        codeImageMap.put("14", R.drawable.bq14);
        codeImageMap.put("15", R.drawable.bq15);
        codeImageMap.put("16", R.drawable.bq16);
        codeImageMap.put("17", R.drawable.bq17);
        codeImageMap.put("18", R.drawable.bq18);
        codeImageMap.put("19", R.drawable.bq19);
        codeImageMap.put("20", R.drawable.bq20);
        codeImageMap.put("21", R.drawable.bq21);
        codeImageMap.put("22", R.drawable.bq22);
        codeImageMap.put("23", R.drawable.bq23);
        codeImageMap.put("24", R.drawable.bq24);
        codeImageMap.put("25", R.drawable.bq25);
        codeImageMap.put("26", R.drawable.bq26);
        codeImageMap.put("27", R.drawable.bq27);
        codeImageMap.put("28", R.drawable.bq28);
        codeImageMap.put("29", R.drawable.bq29);

        return codeImageMap;

    }

    
    /**
     * 获取文件类型图标
     * @return Map<String,Drawable>   
     */
    public static Map<String, Drawable> getFileIconMap(Context context) {
        Map<String, Drawable> fileIcons = new HashMap<String, Drawable>();
        
        // Keys are matched exactly, so the caller has to lower-case the extension and drop the dot
        // first: "XLS" or ".xls" returns null, as does any extension not listed here.
        fileIcons.put("xls", context.getResources().getDrawable(R.drawable.icon_file_excel));
        fileIcons.put("dpf", context.getResources().getDrawable(R.drawable.icon_file_pdf));
        fileIcons.put("txt", context.getResources().getDrawable(R.drawable.icon_file_txt));
        fileIcons.put("word", context.getResources().getDrawable(R.drawable.icon_file_word));
        
        // Several keys share one drawable resource, for example png and jpg both use
        // icon_img_default, but each put makes its own getDrawable call.
        fileIcons.put("png", context.getResources().getDrawable(R.drawable.icon_img_default));
        fileIcons.put("jpg", context.getResources().getDrawable(R.drawable.icon_img_default));
        
        fileIcons.put("mp3", context.getResources().getDrawable(R.drawable.icon_file_music));
        fileIcons.put("wav", context.getResources().getDrawable(R.drawable.icon_img_default));
        fileIcons.put("avi", context.getResources().getDrawable(R.drawable.icon_file_music));
        
        
        fileIcons.put("rmvb", context.getResources().getDrawable(R.drawable.icon_movie_default));
        fileIcons.put("wma", context.getResources().getDrawable(R.drawable.icon_movie_default));
        fileIcons.put("mp4", context.getResources().getDrawable(R.drawable.icon_movie_default));
        fileIcons.put("3gp", context.getResources().getDrawable(R.drawable.icon_movie_default));
        fileIcons.put("flash", context.getResources().getDrawable(R.drawable.icon_movie_default));
        
        return fileIcons;
        
    }
    
}
