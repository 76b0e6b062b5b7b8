/*
 * Stores and reads class photo rows in the class_photo table, using the query, insert and delete
 * helpers inherited from BasicDao2. Readers run one of four parameterised SELECTs, each sorted
 * newest creation_time first. They turn every cursor row into a ClassPhoto through the inner row
 * mapper. The class, owner-type and user lookups then attach praise and comment lists, fetched per
 * photo id from the class share adapter that DaoFactory supplies. Writers insert the photo row,
 * and the batch path also hands its praises and comments to that adapter. Deleters remove the
 * praise and comment rows whose top_id is the photo id, together with the photo row.
 */
package net.quatenex.szxy.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.util.DateUtils2;

public class ClassPhotoDaoAdapter extends BasicDao2 {
	/**
	 * Keeps only rows created strictly after the given time. The bound value is whatever
	 * DateUtils2.formatDate returns, so that format must compare and sort like the stored
	 * creation_time text.
	 */
	private static final String SQL_FIND_CLASSPHOTO_BY_CREATIONTIME = "SELECT * FROM class_photo WHERE creation_time > ? order by creation_time desc";
	private static final String SQL_FIND_CLASSPHOTO_BY_CLASSID = "SELECT * FROM class_photo WHERE class_id = ? order by creation_time desc";
	/**
	 * user_id is bound first and class_id second, which is the order getClassPhotoByUserId passes
	 * them in.
	 */
	private static final String SQL_FIND_CLASSPHOTO_BY_USERID = "SELECT * FROM class_photo WHERE user_id = ? and class_id = ? order by creation_time desc";
	/**
	 * owner_type is bound as text (the int plus ""), and SQLite compares it against the stored
	 * column.
	 */
	private static final String SQL_FIND_CLASSPHOTO_BY_CLASSID_AND_OWNERTYPE = "SELECT * FROM class_photo WHERE class_id = ? and owner_type = ? order by creation_time desc";
	

	/**
	 * Writes each photo row, then its praises and comments through the class share adapter. The
	 * loginedUser parameter is not read. A null or empty list returns before any database call.
	 */
	public void addBatchClassPhoto(List<ClassPhoto> classPhotoList, LoginedUser loginedUser) {
		if(classPhotoList==null||classPhotoList.size()==0){
            return;
        }
		for(ClassPhoto classPhtoGrow:classPhotoList){
		    this.insert("class_photo", null, classPhtoGrow.toContentValues());
		    
		    List<ClassSharePraise> ps = classPhtoGrow.getPraiseList();
		    List<ClassComment> cc = classPhtoGrow.getCommentList();
		    for (ClassSharePraise praise : ps) {
                // Before storing, each praise gets its own user id as top user id and an empty
                // logined user id. Comments below get the same blank logined user id.
                praise.setTopUserId(praise.getUserId());
                praise.setLoginedUserId("");
            }
		    // Praises are written in one batch call per photo, after the photo row exists.
		    DaoFactory.getClassShareDaoAdapter().addBatchPraise(ps);
            for (ClassComment comment : cc) {
                comment.setLoginedUserId("");
            }
            DaoFactory.getClassShareDaoAdapter().addComments(cc);
		}
	}
	
	/**
	 * Inserts only the photo row, without praises or comments. A null photo is ignored.
	 */
	public void addClassPhoto(ClassPhoto elecGrow) {
        if(elecGrow != null) {
            this.insert("class_photo", null, elecGrow.toContentValues());
        }
    }
	
