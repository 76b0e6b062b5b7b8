/*
 * Singleton facade over the class photo DAO adapter. Each method passes its arguments unchanged to
 * the matching call on DaoFactory.getClassPhotoDaoAdapter() and returns that call's result.
 * Callers get the shared object through instance(Context), which stores the given context on it;
 * no method here reads that context. No method adds checks or conversions, so null handling and
 * return values come entirely from the adapter.
 */
package net.quatenex.szxy.android.model;

import android.content.Context;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.db.DaoFactory;
import net.quatenex.szxy.android.entity.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;

/**
 * @ClassName: ClassPhotoModel
 * @Description: 班级相册model
 */
public class ClassPhotoModel {

	/**
	 * Created eagerly when the class loads, so every instance(Context) call returns this same
	 * object.
	 */
	private static final ClassPhotoModel  classPhotoModelInstance = new ClassPhotoModel();
	
	private Context context;
	
	public static ClassPhotoModel instance(Context context) {
		// A different context replaces the stored one, so the last caller's context is kept;
		// passing the same context again changes nothing.
		if(classPhotoModelInstance.context != context) {
			classPhotoModelInstance.context = context;
		}
		return classPhotoModelInstance;
	}
	/**
	 * 批量缓存班级相册
	 * 
	 * @param classPhotoList
	 * @param loginedUser
	 */
	public void addBatchClassPhoto(List<ClassPhoto> classPhotoList,
			LoginedUser loginedUser) {
		DaoFactory.getClassPhotoDaoAdapter().addBatchClassPhoto(classPhotoList,
				loginedUser);
	}

	/**
	 * 缓存单张班级相册数据
	 * @param classPhoto
	 */
	public void addClassPhoto(ClassPhoto classPhoto) {
		DaoFactory.getClassPhotoDaoAdapter().addClassPhoto(classPhoto);
	}
	
	/**
	 * 根据classid获取相册数据
	 * 
	 * @param classId
	 * @return List<ClassPhoto>
	 */
	public List<ClassPhoto> getClassPhotoByClassId(String classId) {
		return DaoFactory.getClassPhotoDaoAdapter().getClassPhotoByClassId(
				classId);
	}

	/**根据classId和所属人类型获取班级相册数据 **/
	public List<ClassPhoto> getClassPhotoByClassIdAndOwnerType(String classId, int ownerType) {
		return DaoFactory.getClassPhotoDaoAdapter().getClassPhotoByClassIdAndOwnerType(classId, ownerType);
	}
		
	/**
	 * 根据时间获取所有数据
	 * 
	 * @param creationTime
	 * @return List<ClassPhoto>
	 */
	public List<ClassPhoto> getClassPhotoByCreationTime(Date creationTime) {

		return DaoFactory.getClassPhotoDaoAdapter().getClassPhotoByCreationTime(
				creationTime);
	}
	
	/**
	 * 获取班级成员图像
	 * @param userId
	 * @param classId
	 * @return List<ClassPhoto>
	 */
	public List<ClassPhoto> getClassPhotoByUserId(String userId, String classId) {
		return DaoFactory.getClassPhotoDaoAdapter().getClassPhotoByUserId(userId, classId);
	}
	
	/**
	 * 删除所有某班级相册数据
	 * @param classId
	 * @return boolean
	 */
	public boolean deleterClassPhoto(String classId) {
		return DaoFactory.getClassPhotoDaoAdapter().deleteClassPhoto(classId);
	}

	/**
	 * 删除班级成员的相册数据
	 *
	 * @param classPhoto
	 * @return boolean
	 */
	public boolean deleteClassPhotoByUserId(ClassPhoto classPhoto) {
		return DaoFactory.getClassPhotoDaoAdapter().deleteClassPhotoByUserId(classPhoto);
	}

	/** 删除某班级指定所属人类型和用户的相册数据 **/
	public boolean deleterClassPhotoByOwnerType(String classId, int ownerType, String userId) {
		// Forwards to the adapter's deleteAllClassPhoto with the same argument order, even though
		// the method name differs.
		return DaoFactory.getClassPhotoDaoAdapter().deleteAllClassPhoto(classId, ownerType, userId);
	}
}
