/*
 * Lets a caller follow a UART-backed task from start through connection, errors and commands.
 */
package com.zentalia.bonjour.listener;

public interface ServiceCallback {
	//任务启动
	void onStart();
	//建立连接
	void onConnected(UartClient client);
	//错误回调
	void onError(Exception e,int errorType);
	//通知回调
	void onMessage(String cmd);
}
