/*
 * Supplies fixed display data for registration and chat notices: numbered hint texts, the list of
 * relationship choices, a user-type code, and notice text chosen by key. Every method is static
 * and builds its result afresh, so no state is shared between calls.
 */
package net.quatenex.szxy.android.changelog;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.item.Item;
import net.quatenex.szxy.android.enums.RelationSXEnum;
import net.quatenex.szxy.android.enums.UserType;

/**
 * 注意事项 工具类
 * 
 */
@SuppressLint("UseSparseArrays")
public abstract class NoticeUtils {

    /**
     * Keys run from 1 to 4; looking up any other number returns null.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getNoticeMap() {
        Map<Integer, String> noticeMap = new HashMap<Integer, String>();

        noticeMap.put(1, "开通后完成和教育用户身份认证激活");
        noticeMap.put(2, "查询您孩子所在的学校是否开通和教育业务，联系您孩子的班主任或者当地代理商帮您办理相关材料。您回复二次确认开通");
        noticeMap.put(3, "编辑短信“DG#学生姓名#套餐编号#学校编号#班级编号”到10657061开通");
        noticeMap.put(4, "请联系您的孩子所在学校的班主任，由班主任协助开通");

        return noticeMap;
    }

    public static List<Item> getRelationItems() {
        List<Item> relationItems = new ArrayList<Item>();

        // Each Item pairs the enum's toString with its code, which is turned into a string by
        // concatenating it with ""; the list order is father, mother, grandparent, brother or
        // sister, other.
        Item father = new Item(RelationSXEnum.FATHER.toString(), "" + RelationSXEnum.FATHER.getCode());
        Item mother = new Item(RelationSXEnum.MOTHER.toString(), "" + RelationSXEnum.MOTHER.getCode());
        Item grandfather = new Item(RelationSXEnum.GRANDPARENT.toString(), "" + RelationSXEnum.GRANDPARENT.getCode());
        Item brotherOrSister = new Item(RelationSXEnum.BROTHER_OR_SISTER.toString(), "" + RelationSXEnum.BROTHER_OR_SISTER.getCode());
        Item other = new Item(RelationSXEnum.OTHER.toString(), "" + RelationSXEnum.OTHER.getCode());

        relationItems.add(father);
        relationItems.add(mother);
        relationItems.add(grandfather);
        relationItems.add(brotherOrSister);
        relationItems.add(other);

        return relationItems;
    }

    public static String getUserTypeCode(UserType userType) {
        // Types are compared by getValue, not by identity: teacher gives "3", parent gives "2",
        // and every other type gives "1". A null userType throws NullPointerException.
        if (userType.getValue() == UserType.TEACHER.getValue()) {
            return "3";
        } else if (userType.getValue() == UserType.PARENT.getValue()) {
            return "2";
        } else {
            return "1";
        }
    }

    public static String getNoticeText(String noticeCode) {
        String noticeText = "";
        // A switch on a null String throws NullPointerException, and any unknown key falls to
        // default and returns the empty string. Matching is exact, so "new.install.login" never
        // picks up the longer keys that begin with it.
        switch (noticeCode) {
        case "new.install.login.groupchat":
            noticeText = "请各位群组成员遵守国家相关法律法规，严禁发送或者转发国家禁止的内容，如出现违规行为，将承担相关法律责任。自定义群默认创建者为群主，群主对本群具有管理的责任，如群成员在群内有传播不合法的内容，群成员在被追究法律责任的同时，群主同时将被追究连带法律责任。";
            break;
        case "new.install.login.systemgroup":
            noticeText = "请各位群组成员遵守国家相关法律法规，严禁发送或者转发国家禁止的内容，如出现违规行为，将承担相关法律责任。班级群默认班主任为群主，群主对本群具有管理的责任，如群成员在班级群内有传播不合法的内容，群成员在被追究法律责任的同时，群主同时将被追究连带法律责任。";
            break;
        case "new.install.login":
            noticeText = "尊敬的用户您好，请您在首次使用客户端前，前往【我>>设备>>隐私权政策】详细阅读隐私政策文件。同时，请您在访问本平台期间，遵守国家相关法律法规，禁止在互联网平台中传播不良信息，由此造成的危害及影响，您个人将承担法律责任。谢谢您的配合！";
            break;
        case "new.install.login.privatechat":
            noticeText = "请遵守国家相关法律法规，严禁发送或者转发国家禁止的内容，如出现违规行为，将承担相关法律责任。";
            break;
        default:
            break;
        }
        return noticeText;
    }

}
