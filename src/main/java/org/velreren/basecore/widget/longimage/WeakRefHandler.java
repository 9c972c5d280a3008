/*
 * A Handler that holds its target only weakly. Once the target has been garbage-collected,
 * incoming messages are dropped instead of reaching onMessage.
 */
package org.velreren.basecore.widget.longimage;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakRefHandler<T> extends Handler{
	private WeakReference<T> reference;
	public WeakRefHandler(T object){
		reference = new WeakReference<T>(object);
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		T object = reference.get();
		if(object != null){
			onMessage(object,msg);
		}
	}
	
	public abstract void onMessage(T object,Message msg);
}
