/*
 * Gives callers one shared object for class photo storage. Each method forwards to the dao from
 * DaoRegistry.getClassPhotoDao() under a different name, so ordering, praise and comment loading
 * and cascading deletes all come from that dao.
 */
package net.quatenex.szxy.android.config;

import android.content.Context;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.clazz.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;

/**
 * Singleton facade; every method delegates directly to DaoRegistry.getClassPhotoDao().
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

	public void saveAll(List<ClassPhoto> classPhotos, LoginedUser loginedUser) {
		DaoRegistry.getClassPhotoDao().saveWithInteractions(classPhotos, loginedUser);
	}

	public void save(ClassPhoto classPhoto) {
		DaoRegistry.getClassPhotoDao().savePhoto(classPhoto);
	}

	public List<ClassPhoto> findByClassId(String classId) {
		return DaoRegistry.getClassPhotoDao().findByClassId(classId);
	}

	/**
	 * userType is passed through as the owner_type filter.
	 */
	public List<ClassPhoto> findByUserType(String classId, int userType) {
		return DaoRegistry.getClassPhotoDao().findByClassIdAndOwnerType(classId, userType);
	}

	/**
	 * date is an exclusive lower bound on creation_time, and these photos carry no praise or
	 * comment lists.
	 */
	public List<ClassPhoto> findByClassIdAndDate(String classId, Date date) {
		return DaoRegistry.getClassPhotoDao().findByClassIdSince(classId, date);
	}

	public List<ClassPhoto> findByCreator(String userId, String classId) {
		return DaoRegistry.getClassPhotoDao().findByUserIdAndClassId(userId, classId);
	}

	public boolean deletePhoto(ClassPhoto classPhoto) {
		return DaoRegistry.getClassPhotoDao().deletePhoto(classPhoto);
	}

	/**
	 * userType sets the scope: UNKNOWN clears the whole class, TEACHER or PARENT clears that owner
	 * type, and anything else clears only userId's photos.
	 */
	public boolean deleteByUserType(String classId, int userType, String userId) {
		return DaoRegistry.getClassPhotoDao().deletePhotos(classId, userType, userId);
	}
}