	/**
	 * Returns one class's photos, newest first, with praise and comment lists filled in. Each
	 * photo adds two lookups on the class share adapter, so 5 photos cost 1 + 10 queries.
	 */
	public List<ClassPhoto> getClassPhotoByClassId(String classId){
	    List<ClassPhoto> classPhotoList = new ArrayList<ClassPhoto>();
        Map<String, List<ClassSharePraise>> topId2PraiseMap = new HashMap<String, List<ClassSharePraise>>();
        Map<String, List<ClassComment>> topId2CommentMap = new HashMap<String, List<ClassComment>>();
        classPhotoList = query(SQL_FIND_CLASSPHOTO_BY_CLASSID, new String[]{classId},
                new MultiRowElecGrowMapper());
        for(ClassPhoto classPhoto:classPhotoList){
            // The returned map is keyed by top id, so looking up the photo's own id picks out its
            // list. A photo with no praises gets the map's result for a missing key.
            topId2PraiseMap = DaoFactory.getClassShareDaoAdapter().getTopIdPraiseMap(classPhoto.getId());
            classPhoto.setPraiseList(topId2PraiseMap.get(classPhoto.getId()));
            topId2CommentMap = DaoFactory.getClassShareDaoAdapter().getTopIdCommentMap(classPhoto.getId());
            classPhoto.setCommentList(topId2CommentMap.get(classPhoto.getId()));
        }
        
        return classPhotoList;
	}
	
	/**
	 * Works like getClassPhotoByClassId, but only for rows with the given owner_type.
	 */
	public List<ClassPhoto> getClassPhotoByClassIdAndOwnerType(String classId, int owner_type){
	    List<ClassPhoto> classPhotoList = new ArrayList<ClassPhoto>();
        Map<String, List<ClassSharePraise>> topId2PraiseMap = new HashMap<String, List<ClassSharePraise>>();
        Map<String, List<ClassComment>> topId2CommentMap = new HashMap<String, List<ClassComment>>();
        classPhotoList = query(SQL_FIND_CLASSPHOTO_BY_CLASSID_AND_OWNERTYPE, new String[]{classId, owner_type + ""},
                new MultiRowElecGrowMapper());
        for(ClassPhoto classPhoto:classPhotoList){
            topId2PraiseMap = DaoFactory.getClassShareDaoAdapter().getTopIdPraiseMap(classPhoto.getId());
            classPhoto.setPraiseList(topId2PraiseMap.get(classPhoto.getId()));
            topId2CommentMap = DaoFactory.getClassShareDaoAdapter().getTopIdCommentMap(classPhoto.getId());
            classPhoto.setCommentList(topId2CommentMap.get(classPhoto.getId()));
        }
        
        return classPhotoList;
    }
	
