package com.chinamobile.ots.videotest;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
