/*
 * Stack of integer samples with every method locked on the instance; pop on an empty stack throws
 * EmptyStackException.
 */
package com.chinamobile.ots.videotest.data;

import java.util.Stack;

/**
 * 视频播放进度采样栈
 */
public class BufferStack {

	private Stack<Integer> stack = new Stack<Integer>();

	public synchronized void push(int count) {
		stack.push(count);
	}

	public synchronized int pop() {
		return stack.pop();
	}

	public synchronized boolean isEmpty() {
		return stack.isEmpty();
	}

	public synchronized void clear() {
		stack.clear();
	}
}
