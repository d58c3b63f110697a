/*
 * Exposes one shared cached thread pool that reuses idle threads and creates new ones as needed.
 */
package com.taldatec.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager
{
	/**
	 * 网络请求线程池
	 */
	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
}
