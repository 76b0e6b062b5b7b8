/*
 * Keeps class photos in the class_photo table. Their praises and comments are stored through the
 * ClassShareDao obtained from DaoRegistry and are linked by a top_id equal to the photo id. Saving
 * writes the photo row and then its interactions. The finders query photos newest first and then
 * fill each photo's praise and comment lists with one extra pair of queries per photo. Deleting
 * removes praises and comments by top_id before the photo row, and deletePhotos uses the owner
 * type to choose which finder supplies the rows to delete.
 */
package net.quatenex.szxy.android.dao;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.entity.clazz.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.util.DateUtils2;

public class ClassPhotoDao extends BasicDao2 {

    /**
     * Inserts each photo row, then its praises and comments through the app cache dao. getPraiseList
     * and getCommentList must not return null, or the loops throw.
     */
    public void saveWithInteractions(List<ClassPhoto> photos, LoginedUser user) {
        if (photos == null || photos.size() == 0) {
            return;
        }
        for (ClassPhoto photo : photos) {
            this.insert("class_photo", null, photo.toContentValues());
            List<ClassSharePraise> praises = photo.getPraiseList();
            List<ClassComment> comments = photo.getCommentList();

            for (ClassSharePraise praise : praises) {
                // Each praise gets its own user id copied into topUserId and an empty logged-in
                // user id before it is written.
                praise.setTopUserId(praise.getUserId());
                praise.setLoginedUserId("");
            }

            DaoRegistry.getClassShareDao().savePraises(praises);

            for (ClassComment comment : comments) {
                // Comments are also written with an empty logged-in user id.
                comment.setLoginedUserId("");
            }

            DaoRegistry.getClassShareDao().saveComments(comments);
        }
    }


    /**
     * Writes only the photo row; no praise or comment rows are inserted here.
     */
    public void savePhoto(ClassPhoto photo) {
        if (photo == null) {
            return;
        }
        this.insert("class_photo", null, photo.toContentValues());
    }

    public List<ClassPhoto> findByClassId(String classId) {
        List<ClassPhoto> photoList = new ArrayList<ClassPhoto>();
        Map<String, List<ClassSharePraise>> praiseMap = new HashMap<String, List<ClassSharePraise>>();
        Map<String, List<ClassComment>> commentMap = new HashMap<String, List<ClassComment>>();

        String sql = "SELECT * FROM class_photo WHERE class_id = ? order by creation_time desc";
        // Rows come back newest first by creation_time.
        photoList = this.query(sql, new String[] { classId }, new ClassPhotoRowMapper());
        for (ClassPhoto resultPhoto : photoList) {
            // findPraisesByTopId returns a map with a single entry keyed by the id passed in, so
            // get on that same id unwraps the list.
            resultPhoto.setPraiseList(DaoRegistry.getClassShareDao()
                    .findPraisesByTopId(resultPhoto.getId()).get(resultPhoto.getId()));
            resultPhoto.setCommentList(DaoRegistry.getClassShareDao()
                    .findCommentsByTopId(resultPhoto.getId()).get(resultPhoto.getId()));
        }
        return photoList;
    }

    public List<ClassPhoto> findByClassIdAndOwnerType(String classId, int owner_type) {
        List<ClassPhoto> photoList = new ArrayList<ClassPhoto>();
        Map<String, List<ClassSharePraise>> praiseMap = new HashMap<String, List<ClassSharePraise>>();
        Map<String, List<ClassComment>> commentMap = new HashMap<String, List<ClassComment>>();

        String sql = "SELECT * FROM class_photo WHERE class_id = ? and owner_type = ? order by creation_time desc";
        // owner_type is sent as its decimal string, for example 2 becomes "2", because the query
        // takes only string arguments.
        photoList = this.query(sql, new String[] { classId, owner_type + "" }, new ClassPhotoRowMapper());
        for (ClassPhoto resultPhoto : photoList) {
            resultPhoto.setPraiseList(DaoRegistry.getClassShareDao()
                    .findPraisesByTopId(resultPhoto.getId()).get(resultPhoto.getId()));
            resultPhoto.setCommentList(DaoRegistry.getClassShareDao()
                    .findCommentsByTopId(resultPhoto.getId()).get(resultPhoto.getId()));
        }
        return photoList;
    }

