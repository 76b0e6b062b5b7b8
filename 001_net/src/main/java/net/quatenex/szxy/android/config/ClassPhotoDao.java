package net.quatenex.szxy.android.config;

import android.content.Context;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.clazz.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;

/**
 * Singleton facade; every method delegates directly to DaoRegistry.getNoticeDao().
 */
public class ClassPhotoDao {
	private static final ClassPhotoDao instance = new ClassPhotoDao();

	private Context context;

	/**
	 * The shared instance keeps only the most recently passed context; a different context
	 * replaces the old one.
	 */
	public static ClassPhotoDao getInstance(Context context) {
		if (instance.context != context) {
			instance.context = context;
		}
		return instance;
	}

	public void saveClassPhotos(List<ClassPhoto> classPhotos, LoginedUser loginedUser) {
		DaoRegistry.getNoticeDao().saveClassPhotos(classPhotos, loginedUser);
	}

	public void saveClassPhoto(ClassPhoto classPhoto) {
		DaoRegistry.getNoticeDao().saveClassPhoto(classPhoto);
	}

	public List<ClassPhoto> findClassPhotos(String userId) {
		return DaoRegistry.getNoticeDao().findClassPhotos(userId);
	}

	public List<ClassPhoto> findClassPhotos(String userId, int maxBeforeCount) {
		return DaoRegistry.getNoticeDao().findClassPhotos(userId, maxBeforeCount);
	}

	/**
	 * The Date and String overloads need a cast when called with null, or the call is ambiguous.
	 */
	public List<ClassPhoto> findClassPhotos(String userId, Date timelineId) {
		return DaoRegistry.getNoticeDao().findClassPhotos(userId, timelineId);
	}

	public List<ClassPhoto> findClassPhotos(String userId, String uploadWorkIds) {
		return DaoRegistry.getNoticeDao().findClassPhotos(userId, uploadWorkIds);
	}

	public boolean deleteClassPhoto(ClassPhoto classPhoto) {
		return DaoRegistry.getNoticeDao().deleteClassPhoto(classPhoto);
	}

	public boolean updateClassPhoto(String userId, int comments, String goods) {
		return DaoRegistry.getNoticeDao().updateClassPhoto(userId, comments, goods);
	}
}
