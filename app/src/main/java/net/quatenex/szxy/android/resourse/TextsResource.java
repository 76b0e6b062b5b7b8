/*
 * Supplies fixed display data for the app: school-stage labels, the main column categories,
 * service activation instructions, app names and descriptions keyed by integer ids, guardian
 * relation choices, activity rule text, a role code for a user type, and three default news
 * entries. Each method builds a new collection on every call, so a caller can change what it gets
 * back without affecting later calls. The methods share no state and can be called in any order.
 * Some methods are linked only by their keys: getAppName2KeyMap and getAppPosition2AppType use the
 * same nine integer keys.
 */
package net.quatenex.szxy.android.resourse;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.entity.item.Item;
import net.quatenex.szxy.android.enums.ColumnTypeSxEnum;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.RelationSXEnum;
import net.quatenex.szxy.android.enums.UserType;

/**
 * 静态文本资源
 */
@SuppressLint("UseSparseArrays")
public abstract class TextsResource {

    /**
     * 学段资源
     */
    public static String[] getXdStrings() {
        // The four stage labels go in a fixed order, so a caller can use an index from 0 to 3 to
        // pick a stage.
        ArrayList<String> xdList = new ArrayList<String>();
        xdList.add("学前");
        xdList.add("小学");
        xdList.add("中学");
        xdList.add("高校");
        // The array is sized to the list, so toArray fills it and returns it with exactly four
        // elements.
        return xdList.toArray(new String[xdList.size()]);
    }

    /**
     * 栏目主分类资源
     */
    public static ColumnTypeSxEnum[] getZxTypes() {
        // Four column categories in display order; callers that index into the result depend on
        // this order.
        ArrayList<ColumnTypeSxEnum> zxList = new ArrayList<ColumnTypeSxEnum>();
        zxList.add(ColumnTypeSxEnum.EDUCATION_INFORMATION);
        zxList.add(ColumnTypeSxEnum.ACTIVITY_AREA);
        zxList.add(ColumnTypeSxEnum.MENTAL_HEALTH);
        zxList.add(ColumnTypeSxEnum.GROWTH_EDUCATION);
        return zxList.toArray(new ColumnTypeSxEnum[zxList.size()]);
    }

    /**
     * @return 开通方式说明
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getMethod2KeyMap() {
        // Keys 1 to 3 select one of three activation instructions; any other key gets null from
        // get.
        Map<Integer, String> method2KeyMap = new HashMap<Integer, String>();
        String method1 = "查询您孩子所在的学校是否开通和教育业务，联系您孩子的班主任或者当地代理商帮您办理相关材料。您回复二次确认开通";
        String method2 = "编辑短信“DG#学生姓名#套餐编号#学校编号#班级编号”到10657061开通";
        String method3 = "请联系您的孩子所在学校的班主任，由班主任协助开通";

        method2KeyMap.put(1, method1);
        method2KeyMap.put(2, method2);
        method2KeyMap.put(3, method3);
        return method2KeyMap;
    }

    /**
     * 应用名称和key对应关系
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getAppName2KeyMap() {
        // The keys are app ids and are not consecutive (1, 7, 10–15, 99), so this map cannot be
        // replaced by an array.
        Map<Integer, String> appName2KeyMap = new HashMap<Integer, String>();
        appName2KeyMap.put(1, "家校互动"); // 家校互动
        appName2KeyMap.put(7, "宝宝在线"); // 宝宝在线
        appName2KeyMap.put(10, "安全接送"); // 安全接送
        appName2KeyMap.put(11, "语文报"); // 语文报
        appName2KeyMap.put(12, "家长宝典"); // 家长宝典
        appName2KeyMap.put(13, "同步课堂"); // 同步课堂
        appName2KeyMap.put(14, "和你做作业"); // 和你做作业
        appName2KeyMap.put(15, "亲情通"); // 亲情通
        appName2KeyMap.put(99, "云课堂学校报"); // 云课堂学校报

        return appName2KeyMap;
    }

    /**
     * 应用名称和key对应关系
     */
    public static Map<Integer, String> getOderAppName2KeyMap() {
        // This map uses a different numbering from getAppName2KeyMap: keys run from 0 to 9 without
        // 1 and 2, and the same name can sit under a different key, such as 7 here against 10 in
        // the other map.
        Map<Integer, String> appName2KeyMap = new HashMap<Integer, String>();
        appName2KeyMap.put(0, "家校互动"); // 家校互动
        appName2KeyMap.put(3, "同步课堂"); // 同步课堂
        appName2KeyMap.put(4, "和你做作业"); // 和你做作业
        appName2KeyMap.put(5, "语文报"); // 语文报
        appName2KeyMap.put(6, "家长宝典"); // 家长宝典
        appName2KeyMap.put(7, "宝宝在线"); // 宝宝在线
        appName2KeyMap.put(8, "安全接送"); // 安全接送
        appName2KeyMap.put(9, "亲情通"); // 亲情通
        return appName2KeyMap;
    }