	/**
	 * Returns bare photo rows only. Unlike the other readers, it attaches no praise or comment
	 * lists.
	 */
	public List<ClassPhoto> getClassPhotoByCreationTime(Date creationTiem){
	    List<ClassPhoto> classPhotoList = new ArrayList<ClassPhoto>();
	    classPhotoList = query(SQL_FIND_CLASSPHOTO_BY_CREATIONTIME, new String[]{DateUtils2.formatDate(creationTiem)},
                new MultiRowElecGrowMapper());
	    
	    return classPhotoList;
	}
	
	
	/**
	 * Turns one class_photo row into a ClassPhoto for every reader here. Each column name must
	 * exist in the result, because getColumnIndex gives -1 for an unknown name.
	 */
	class MultiRowElecGrowMapper implements MultiRowMapper<ClassPhoto>{
        @Override
        public ClassPhoto mapRow(Cursor cursor, int position) throws SQLException {
            ClassPhoto classPhoto = new ClassPhoto();
            classPhoto.setId(cursor.getString(cursor.getColumnIndex("id")));
            // user_id is trimmed of surrounding whitespace before it is stored on the entity.
            classPhoto.setUserId(cursor.getString(cursor.getColumnIndex("user_id")).trim());
            classPhoto.setContent(cursor.getString(cursor.getColumnIndex("content")));
            // creation_time is stored as text and parsed back into a Date by
            // DateUtils2.parseSecond.
            classPhoto.setCreationTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("creation_time"))));
            classPhoto.setType(cursor.getInt(cursor.getColumnIndex("content_type")));
            classPhoto.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
            classPhoto.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
            classPhoto.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            classPhoto.setLocalUrl(cursor.getString(cursor.getColumnIndex("local_url")));
            return classPhoto;
        }
    }

    /**
     * Removes only the class's class_photo rows and leaves praise and comment rows in place.
     * Returns false only for a null classId, and true after the delete call otherwise.
     */
    public boolean deleteClassPhoto(String classId) {
        boolean result = false;
        if (classId == null) {
            return result;
        }
        this.delete("class_photo", "class_id=?", new String[] { classId });
        result = true;
        return result;
    }

	/**
	 * 删除指定的班级相册记录及其点赞、评论
	 * @param classPhoto
	 */
	
	public boolean deleteClassPhotoByUserId(ClassPhoto classPhoto) {
		boolean result = false;
		if(classPhoto == null) {
			return result;
		}
		// Praises and comments are matched by top_id equal to the photo id, and the photo row is
		// then removed by its own id.
		this.delete("mp_common_class_share_praise", "top_id=?", new String[]{ classPhoto.getId() });
		 this.delete("mp_common_class_share_comment", "top_id=?", new String[]{ classPhoto.getId() });
		this.delete("class_photo", "id=?", new String[] { classPhoto.getId() });
		result = true;
		return result;
	}

    /**
     * Chooses the photos to remove by ownerType. UNKNOWN's value selects every photo of the class,
     * TEACHER's or PARENT's value selects that owner type, and any other value selects only
     * userId's photos in the class. For example, passing TEACHER's value routes to
     * getClassPhotoByClassIdAndOwnerType(classId, ownerType). Each chosen photo then loses its
     * praises, comments and row.
     */
    public boolean deleteAllClassPhoto(String classId, int ownerType, String userId) {
        boolean result = false;
        if (classId == null) {
            return result;
        }
        List<ClassPhoto> classPhotoList = new ArrayList<ClassPhoto>();
        if (ownerType == UserType.UNKNOWN.getValue()) {
            // These readers also load praise and comment lists, but only the photo ids are used
            // below.
            classPhotoList = getClassPhotoByClassId(classId);
        } else if (ownerType == UserType.TEACHER.getValue() || ownerType == UserType.PARENT.getValue()) {
            classPhotoList = getClassPhotoByClassIdAndOwnerType(classId, ownerType);
        } else {
            classPhotoList = getClassPhotoByUserId(userId, classId);
        }
        for(ClassPhoto classPhoto : classPhotoList) {
            this.delete("mp_common_class_share_praise", "top_id=?", new String[] { classPhoto.getId() });
            this.delete("mp_common_class_share_comment", "top_id=?", new String[] { classPhoto.getId() });
            this.delete("class_photo", "id=?", new String[] { classPhoto.getId() });
        }

        result = true;
        return result;
    }

    /**
     * Returns photos one user posted in one class, newest first, with praises and comments
     * attached as in getClassPhotoByClassId.
     */
    public List<ClassPhoto> getClassPhotoByUserId(String userId, String classId) {
        Map<String, List<ClassSharePraise>> topId2PraiseMap = new HashMap<String, List<ClassSharePraise>>();
        Map<String, List<ClassComment>> topId2CommentMap = new HashMap<String, List<ClassComment>>();
        List<ClassPhoto> classPhotoList = query(SQL_FIND_CLASSPHOTO_BY_USERID, new String[] { userId, classId },
                new MultiRowElecGrowMapper());
        for (ClassPhoto classPhoto : classPhotoList) {
            topId2PraiseMap = DaoFactory.getClassShareDaoAdapter().getTopIdPraiseMap(classPhoto.getId());
            classPhoto.setPraiseList(topId2PraiseMap.get(classPhoto.getId()));
            topId2CommentMap = DaoFactory.getClassShareDaoAdapter().getTopIdCommentMap(classPhoto.getId());
            classPhoto.setCommentList(topId2CommentMap.get(classPhoto.getId()));

        }
        return classPhotoList;
    }

}
