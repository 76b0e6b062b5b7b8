package net.quatenex.szxy.android.dao;

/**
 * Holds one shared instance of each DAO, created when the class loads. Each getter returns the
 * same object every time. Field and getter names do not follow the DAO types they hold, so choose
 * by return type.
 */
public abstract class DaoRegistry {

    private static ClassPhotoDao messageDao = new ClassPhotoDao();
    private static ClassShareDao noticeDao = new ClassShareDao();
    private static ColumnDao columnDao = new ColumnDao();
    private static UserDao userDao = new UserDao();
    private static LoginUserDao loginUserDao = new LoginUserDao();
    private static ModuleMiningDao moduleMiningDao = new ModuleMiningDao();

    private static BannerMiningDao bannerMiningDao = new BannerMiningDao();
    private static MsgDetailDao appDao = new MsgDetailDao();
    private static MsgGroupDao schoolDao = new MsgGroupDao();
    private static MsgGroupMemberDao tenantDao = new MsgGroupMemberDao();
    private static MsgListDao orderDao = new MsgListDao();
    private static SystemGroupDao syncDao = new SystemGroupDao();
    private static WebsiteConfigDao settingDao = new WebsiteConfigDao();
    private static ColumnMiningDao columnMiningDao = new ColumnMiningDao();


    //其他
    private static DefaultDao defaultDao = new DefaultDao();
    //栏目相关
    private static ModuleHashDao moduleHashDao = new ModuleHashDao();

    private static ApiTimestampDao appCacheDao = new ApiTimestampDao();

    /**
     * Returns the ApiTimestampDao instance.
     */
    public static ApiTimestampDao getMessageDao() {
        return appCacheDao;
    }

    public static ClassPhotoDao getNoticeDao() {
        return messageDao;
    }

    public static ClassShareDao getAppCacheDao() {
        return noticeDao;
    }

    public static ColumnDao getColumnDao() {
        return columnDao;
    }

    public static UserDao getUserDao() {
        return userDao;
    }

    public static ModuleMiningDao getModuleMiningDao() {
        return moduleMiningDao;
    }

    public static BannerMiningDao getBannerMiningDao() {
        return bannerMiningDao;
    }

    public static MsgDetailDao getAppDao() {
        return appDao;
    }

    public static MsgGroupDao getSchoolDao() {
        return schoolDao;
    }

    public static MsgGroupMemberDao getTenantDao() {
        return tenantDao;
    }

    public static MsgListDao getOrderDao() {
        return orderDao;
    }

    public static WebsiteConfigDao getSettingDao() {
        return settingDao;
    }

    public static ColumnMiningDao getColumnMiningDao() {
        return columnMiningDao;
    }

    public static ModuleHashDao getModuleHashDao() {
        return moduleHashDao;
    }

}