    /**
     * 应用介绍
     */
    public static Map<Integer, String> getAppIntroduceMap() {
        // Keys come from ModuleType.getValue(). If two modules returned the same value, the later
        // put would overwrite the earlier text.
        Map<Integer, String> appIntroduceMap = new HashMap<Integer, String>();
        appIntroduceMap.put(ModuleType.E_COACH.getValue(),
                "遇到疑难问题，手机拍照题目上传，云端识别并立即返回解答思路及答案");
        appIntroduceMap.put(ModuleType.EXCELLENT_FULLMARKS.getValue(),
                "优满分为学生，家长，教师带来全新的学习，辅导，教学，大数据体验。在这里，学生学习就像玩游戏一样充满乐趣。在这里，家长可以轻松掌握孩子学习动态，进行家庭辅导。优满分还能帮助教师提升教学成果，教学更轻松！");
        appIntroduceMap.put(ModuleType.WISDOM_STUDY.getValue(),
                "名校智学宝是由国内名师倾力打造，涵盖顶级名师课程、状元手写笔记、名校自编绝密试卷，为巩固能力，提升分数的最有效保证！");
        // HAPPY_STUDY is still put in the map, so get returns a non-null value for it and
        // containsKey is true.
        appIntroduceMap.put(ModuleType.HAPPY_STUDY.getValue(), "");
        appIntroduceMap
                .put(ModuleType.PARENT_COLLECTION.getValue(),
                        "每个孩子生下来都如同一张白纸，怎样才能让宝贝拥有健康的人生，和多彩的未来？家长宝典和您一起从多方面入手，全面了解孩子，有针对性的解决孩子不同阶段发生的各种问题，让您轻松应对，和孩子一起成长。");
        appIntroduceMap
                .put(ModuleType.CHINESE_PAPER.getValue(),
                        "本产品由具备30年语文教辅经验的《语文报》社倾力打造，汇聚全国最权威的名校名师及专家学者，致力于破解语文学习难点，提高学生成绩。本产品具有以下六大优势：\r\n1.大语文理念——内容全面\r\n2.名校名师——专业权威\r\n3.区分学段——重点突破\r\n4.紧随进度——循序渐进\r\n5.精彩收藏——熟能生巧\r\n6.积分礼品——回馈读者");
        appIntroduceMap
                .put(ModuleType.SYCHRONOUS_CLASSROOM.getValue(),
                        "同步课堂是一个综合性的教育门户网站，涵盖了幼儿、小学、初中、高中各个阶段的教育内容，既是对学校课堂教育的网络补充，又是学校、家长、教师、学生互相沟通的渠道，同步课堂是将视频课堂、电子题库、家长学校、教育咨询、视频直播等先进的功能集中为一体的网络化教育互动平台。");
        appIntroduceMap
                .put(ModuleType.GROW_HELPER.getValue(),
                        "成长帮手，由国内顶尖家庭教育专家打造，旨在为3-18岁孩子的家长解决家庭教育难题！产品为家长提供专业的家庭教育指导方法，配套“短信、WAP、客户端、期刊报纸”等全媒介服务形式，“一站式”解决家长的家庭教育困惑！同时，家长也可以在教导孩子的过程中就所遇到问题向专家进行即时咨询，教育专家将为家长提供科学、有效的“一对一”适用方法和建议！");
        appIntroduceMap
                .put(ModuleType.TEACHER_STUDY.getValue(),
                        "由拥有丰富教学经验的名师及专业内容策划团队共同树立打造的丰富学习计划，力争满足各学段学科不同学习目标学生的需求。在以PC为学习主平台的基础上，结合智能终端APP，优选适合手机使用的功能配合使用，充分利用碎片时间同时也可以让家长随时随地了解学生学习情况。导学计划产品真正实现学生在线闭环学习体系，提高学习效率。");
        appIntroduceMap.put(ModuleType.HAPPY_SCHOOL.getValue(), "综合性育儿宝典");
        appIntroduceMap.put(ModuleType.PARENT_LISTEN.getValue(), "一款专为儿童设计的移动有声阅读应用");

        return appIntroduceMap;
    }

