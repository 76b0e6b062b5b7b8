/*
 * Holds library-wide settings: string constants that pair client application IDs with their
 * project and capacity codes, plus static on/off switches that all start false and can be changed
 * at run time.
 */
package com.chinamobile.ots;

public class OTSLibraryConf {

    /**
     * Package identifiers, one per client application, matched to the codes in APPConfig.
     */
    public class APPIDList {
        /**
         * 小讯通
         */
        public static final String XIAOXUNTONG_APPID = "net.quatenex.szxy.android";
        /**
         * 爱测网
         */
        public static final String DATIBA_APPID = "com.example.datiba.servey";
        /**
         * 全网通
         */
        public static final String LTEONLINE_APPID = "zz.dela.cmcc.traffic";
    }

    /**
     * Project and capacity codes for the same three clients; capacity codes follow the 0900x
     * pattern.
     */
    public class APPConfig {
        /**
         * 爱测网
         */
        public static final String DATIBA_PROJECT_CODE = "501";
        public static final String DATIBA_CAPACITY_CODE = "09001";
        /**
         * 小讯通
         */
        public static final String XIAOXUNTONG_PROJECT_CODE = "";
        public static final String XIAOXUNTONG_CAPACITY_CODE = "09003";
        /**
         * 全网通
         */
        public static final String LTEONLINE_PROJECT_CODE = "";
        public static final String LTEONLINE_CAPACITY_CODE = "09004";

    }

    /**
     * 是否记录数据到数据库(true-是;false-否)
     */
    public static boolean isRecordDB = false;

    /**
     * 检测license的开关(true-是;false-否)
     */
    public static boolean isCheckLicense = false;

    /**
     * 任何网络下都能上报报表
     */
    public static boolean isUploadReportAnyNetwork = false;

    /**
     * 上传后是否删除源报告文件(true-是;false-否)
     */
    public static boolean isDeleteSrcReportFile = false;


}
