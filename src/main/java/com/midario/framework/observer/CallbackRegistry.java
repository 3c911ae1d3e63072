/*
 * Keeps one shared, lazily created list of Callback listeners and calls each listener's onChanged
 * when notifyListeners runs. A listener already present is not added twice, and removing one that
 * is absent does nothing.
 */
package com.midario.framework.observer;

import java.util.ArrayList;

public class CallbackRegistry {
	/**
	 * Registration order here is the order in which notifyListeners calls listeners; contains uses
	 * equals to detect duplicates.
	 */
	private ArrayList<Callback> listeners = new ArrayList<Callback>();
	private static CallbackRegistry instance;

	/**
	 * 获取当前实例
	 * @return CallbackRegistry
     */
	public static CallbackRegistry getInstance() {
		if (instance == null) {
			instance = new CallbackRegistry();
		}
		return instance;
	}

	/**
	 * 添加观察者
	 * @param listener The listener
     */
	public void addListener(Callback listener) {
		if (listeners != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 通知所有观察者
     */
	public void notifyListeners() {
		for (Callback listener : listeners) {
			listener.onChanged();
		}
	}

	/**
	 * 移除观察者
	 * @param listener The listener
     */
	public void removeListener(Callback listener) {
		if (listeners != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
}
