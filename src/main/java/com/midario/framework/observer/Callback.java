/*
 * Single-method listener interface that a registry calls with onChanged when it notifies.
 */
package com.midario.framework.observer;

/**
 * 观察者接口,收到通知时调用
 */
public interface Callback {
	public void onChanged();
}
