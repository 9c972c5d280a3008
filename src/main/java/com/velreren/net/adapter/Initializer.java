/*
 * Setup hook that NetManager.initialize invokes with the Context it receives.
 */
package com.velreren.net.adapter;

import android.content.Context;

/**
 * 初始化
 */
public interface Initializer {
	public void init(Context context);	
}
