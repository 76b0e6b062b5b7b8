/*
 * Worker callback that does one synchronous GET for the URL in its first argument and returns the
 * client's reply.
 */
package com.chinamobile.ots.saga.updateres;

import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.evrerel.monitorlibrary.util.handler.OnHandlerWorking;

/**
 * 在工作线程中请求云端资源，objs[0]为请求地址，返回应答内容（失败为""）
 */
public class CloudInfoWorker implements OnHandlerWorking {

	private ResourceUpdateManager manager;

	public CloudInfoWorker(ResourceUpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public Object handlerWorking(Object[] objs) {
		// A missing, empty or null first argument returns "" with no request. A first element that
		// is not a String fails the cast with ClassCastException.
		if (objs == null || objs.length == 0 || objs[0] == null) {
			return "";
		}
		return OTSHttpClientManager.getSyncHttpClient().get((String) objs[0]);
	}
}
