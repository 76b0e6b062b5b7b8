/*
 * Maps a logged-in user to a role code: teacher "1", else student "2", else "3".
 */
package net.quatenex.szxy.android.resourse;

import net.quatenex.szxy.android.entity.user.LoginedUser;

public class HejyResource {
    public static String getRole(LoginedUser loginedUser) {
        return loginedUser.isTeacher() ? "1" : loginedUser.isStudent() ? "2" : "3";
    }
}