    public List<ClassPhoto> findByClassIdSince(String classId, Date since) {
        List<ClassPhoto> photoList = new ArrayList<ClassPhoto>();

        String sql = "SELECT * FROM class_photo WHERE class_id = ? and creation_time > ? order by creation_time desc";
        // Only photo rows are loaded here, so the praise and comment lists are left unset. The
        // cutoff is the string from DateUtils2.formatDate, and only rows strictly newer than it
        // match.
        photoList = this.query(sql, new String[] { classId, DateUtils2.formatDate(since) }, new ClassPhotoRowMapper());
        return photoList;
    }

    public List<ClassPhoto> findByUserIdAndClassId(String userId, String classId) {
        Map<String, List<ClassSharePraise>> praiseMap = new HashMap<String, List<ClassSharePraise>>();
        Map<String, List<ClassComment>> commentMap = new HashMap<String, List<ClassComment>>();
        String sql = "SELECT * FROM class_photo WHERE user_id = ? and class_id = ? order by creation_time desc";
        List<ClassPhoto> photoList = this.query(sql, new String[] { userId, classId },
                new ClassPhotoRowMapper());
        for (ClassPhoto photo : photoList) {
            photo.setPraiseList(DaoRegistry.getClassShareDao()
                    .findPraisesByTopId(photo.getId()).get(photo.getId()));
            photo.setCommentList(DaoRegistry.getClassShareDao()
                    .findCommentsByTopId(photo.getId()).get(photo.getId()));
        }
        return photoList;
    }

    /**
     * Returns false only for a null photo; otherwise it returns true whatever the deletes affect.
     */
    public boolean deletePhoto(ClassPhoto photo) {
        if (photo == null) {
            return false;
        }
        // Praises and comments are deleted first, keyed by top_id, and then the photo row itself.
        delete("mp_common_class_share_praise", "top_id=?", new String[] { photo.getId() });
        delete("mp_common_class_share_comment", "top_id=?", new String[] { photo.getId() });
        delete("class_photo", "id=?", new String[] { photo.getId() });
        return true;
    }

    /**
     * The owner type picks the rows. UNKNOWN deletes every photo of the class, TEACHER or PARENT
     * deletes only photos with that owner type, and any other value deletes only userId's photos
     * in the class. Returns false only when classId is null.
     */
    public boolean deletePhotos(String classId, int owner_type, String userId) {

        if (classId == null) {
            return false;
        }
        List<ClassPhoto> photoList = new ArrayList<ClassPhoto>();
        if (owner_type == UserType.UNKNOWN.getValue()) {
            photoList = findByClassId(classId);
        }
        else if (owner_type == UserType.TEACHER.getValue()
                || owner_type == UserType.PARENT.getValue()) {
            photoList = findByClassIdAndOwnerType(classId, owner_type);
        }
        else {
            photoList = findByUserIdAndClassId(userId, classId);
        }
        // Each photo found is cleared in the same order as in deletePhoto: praises, then comments,
        // then the photo row.
        for (ClassPhoto photo : photoList) {
            delete("mp_common_class_share_praise", "top_id=?", new String[] { photo.getId() });
            delete("mp_common_class_share_comment", "top_id=?", new String[] { photo.getId() });
            delete("class_photo", "id=?", new String[] { photo.getId() });
        }
        return true;
    }

    /**
     * Maps one cursor row to a ClassPhoto by column name; the rowNum argument is not used.
     */
    class ClassPhotoRowMapper implements MultiRowMapper {

        @Override
        public Object mapRow(Cursor rs, int rowNum) throws SQLException {
            return readRow(rs, rowNum);
        }

        public ClassPhoto readRow(Cursor rs, int rowNum) throws SQLException {
            ClassPhoto resultPhoto = new ClassPhoto();
            resultPhoto.setId(rs.getString(rs.getColumnIndex("id")));
            // user_id is trimmed of surrounding whitespace before it is stored on the photo.
            resultPhoto.setUserId(rs.getString(rs.getColumnIndex("user_id")).trim());
            resultPhoto.setContent(rs.getString(rs.getColumnIndex("content")));
            // creation_time is read as text and turned into a date by DateUtils2.parseSecond.
            resultPhoto.setCreationTime(DateUtils2.parseSecond(rs.getString(rs.getColumnIndex("creation_time"))));
            // The content_type column fills the photo's type.
            resultPhoto.setType(rs.getInt(rs.getColumnIndex("content_type")));
            resultPhoto.setOwnerType(rs.getInt(rs.getColumnIndex("owner_type")));
            resultPhoto.setClassId(rs.getString(rs.getColumnIndex("class_id")));
            resultPhoto.setUserName(rs.getString(rs.getColumnIndex("user_name")));
            resultPhoto.setLocalUrl(rs.getString(rs.getColumnIndex("local_url")));
            return resultPhoto;
        }
    }
}
