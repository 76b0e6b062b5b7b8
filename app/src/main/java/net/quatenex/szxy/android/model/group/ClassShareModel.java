/*
 * Wraps the class-circle store: every method gets the adapter from DaoFactory and forwards one
 * call, adding only null checks and stamping the logged-in user's id onto shares, praises and
 * comments before they are stored. instance(Context) hands out one shared object and swaps in the
 * caller's context when it differs, so all callers see whichever context was passed last.
 */
package net.quatenex.szxy.android.model.group;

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
	
	public static ClassShareModel instance(Context context){
		if(instance.context != context){
			instance.context = context;
		}
		return instance;
	}
	
	/**
	 * Each share is tagged with the user's id before the batch insert, so later lookups by
	 * logged-in id find them; an empty list still reaches the adapter.
	 */
	public void addBatchShare(LoginedUser loginedUser, List<ClassShare> cs){
		for(ClassShare share : cs){
			share.setLoginedUserId(loginedUser.getUserId());
		}
		DaoFactory.getClassShareDaoAdapter().addBatchShare(cs);
	}
	
	public void addLocalShare(ClassShare cs){
		DaoFactory.getClassShareDaoAdapter().addShare(cs);
	}
	
	public boolean addPraise(LoginedUser loginedUser, ClassSharePraise ps){
		if(ps == null)
			return false;
		
		ps.setLoginedUserId(loginedUser.getUserId());
		return DaoFactory.getClassShareDaoAdapter().addPraise(ps);		
	}
	
	/**
	 * Unlike addPraise, the praise is stored with whatever logged-in id it already carries.
	 */
	public boolean addClassPhotoPraise(ClassSharePraise ps){
		if(ps == null)
			return false;
		return DaoFactory.getClassShareDaoAdapter().addPraise(ps);
	}
	
	public void addComment(String loginedUserId, ClassComment cc){
		if(cc!=null){
			// The adapter takes only lists, so the single comment is wrapped in one; a null
			// comment is skipped with no error.
			List<ClassComment> ccList = new ArrayList<ClassComment>();
			cc.setLoginedUserId(loginedUserId);
			ccList.add(cc);
			DaoFactory.getClassShareDaoAdapter().addComments(ccList);
		}
	}
	
	public boolean deleteComment(String id){
		return DaoFactory.getClassShareDaoAdapter().deleteCommentById(id);
	}
	
	public boolean deleteClassShareById(String id) {
		return DaoFactory.getClassShareDaoAdapter().deleteClassShareById(id);
	}

	public boolean cancelPraise(LoginedUser loginedUser, String topId) {
		return DaoFactory.getClassShareDaoAdapter().cancelPraise(topId, loginedUser.getUserId());
	}

	public List<ClassShare> getClassShare(String loginedId) {
		return DaoFactory.getClassShareDaoAdapter().getShareListByUserId(loginedId);
	}

	public ClassShare getClassShareByIdByLoginedId(String topId,
			String loginedUserId) {
		// The order flips here: the adapter takes the user id first, then the share id.
		return DaoFactory.getClassShareDaoAdapter().getClassShareByID(loginedUserId, topId);
	}

	public void removeAllClassShareByUserId(String loginedId) {
		DaoFactory.getClassShareDaoAdapter().removeAllClassShareByUserId(loginedId);
	}
	
}
