/*
 * Process-wide singleton that forwards class circle praise and comment operations to the class
 * share DAO obtained from DaoRegistry. getInstance stores the latest Context passed in, replacing
 * the one before it, but no other method reads it. The praise methods return the DAO's result, or
 * false for null input; sendComment returns nothing and deleteComment returns the DAO's delete
 * result.
 */
package net.quatenex.szxy.android.classcircle;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.entity.user.LoginedUser;

/**
 * 班级圈
 */
public class ClassCircleManager {

    private static final ClassCircleManager instance = new ClassCircleManager();

    private Context context;

    public static ClassCircleManager getInstance(Context context) {
        if (instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * @Description: 赞
     */
    public boolean sendPraise(LoginedUser loginedUser, ClassSharePraise classSharePraise) {
        // A null praise returns false without reaching the DAO; with a non-null praise, a null
        // loginedUser throws NullPointerException on the next line.
        if (classSharePraise == null) {
            return false;
        }

        // Writes the current user's id into the caller's praise object before saving, so that
        // object is changed.
        classSharePraise.setUserId(loginedUser.getUserId());
        return DaoRegistry.getClassShareDao().savePraise(classSharePraise);
    }

    /**
     * @Description: 保存赞
     */
    public boolean savePraise(ClassSharePraise classSharePraise) {
        // Unlike sendPraise, this leaves the user id as the caller set it.
        if (classSharePraise == null) {
            return false;
        }
        return DaoRegistry.getClassShareDao().savePraise(classSharePraise);
    }

    /**
     * @Description: 保存评论
     */
    public void sendComment(String id, ClassComment classComment) {
        if (classComment == null) {
            return;
        }
        List<ClassComment> classComments = new ArrayList<ClassComment>();
        // Overwrites the comment's own id with the one given, then wraps the comment in a
        // one-element list because the DAO saves lists.
        classComment.setId(id);
        classComments.add(classComment);
        DaoRegistry.getClassShareDao().saveComments(classComments);
    }

    /**
     * @Description: 删除评论
     */
    public boolean deleteComment(LoginedUser loginedUser, String id) {
        // Returns the DAO's result directly; a null loginedUser throws before the DAO is reached.
        return DaoRegistry.getClassShareDao().deleteComment(id, loginedUser.getUserId());
    }

}
