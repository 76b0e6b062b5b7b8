/*
 * Returns the cached token for a user, or an empty string when a cached end time shows it is empty
 * or within a minute of expiring.
 */
package net.quatenex.szxy.android.helper;

import android.content.Context;

import java.util.Date;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.MemoryCacheUtils;

import org.apache.commons.lang.StringUtils;

public abstract class TokenHelper {

    public static String getToken(Context context, LoginedUser loginedUser) {
        String token = (String) MemoryCacheUtils.get2("token" + loginedUser.getUserId());
        // Without a cached end time, the cached token is returned as it is, which may be null.
        // With one, the check is shifted a minute early: for an end time of 600000 ms and a
        // current time of 550000 ms, 610000 > 600000 gives "".
        if (MemoryCacheUtils.get2("token_end_Time" + loginedUser.getUserId()) != null) {
            long tokenEndTime = (Long) MemoryCacheUtils.get2("token_end_Time" + loginedUser.getUserId());
            Date nowDate = DateUtils2.addMinutes(new Date(), 1);
            if (StringUtils.isEmpty(token) || nowDate.getTime() > tokenEndTime) {
                token = "";
            }
        }
        return token;

    }
}
