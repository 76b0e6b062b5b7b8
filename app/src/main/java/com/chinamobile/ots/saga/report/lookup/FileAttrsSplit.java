/*
 * Splits a file name and its directory path into named attributes by lining them up against
 * template strings. Template and value are cut into tokens with the same regex, and the nth value
 * token is stored under the nth template token; file names use regexName and paths use regexPath.
 * The public static fields hold the default templates used by the two-argument patternSpilt and
 * the no-argument destPathSpilt, and FileSearching reads fileNamePattern and regexName directly.
 */
package com.chinamobile.ots.saga.report.lookup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: FileAttrsSplit
 * @Description: 按模板拆分文件名与路径中的属性
 */
public class FileAttrsSplit {

    /**
     * Its five segments name the five directories above the file, innermost last: for
     * .../o/s/t/m/i/x.zip, IMEI is i and ORGKEY is o.
     */
    public static String srcPathPattern = "ORGKEY/SERVICETYPE/TERMINALTYPE/TERMINALMODEL/IMEI";

    public static String destPathPattern = "ORGKEY/YEAR_MONTH/DAY";

    /**
     * Cut by regexName into 14 keys, TASKID through FILETYPE2, so a name such as
     * a_b.c_d-e_f_g_h_i_j_k.l.m.n maps SERVICEID to b and FILETYPE2 to n.
     */
    public static String fileNamePattern = "TASKID_SERVICEID.CASEID_EXCUID-YEAR_MONTH_DAY_HOUR_MINUTE_SECOND_MILLSECOND.DATATYPE.FILETYPE.FILETYPE2";

    /**
     * A token is any run of characters other than _ . and -; separators only split, so their kind
     * and position are never compared.
     */
    public static String regexName = "[^_.-]+";

    public static String regexPath = "[^/\\\\]+";

    /**
     * @Title: patternSpilt
     * @Description: 按文件名模板和路径模板拆分出各属性，格式不符时返回null
     * @param fileNamePattern
     * @param fileName
     * @param regexName
     * @param srcPathPattern
     * @param srcPathName
     * @param regexPath
     * @return Map<String,String>
     */
    public static Map<String, String> patternSpilt(String fileNamePattern, String fileName, String regexName,
            String srcPathPattern, String srcPathName, String regexPath) {
        Map<String, String> result = new HashMap<String, String>();
        Pattern pattern = Pattern.compile(regexName);
        Matcher matcherName = pattern.matcher(fileName);
        Matcher matcherPattern = pattern.matcher(fileNamePattern);
        boolean isName;
        boolean isPattern;
        // Both matchers advance on every pass, so when the loop stops, exactly one of them still
        // finding a token means the counts differ.
        while (true) {
            isName = matcherName.find();
            isPattern = matcherPattern.find();
            if (!isName || !isPattern) {
                break;
            }
            result.put(matcherPattern.group(), matcherName.group());
        }
        // 两者段数不等时报错，返回null
        if (!(isName ^ isPattern)) {
            File srcFile = new File(srcPathName).getParentFile();
            pattern = Pattern.compile(regexPath);
            matcherPattern = pattern.matcher(srcPathPattern);
            try {
                List<String> strs = new ArrayList<String>();
                while (matcherPattern.find()) {
                    strs.add(matcherPattern.group());
                }
                if (strs.size() > 0) {
                    // Walks from the innermost template segment outwards, pairing each with the
                    // next ancestor directory; if the path has fewer ancestors than segments,
                    // getParentFile gives null, the exception is caught, and the method returns
                    // null.
                    for (int i = strs.size() - 1; i >= 0; i--) {
                        result.put(strs.get(i), srcFile.getName());
                        srcFile = srcFile.getParentFile();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("patternSpilt--文件路径有误: " + srcPathName);
                return null;
            }
            return result;
        } else {
            System.out.println("patternSpilt--文件名称有误: " + fileName);
            return null;
        }
    }

    /**
     * @Title: patternSpilt
     * @Description: 使用默认模板拆分文件名与路径
     * @param fileName
     * @param srcPathName
     * @return Map<String,String>
     */
    public static Map<String, String> patternSpilt(String fileName, String srcPathName) {
        return patternSpilt(fileNamePattern, fileName, regexName, srcPathPattern, srcPathName, regexPath);
    }

    /**
     * @Title: destPathSpilt
     * @Description: 拆分目标路径模板的各级名称
     * @param destPathPattern
     * @return List<String>
     */
    public static List<String> destPathSpilt(String destPathPattern) {
        if (destPathPattern == null || "".equals(destPathPattern)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        // Underscore is not a path separator, so the default template splits into three entries:
        // ORGKEY, YEAR_MONTH and DAY.
        Pattern pattern = Pattern.compile(regexPath);
        Matcher matcherName = pattern.matcher(destPathPattern);
        while (matcherName.find()) {
            list.add(matcherName.group());
        }
        return list;
    }

    /**
     * @Title: destPathSpilt
     * @Description: 使用默认目标路径模板拆分
     * @return List<String>
     */
    public static List<String> destPathSpilt() {
        return destPathSpilt(destPathPattern);
    }

    /**
     * @Title: fileNameSpilt
     * @Description: 按文件名模板拆分出各属性，格式不符时返回null
     * @param fileNamePattern
     * @param fileName
     * @param regexName
     * @return Map<String,String>
     */
    public static Map<String, String> fileNameSpilt(String fileNamePattern, String fileName, String regexName) {
        Map<String, String> result = new HashMap<String, String>();
        Pattern pattern = Pattern.compile(regexName);
        Matcher matcherName = pattern.matcher(fileName);
        Matcher matcherPattern = pattern.matcher(fileNamePattern);
        boolean isName;
        boolean isPattern;
        while (true) {
            isName = matcherName.find();
            isPattern = matcherPattern.find();
            if (!isName || !isPattern) {
                break;
            }
            result.put(matcherPattern.group(), matcherName.group());
        }
        // Same count check as patternSpilt: a map is returned whenever the token counts match,
        // whatever the token values are.
        if (isName ^ isPattern) {
            System.out.println("fileNameSpilt--文件名称有误: " + fileName);
            result = null;
        }
        return result;
    }
}
