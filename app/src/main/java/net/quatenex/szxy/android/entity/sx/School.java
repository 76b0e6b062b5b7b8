/*
 * Serializable school record with public constants for ids, type codes and a message. It carries
 * many settings as int flags, and its reflective toString prints every instance field.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class School implements Serializable {

	/**
	 * A fixed Chinese message meaning the school does not exist, exposed for callers to show.
	 */
	public static final String MESSAGE_SUPPORT_NO_EXIST_SCHOOL = "该学校不存在";

	private static final long serialVersionUID = 7197951014194727636L;

	/**
	 * Public length constants for callers; setId stores any string without checking it against
	 * them.
	 */
	public static final int ID_LENGTH = 6;

	public static final int ESCHOOL_ID_LENGTH = 9;

	/** 学校后缀最大数 */
	public static final int MAX_SCHOOL_POSTFIX = 9999;

	/**
	 * 普通学校
	 */
	public static final int TYPE_NORMAL = 0;

	/**
	 * IO学校
	 */
	public static final int TYPE_EIS = 1;

	/**
	 * 学校主ID
	 */
	private String id;
	/**
	 * 学校所属区域ID
	 */
	private String regionId;
	/**
	 * 学校简称
	 */
	private String shortName;

	/**
	 * 学校名称
	 */
	private String name;

	/**
	 * 服务器ID
	 */
	private int serverId;

	/**
	 * 是否允许老师短信
	 */
	private int allowTeacherSms;
	/**
	 * 是否允许课表短信
	 */
	private int allowScheduleSms;
	/**
	 * 是否允许消息提示
	 */
	private int allowMessagePrompt;
	/**
	 * 是否允许食谱短信
	 */
	private int recipeSmsAllowed;
	/**
	 * 是否支持虚拟考勤
	 */
	private int allowVirtualStakeout;
	/**
	 * 是否支持校园卡
	 */
	private int allowUnicard;

	/**
	 * 是否自动发送
	 */
	private int isAutoSend;

	/**
	 * 是否开通平安校车
	 */
	private int isPeaceBus;

	/**
	 * 学校的类型， 0普通， 1, IO学校
	 */
	private int type;
	/**
	 * 与类型对应，是否正常发送短信
	 */
	private int ioSchoolRefer = 1;

	/**
	 * 所属代理商ID
	 */
	private String agentId;
	/**
	 * 审核所需的文件名称
	 */
	private String fileName;

	/**
	 * 学校状态
	 */
	private int state;

	/**
	 * 合作申请的数据id
	 */
	private String coopAduitId;

	/**
	 * 是否待审核
	 */
	private int isAudit;

	/**
	 * 审核备注
	 */
	private String auditComment;

	/**
	 * 学校管理模块操作
	 */
	private String moduleOperationString;

	/**
	 * 学校代码
	 */
	private String ecCode;

	/**
	 * EC代理商ID
	 */
	private String ecAgentId;

	/**
	 * 是否是四川版
	 */

	private boolean isSichuanEdition;

	/**
	 * 刷卡模式
	 */
	private int swipeCardMode;

	/**
	 * 离校刷卡报警状态
	 */
	private boolean studentLeaveSchoolAlarm;

	/** 学生人数 */
	private int studentCount;
	/** 是否支持老师考勤 */
	private int teacherStakeout;
	/** 是否支持校车考勤 */
	private int schoolcarStakeout;
	/** EC状态 **/
	private int ecState;
	/** 创建时间 **/
	private Date creationTime;
	/** 结束时间 **/
	private Date endTime;
	/**
	 * Five numbered file-name slots sit beside the fileNames and fileOrderNums arrays; nothing
	 * here keeps the two forms in step.
	 */
	private String fileName1;
	private String fileName2;
	private String fileName3;
	private String fileName4;
	private String fileName5;
	private String fileOrderNum;
	/** 文件名称列表 **/
	private String[] fileNames;
	/** 文件标识名称列表 **/
	private String[] fileOrderNums;
	/**
	 * Plain int fields that default to 0 until assigned.
	 */
	private int spMobile;
	private int spTelcom;
	private int spUnicom;

	public String getId() {
		return this.id;
	}

	/**
	 * Stores the id as given, with no length or format check.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reflection picks up every non-static, non-transient field, private ones included. Adding a
	 * field therefore adds it to the output with no change here. SHORT_PREFIX_STYLE prints the
	 * simple class name, then name=value pairs in brackets, for example School[id=...,name=...].
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
