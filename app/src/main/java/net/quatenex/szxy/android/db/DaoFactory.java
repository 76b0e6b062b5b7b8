/*
 * Abstract and static-only, so callers share these DAOs through the getters instead of
 * constructing their own.
 */
package net.quatenex.szxy.android.db;

/**
 * Holds one shared instance of each DAO, created at class load. ClassPhotoDaoAdapter reaches
 * ClassShareDaoAdapter through this class.
 */
public abstract class DaoFactory {
	/**
	 * Static fields initialize in declaration order, so a constructor that calls a getter for a
	 * later field gets null.
	 */
	private static final MpModuleMiningDao mpModuleMiningDao= new MpModuleMiningDao();
	private static final ClassShareDaoAdapter classShareDaoAdapter = new ClassShareDaoAdapter();
	private static final ClassPhotoDaoAdapter classPhotoDaoAdapter = new ClassPhotoDaoAdapter();
	private static final ElecGrowDaoAdapter elecGrowDaoAdapter = new ElecGrowDaoAdapter();
	
	public static MpModuleMiningDao getMpmoduleminingdao() {
		return mpModuleMiningDao;
	}
	
	/**
	 * Each call returns the same instance, so all callers share it.
	 */
	public static ClassShareDaoAdapter getClassShareDaoAdapter() {
		return classShareDaoAdapter;
	}
	
	public static ClassPhotoDaoAdapter getClassPhotoDaoAdapter() {
		return classPhotoDaoAdapter;
	}

	public static ElecGrowDaoAdapter getElecGrowDaoAdapter() {
		return elecGrowDaoAdapter;
	}
	
}
