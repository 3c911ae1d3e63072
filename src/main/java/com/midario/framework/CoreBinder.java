/*
 * Binder that gives bound clients the CoreService it was created with.
 */
package com.midario.framework;

import android.os.Binder;

public class CoreBinder extends Binder{
	
	final CoreService service;
	
	public CoreBinder(CoreService service){
		this.service = service ;
	}
	

}
