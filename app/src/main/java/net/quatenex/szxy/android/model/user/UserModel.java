/*
 * Reads locally stored login records and checks account ids against the local ETOH_USER table. It
 * keeps the context given at construction and opens a new LoginUserDaoAdapter with it on each
 * lookup. getLoginUser builds on getLoginUsers by picking the first entry.
 */
package net.quatenex.szxy.android.model.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.android.db.LoginUserDaoAdapter;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;

public class UserModel {

    private final Context context;

    public UserModel(Context mContext) {
        context = mContext;
    }
    /**
     * 查询本地数据库中的LoginUser列表
     * 
     * @param regionId
     */
    public List<LoginUser> getLoginUsers(String regionId) {
        // A new adapter is made on every call, and nothing is kept between calls.
        LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter(context);
        return loginUserDaoAdapter.getLoginUsers(regionId);
    }
    /**
     * 这个用于查询默认的LoginUser
     * 
     * @param regionId
     */
    public LoginUser getLoginUser(String regionId) {
        List<LoginUser> userList = getLoginUsers(regionId);
        // Falls back to a fresh empty LoginUser, so callers get an object even when no record
        // exists for the region.
        return (!userList.isEmpty()) ? userList.get(0) : new LoginUser();
    }
    /**
     * 
     * <pre>收集系统表中没有个人信息的accountId</pre>
     * @param user
     * @param accountIds
     */
    public void addNotExistUserByAccountIds(LoginedUser user, String... accountIds) {
        
        
        if(!Validators.isEmpty(accountIds)) {
            
            // The set drops duplicate ids before the existence query, so "a", "a", "b" is sent as
            // two ids.
            Set<String> accountIdSet = new HashSet<String>();
            for (String accountId : accountIds) {
                accountIdSet.add(accountId);
            }
            EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
            //已经存在于ETOH_USER系统是用户accountId集合
            Set<String> existsSet = etohUserDaoAdapter.getExistAccountIds(accountIdSet.toArray(new String[accountIdSet.size()]));
            //从accountIdSet中删除掉已经存在的accountId；剩下的就是不存在于ETOH_USER表中的数据
            accountIdSet.removeAll(existsSet);
        }
        
    }
    
    
}
