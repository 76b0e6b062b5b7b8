/*
 * Represents a contact user that can be stored as a row in an etoh_user table and rebuilt from
 * one. Extra attributes are held twice, as a list of DetailDto pairs and as one encoded string.
 * The constructor and setExtInfo keep the two forms in step by calling fillExtInfo or
 * parseExtInfo. toContentValues writes nine fields under the column constants, the same set that
 * getColumnNames returns. Equality and hashing depend on userId alone.
 */
package net.quatenex.szxy.android.entity.user;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import net.quatenex.szxy.android.entity.dto.DetailDto;

import org.apache.commons.lang.StringUtils;

public class EtohUser implements Serializable {

    private static final long serialVersionUID = -2243675680449535006L;

    private String accountId; // appCenter账户编号

    private String userId; // appCenter用户编号

    private String username;

    private boolean isClientUser = false;
    private String name;// 姓名

    private int ownerType; // 所有者类型

    /**
     * Encoded form of extInfoList, for example a&&1||b&&2; this string, not the list, is what
     * toContentValues writes.
     */
    private String extInfo; // 扩展信息

    private String sex; // 性别

    private String password;

    private String phone;

    private String inventCode;// 邀请码

    private String subject;

    private String oneToOneInventText;

    private String moreInventText;

    private boolean isFriend;

    private Date updateTime;

    private boolean isInvited;

    private ArrayList<DetailDto> extInfoList; // 扩展信息列表

    private String headIconUrl;

    public EtohUser() {

    }

    /**
     * extInfoList must be assigned before fillExtInfo runs, since that call derives extInfo from
     * it.
     */
    public EtohUser(String accountId, String userId, String username, String name, int ownerType,
            ArrayList<DetailDto> extInfoList, boolean isFriend) {
        this.accountId = accountId;
        this.userId = userId;
        this.username = username;
        this.name = name;
        this.ownerType = ownerType;
        this.extInfoList = extInfoList;
        fillExtInfo();
        this.isFriend = isFriend;
    }

    // 拼接为 name&&value||name&&value 格式
    private void fillExtInfo() {
        if (extInfoList != null && !extInfoList.isEmpty()) {
            StringBuilder strBuilder = new StringBuilder();
            for (DetailDto d : extInfoList) {
                strBuilder.append(d.getName());
                strBuilder.append("&&");
                strBuilder.append(d.getValue());
                strBuilder.append("||");
            }
            strBuilder.deleteCharAt(strBuilder.length() - 1);
            strBuilder.deleteCharAt(strBuilder.length() - 1);

            extInfo = strBuilder.toString();
        }
        else {
            extInfo = "";
        }
    }

    /**
     * Always replaces the list, leaving it empty for a null or empty string. Commons-lang split
     * treats each separator character on its own and drops empty pieces, so a&&1||b&&2 yields a&&1
     * and b&&2, then a and 1. A piece such as a&& yields only a and gets an empty value, and
     * pieces after the second are dropped. The round trip with fillExtInfo therefore holds only
     * when names and values contain no | or & characters.
     */
    private void parseExtInfo() {
        extInfoList = new ArrayList<DetailDto>();
        if (StringUtils.isEmpty(extInfo)) {
            return;
        }
        String[] extInfoArr = StringUtils.split(extInfo, "||");
        for (String string : extInfoArr) {
            String[] subExtInfo = StringUtils.split(string, "&&");
            extInfoList.add(new DetailDto(subExtInfo[0], subExtInfo.length > 1 ? subExtInfo[1] : ""));
        }
    }

    /**
     * isFriend is stored as 1 or 0. A null updateTime is replaced by the current time before
     * formatting, and that time is not saved back to the field. Phone, sex, password, subject and
     * the invite fields are not written.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ACCOUNT_ID, accountId);
        contentValues.put(USER_ID, userId);
        contentValues.put(USERNAME, username);
        contentValues.put(NAME, name);
        contentValues.put(OWNER_TYPE, ownerType);
        contentValues.put(EXT_INFO, extInfo);
        contentValues.put(IS_FRIEND, isFriend ? 1 : 0);
        contentValues.put(UPDATE_TIME, DateUtils.date2StringBySecond(updateTime == null ? new Date() : updateTime));
        contentValues.put(HEAD_ICON_URL, headIconUrl);
        return contentValues;
    }

    /**
     * Lists the same nine columns that toContentValues writes; change both together.
     */
    public static String[] getColumnNames() {
        return new String[] {ACCOUNT_ID, USER_ID, USERNAME, NAME, OWNER_TYPE, EXT_INFO, IS_FRIEND,
                UPDATE_TIME, HEAD_ICON_URL};
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public static final String TABLE_NAME = "etoh_user";

    // username
    public static final String USERNAME = "username";

    // 用户编号
    public static final String USER_ID = "user_id";

    // appCenter账号ID
    public static final String ACCOUNT_ID = "account_id";

    // name
    public static final String NAME = "name";

    // owner_type
    public static final String OWNER_TYPE = "owner_type";

    // ext_info
    public static final String EXT_INFO = "ext_info";
    public static final String IS_FRIEND = "is_friend";

    // update_time
    public static final String UPDATE_TIME = "update_time";
    public static final String HEAD_ICON_URL = "head_icon_url";

    /**
     * Reparses the string so extInfoList matches it; assigning the field without this call would
     * leave the list stale.
     */
    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        parseExtInfo();
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Uses only userId, matching equals; a null userId hashes to 31, from 31 * 1 + 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    /**
     * Two users are equal when their userIds are equal or both null, whatever their other fields
     * hold. Instances of a subclass never equal an EtohUser, because the classes are compared
     * exactly.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EtohUser other = (EtohUser) obj;
        if (userId == null) {
            if (other.userId != null) {
                return false;
            }
        }
        else if (!userId.equals(other.userId)) {
            return false;
        }
        return true;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public void setInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getInventCode() {
        return inventCode;
    }

    public void setInventCode(String inventCode) {
        this.inventCode = inventCode;
    }

    public String getOneToOneInventText() {
        return oneToOneInventText;
    }

    public void setOneToOneInventText(String oneToOneInventText) {
        this.oneToOneInventText = oneToOneInventText;
    }

    public String getMoreInventText() {
        return moreInventText;
    }

    public void setMoreInventText(String moreInventText) {
        this.moreInventText = moreInventText;
    }
}