    /**
     * @return 关系
     */
    public static List<Item> getRelationList() {
        List<Item> relationList = new ArrayList<Item>();
        // Each Item takes the enum's toString() as its first argument and its numeric code turned
        // into a string as its second.
        Item item1 = new Item(RelationSXEnum.FATHER.toString(), RelationSXEnum.FATHER.getCode() + "");
        Item item2 = new Item(RelationSXEnum.MOTHER.toString(), RelationSXEnum.MOTHER.getCode() + "");
        Item item3 = new Item(RelationSXEnum.GRANDPARENT.toString(), RelationSXEnum.GRANDPARENT.getCode() + "");
        Item item4 = new Item(RelationSXEnum.BROTHER_OR_SISTER.toString(),
                RelationSXEnum.BROTHER_OR_SISTER.getCode() + "");
        Item item5 = new Item(RelationSXEnum.OTHER.toString(), RelationSXEnum.OTHER.getCode() + "");

        // The relations are added in a fixed order (father, mother, grandparent, sibling, other),
        // and a list built from this result shows them in that order.
        relationList.add(item1);
        relationList.add(item2);
        relationList.add(item3);
        relationList.add(item4);
        relationList.add(item5);
        return relationList;
    }

    /**
     * app与app内部key的映射关系
     */
    public static Map<Integer, Integer> getAppPosition2AppType() {
        // Turns an app id from getAppName2KeyMap into a position from 0 to 8. For example, id 13
        // gives 1 and id 99 gives 8. Ids outside the nine keys give null, and unboxing that null
        // into an int throws a NullPointerException.
        Map<Integer, Integer> appPosition2KeyMap = new HashMap<Integer, Integer>();
        appPosition2KeyMap.put(1, 0);
        appPosition2KeyMap.put(7, 5);
        appPosition2KeyMap.put(10, 6);
        appPosition2KeyMap.put(11, 2);
        appPosition2KeyMap.put(12, 3);
        appPosition2KeyMap.put(13, 1);
        appPosition2KeyMap.put(14, 4);
        appPosition2KeyMap.put(15, 7);
        appPosition2KeyMap.put(99, 8);

        return appPosition2KeyMap;
    }

    /**
     * 活动规则文本
     */
    public static Map<Integer, String> getActionRules() {
        Map<Integer, String> actionRules2KeyMap = new HashMap<Integer, String>();
        String actionThemeBlue = "长知识、得流量";
        String actionThemeBlack = "。 用户答题得积分，累计积分兑换流量";
        String actionTime = "2015年";
        String actionType1 = "1、题目设置规则";
        String actionType2 = "2、题目投放频次及方式";
        String actionType3 = "3、用户参与短信回复规则";
        String actionType4 = "4、积分累计及兑换规则";

        // Keys 0 to 6 follow display order. Key 1 begins with a full stop, so it carries on
        // straight from key 0's text.
        actionRules2KeyMap.put(0, actionThemeBlue);
        actionRules2KeyMap.put(1, actionThemeBlack);
        actionRules2KeyMap.put(2, actionTime);
        actionRules2KeyMap.put(3, actionType1);
        actionRules2KeyMap.put(4, actionType2);
        actionRules2KeyMap.put(5, actionType3);
        actionRules2KeyMap.put(6, actionType4);

        return actionRules2KeyMap;
    }

    /**
     * Turns a user type into a role code string: "3" for a teacher, "2" for a parent, "1" for
     * every other type. A null userType throws a NullPointerException when getValue is called.
     */
    public static String getRoleForUmfun(UserType userType) {
        // The check compares getValue() results rather than the enum constants, so any type whose
        // value equals TEACHER's value also gets "3".
        if (userType.getValue() == UserType.TEACHER.getValue()) {
            return "3";
        } else {
            if (userType.getValue() == UserType.PARENT.getValue()) {
                return "2";
            } else {
                return "1";
            }
        }
    }

    /**
     * 获取默认资讯列表
     */
    public static List<Column> getDefaultJRGZList() {
        // Each default entry puts a link, not article text, in its content: the fixed base, then a
        // news id, then the fixed suffix.
        List<Column> columnList = new ArrayList<Column>();
        String url = "http://share.example/infomation/share.html?newsId=";
        String endUrl = "&sectionType=0&sectionId=_id";
        Column column1 = new Column();
        Column column2 = new Column();
        Column column3 = new Column();

        column1.setTitle("期中考没考好，这篇文章不看不行！");
        column1.setContent(url + "NEWS1R8ZlNtM4QEMdoptxxF" + endUrl);

        column2.setTitle("这五个诀窍让你念书给孩子听事半功倍！");
        column2.setContent(url + "NEWSUV1g0ssdQh5gl0JId4w" + endUrl);

        column3.setTitle("面对高一娃的期中考");
        column3.setContent(url + "NEWSZoU0dgRg9UkxEh8A4ZU" + endUrl);

        // The three entries are added in the same order as they are built, and that order decides
        // how the list is shown.
        columnList.add(column1);
        columnList.add(column2);
        columnList.add(column3);

        return columnList;
    }

}
