package com.chinamobile.ots.videotest.data;

import java.util.Stack;

/**
 * 视频播放进度采样栈
 */
public class BufferStack {

	private Stack<Integer> stack = new Stack<Integer>();

	public synchronized void clear() {
		stack.clear();
	}
}
