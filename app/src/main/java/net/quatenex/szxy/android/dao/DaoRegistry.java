/*
 * Callers get DAOs here instead of constructing their own: each DAO is created as a static field
 * when the class initializes and handed out by a static getter. Because every caller gets the same
 * instance, any per-instance state a DAO keeps is shared by all of them. The class is abstract and
 * has only static members, so it is used without instances.
 */
package net.quatenex.szxy.android.dao;

/**
 * Holds one shared instance of each DAO, created when the class loads. Each getter returns the
 * same object every time.
 */
public abstract class DaoRegistry {

    /**
     * These initializers run in declaration order during class initialization, and if any
     * constructor throws, the whole class fails to initialize and every getter becomes
     * unreachable.
     */
    private static ClassPhotoDao classPhotoDao = new ClassPhotoDao();
    private static ClassShareDao classShareDao = new ClassShareDao();
    private static ColumnDao columnDao = new ColumnDao();
    private static UserDao userDao = new UserDao();
    private static LoginUserDao loginUserDao = new LoginUserDao();
    private static ModuleMiningDao moduleMiningDao = new ModuleMiningDao();

    private static BannerMiningDao bannerMiningDao = new BannerMiningDao();
    private static MsgDetailDao msgDetailDao = new MsgDetailDao();
    private static MsgGroupDao msgGroupDao = new MsgGroupDao();
    private static MsgGroupMemberDao msgGroupMemberDao = new MsgGroupMemberDao();
    private static MsgListDao msgListDao = new MsgListDao();
    private static SystemGroupDao systemGroupDao = new SystemGroupDao();
    private static WebsiteConfigDao websiteConfigDao = new WebsiteConfigDao();
    private static ColumnMiningDao columnMiningDao = new ColumnMiningDao();


    //其他
    private static DefaultDao defaultDao = new DefaultDao();
    //栏目相关
    private static ModuleHashDao moduleHashDao = new ModuleHashDao();

    private static ApiTimestampDao apiTimestampDao = new ApiTimestampDao();

    /**
     * Returns the ApiTimestampDao instance.
     */
    public static ApiTimestampDao getApiTimestampDao() {
        return apiTimestampDao;
    }

    public static ClassPhotoDao getClassPhotoDao() {
        return classPhotoDao;
    }

    public static ClassShareDao getClassShareDao() {
        return classShareDao;
    }

    /**
     * The shared ColumnDao scopes its reads and replaces by logined_user_id, so each caller must
     * pass the current user's id to see that user's cache.
     */
    public static ColumnDao getColumnDao() {
        return columnDao;
    }

    /**
     * All callers share this one UserDao, so its locked open, use and close sequences run through
     * the same instance's lock.
     */
    public static UserDao getUserDao() {
        return userDao;
    }

    public static ModuleMiningDao getModuleMiningDao() {
        return moduleMiningDao;
    }

    public static BannerMiningDao getBannerMiningDao() {
        return bannerMiningDao;
    }

    public static MsgDetailDao getMsgDetailDao() {
        return msgDetailDao;
    }

    public static MsgGroupDao getMsgGroupDao() {
        return msgGroupDao;
    }

    public static MsgGroupMemberDao getMsgGroupMemberDao() {
        return msgGroupMemberDao;
    }

    public static MsgListDao getMsgListDao() {
        return msgListDao;
    }

    public static WebsiteConfigDao getWebsiteConfigDao() {
        return websiteConfigDao;
    }

    public static ColumnMiningDao getColumnMiningDao() {
        return columnMiningDao;
    }

    public static ModuleHashDao getModuleHashDao() {
        return moduleHashDao;
    }

}
