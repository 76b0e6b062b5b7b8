/*
 * Wraps only a list of Msg items, exposed through one getter.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.util.List;

/**
 * 热门消息列表
 */
public class MsgList {
	private List<Msg> msgs;

	public List<Msg> getMsgs() {
		return msgs;
	}
}
