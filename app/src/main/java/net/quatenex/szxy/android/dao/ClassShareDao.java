/*
 * Reads and writes class praises and comments in two tables, mp_common_class_share_praise and
 * mp_common_class_share_comment, where top_id ties each row to the item it belongs to. The save
 * methods insert one row per entity without checking for an existing row, and the delete methods
 * match on two columns. The find methods return a one-entry map from the queried top id to its
 * rows, newest first. The nested row mappers rebuild entities from cursor columns and turn the
 * stored creation_time text into a long.
 */
package net.quatenex.szxy.android.dao;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;

public class ClassShareDao extends BasicDao2 {

    /**
     * Returns false only for a null praise; any other call inserts a row and returns true.
     */
    public boolean savePraise(ClassSharePraise praise) {
        if (praise == null) {
            return false;
        }
        this.insert("mp_common_class_share_praise", null, praise.toContentValues());
        return true;
    }
    /**
     * A null or empty list does nothing; each praise is inserted as its own row, so saving the
     * same list twice stores it twice.
     */
    public void savePraises(List<ClassSharePraise> praises) {
        if (praises == null || praises.size() == 0) {
            return;
        }
        for (ClassSharePraise praise : praises) {
            this.insert("mp_common_class_share_praise", null, praise.toContentValues());
        }
    }

    /**
     * Removes every praise row with both this top id and this user id. Returns false only when
     * either argument is null.
     */
    public boolean deletePraise(String topId, String userId) {
        if (topId == null || userId == null) {
            return false;
        }
        this.delete("mp_common_class_share_praise", "top_id =? AND user_id =? ", new String[] {topId, userId});
        return true;
    }

    /**
     * Removes the comment row matching both the id and the user id. Returns false only when
     * either argument is null.
     */
    public boolean deleteComment(String id, String userId) {
        if (id == null || userId == null) {
            return false;
        }
        this.delete("mp_common_class_share_comment", "id =? AND user_id =? ", new String[] {id, userId});
        return true;
    }

    public Map<String, List<ClassSharePraise>> findPraisesByTopId(String topId) {
        Map<String, List<ClassSharePraise>> allPraiseMap = new HashMap<String, List<ClassSharePraise>>();

        String sql = "select * from mp_common_class_share_praise where top_id = ? order by creation_time desc";
        List<ClassSharePraise> praiseList = this.query(sql, new String[] { topId }, new PraiseRowMapper());

        // The map always holds exactly one key, the topId passed in, so callers unwrap it with
        // get(topId).
        allPraiseMap.put(topId, praiseList);
        return allPraiseMap;


    }
    /**
     * Works like savePraises: it skips null or empty input and runs one insert per comment.
     */
    public void saveComments(List<ClassComment> comments) {
        if (comments == null || comments.size() == 0) {
            return;
        }
        for (ClassComment comment : comments) {
            this.insert("mp_common_class_share_comment", null, comment.toContentValues());
        }
    }

    public Map<String, List<ClassComment>> findCommentsByTopId(String topId) {
        Map<String, List<ClassComment>> allCommentMap = new HashMap<String, List<ClassComment>>();

        String sql = "select * from mp_common_class_share_comment where top_id = ? order by creation_time desc";
        List<ClassComment> commentList = this.query(sql, new String[] { topId }, new CommentRowMapper());
        // As with praises, the only key is the queried topId.
        allCommentMap.put(topId, commentList);

        return allCommentMap;

    }
    /**
     * Builds a ClassSharePraise from one cursor row; rowNum is not used.
     */
    class PraiseRowMapper implements MultiRowMapper {

        @Override
        public Object mapRow(Cursor rs, int rowNum) throws SQLException {
            return readRow(rs, rowNum);
        }

        public ClassSharePraise readRow(Cursor rs, int rowNum) throws SQLException {
            ClassSharePraise praise = new ClassSharePraise();
            praise.setClassId(rs.getString(rs.getColumnIndex("class_id")));
            praise.setTopId(rs.getString(rs.getColumnIndex("top_id")));
            praise.setUserId(rs.getString(rs.getColumnIndex("user_id")));
            praise.setTopUserId( rs.getString(rs.getColumnIndex("top_user_id")));
            praise.setIsNew(rs.getInt(rs.getColumnIndex("is_new")));
            // creation_time is stored as numeric text, so "1500" parses to 1500L, while
            // non-numeric or null text makes Long.parseLong throw NumberFormatException.
            praise.setCreationTime(Long.valueOf(Long.parseLong(rs.getString(rs.getColumnIndex("creation_time")))));
            praise.setLoginedUserId(rs.getString(rs.getColumnIndex("logined_user_id")));
            praise.setRealName(rs.getString(rs.getColumnIndex("real_name")));
            return praise;
        }
    }

    /**
     * Builds a ClassComment from one cursor row; rowNum is not used.
     */
    class CommentRowMapper implements MultiRowMapper {

        @Override
        public Object mapRow(Cursor rs, int rowNum) throws SQLException {
            return readRow(rs, rowNum);
        }

        public ClassComment readRow(Cursor rs, int rowNum) throws SQLException {
            ClassComment comment = new ClassComment();
            comment.setId(rs.getString(rs.getColumnIndex("id")));
            comment.setUserId( rs.getString(rs.getColumnIndex("user_id")));
            comment.setWords(rs.getString(rs.getColumnIndex("words")));
            comment.setRealName(rs.getString(rs.getColumnIndex("real_name")));
            comment.setTopId(rs.getString(rs.getColumnIndex("top_id")));
            comment.setReplyUserId(rs.getString(rs.getColumnIndex("reply_user_id")));
            comment.setReplyName(rs.getString(rs.getColumnIndex("reply_name")));
            comment.setLoginedUserId(rs.getString(rs.getColumnIndex("logined_user_id")));
            // creation_time goes through the same numeric text parse as for praises.
            comment.setCreationTime(Long.parseLong(rs.getString(rs.getColumnIndex("creation_time"))));
            return comment;
        }
    }



}
