/*
 * Single process-wide holder of the HttpEngine and Initializer that HttpRequest calls through.
 * getInstance creates it lazily under a class lock. initialize must run before requests are
 * enqueued, executed or cancelled, since each of those checks isInitialized first.
 */
package com.velreren.net.adapter;

import android.content.Context;

public class NetManager {
	
	private Initializer initializer = null;
	HttpEngine engine = null;
	
	private boolean initialized = false;
	
	public static NetManager getInstance(){
		if(NetManager.instance == null) {
			synchronized(NetManager.class){
				if(NetManager.instance == null) {
					NetManager.instance = new NetManager();
				}
			}
		}
		return NetManager.instance;
	}
	
	private static NetManager instance = null;
	
	public NetManager setEngine(HttpEngine engine) {
		this.engine = engine;
		return this;
	}
	
	public NetManager setInitializer(Initializer initializer) {
		this.initializer = initializer;
		return this;
	}
	
	public boolean isInitialized() {
		return initialized;
	}

	public void initialize(Context context) {
		// The flag is set before the initializer runs, and nothing shown here resets it.
		this.initialized = true;
		if(this.initializer != null) {
			this.initializer.init(context);			
		}
	}
	
}
