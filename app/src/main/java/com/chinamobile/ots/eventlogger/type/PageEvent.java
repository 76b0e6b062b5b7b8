package com.chinamobile.ots.eventlogger.type;

import com.chinamobile.ots.type.EventType;

/**
 * 页面事件：PAGE_EVENT_TYPE 的取值（与 {@link EventType} 相同）
 */
public class PageEvent {

	public interface Values {
		/**
		 * APP结束
		 */
		String VALUE_APP_END = EventType.APP_END;
		/**
		 * 页面恢复(显示)
		 */
		String VALUE_PAGE_RESUME = EventType.PAGE_RESUME;
		/**
		 * 页面暂停(停留)
		 */
		String VALUE_PAGE_PAUSE = EventType.PAGE_PAUSE;
	}
}
