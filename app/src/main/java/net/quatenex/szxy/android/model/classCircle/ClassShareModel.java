/*
 * Singleton facade over the class-share adapter from DaoFactory. Before shares, praises and
 * comments are stored, each is stamped with the logged-in user's id, which scopes the stored rows
 * per user. Queries and deletions pass their ids straight through.
 */
package net.quatenex.szxy.android.model.classCircle;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.db.DaoFactory;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;

public class ClassShareModel {

	private static final ClassShareModel instance = new ClassShareModel();

	private Context context;

	public static ClassShareModel instance(Context context) {
		if (instance.context != context) {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Changes every item in cs before the batch insert; a null user or null list throws
	 * NullPointerException.
	 */
	public void addBatchShare(LoginedUser loginedUser, List<ClassShare> cs) {
		for (ClassShare c : cs) {
			c.setLoginedUserId(loginedUser.getUserId());
		}

		DaoFactory.getClassShareDaoAdapter().addBatchShare(cs);
	}
	public void addLocalShare(ClassShare cs) {
		DaoFactory.getClassShareDaoAdapter().addShare(cs);
	}

	/**
	 * A null praise returns false without touching storage; otherwise the adapter's success flag
	 * is returned.
	 */
	public boolean addPraise(LoginedUser loginedUser, ClassSharePraise ps) {
		if (null == ps) {
			return false;
		}
		ps.setLoginedUserId(loginedUser.getUserId());
		return DaoFactory.getClassShareDaoAdapter().addPraise(ps);
	}

	/**
	 * Wraps the single comment in a one-element list to reuse the batch addComments, and a null
	 * comment is ignored.
	 */
	public void addComment(String loginedUserId, ClassComment cc) {
		if (null != cc) {
			List<ClassComment> ccList = new ArrayList<ClassComment>();
			cc.setLoginedUserId(loginedUserId);
			ccList.add(cc);
			DaoFactory.getClassShareDaoAdapter().addComments(ccList);
		}
	}
	
	public boolean deleteComment(String id) {
		return DaoFactory.getClassShareDaoAdapter().deleteCommentById(id);
	}
	
	public boolean deleteClassShareById(String id){
		return DaoFactory.getClassShareDaoAdapter().deleteClassShareById(id);
	}

	public boolean cancelPraise(LoginedUser loginedUser, String topId) {
		// The adapter takes topId first, then the user id.
		return DaoFactory.getClassShareDaoAdapter().cancelPraise(topId, loginedUser.getUserId());
	}

	public List<ClassShare> getClassShare(String userId) {
		return DaoFactory.getClassShareDaoAdapter().getShareListByUserId(userId);
	}

	public ClassShare getClassShareByIdByLoginedId(String topId, String userId) {
		// The adapter takes userId first, which is the reverse of this method's parameter order.
		return DaoFactory.getClassShareDaoAdapter().getClassShareByID(userId, topId);
	}
	
	public void removeAllClassShareByUserId(String userId){
		DaoFactory.getClassShareDaoAdapter().removeAllClassShareByUserId(userId);
	}
}
