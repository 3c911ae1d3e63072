/*
 * Serializable holder for three independent strings with getters and setters; no field is checked
 * or defaulted, so each starts as null.
 */
package com.midario.zztong.hp.model;

import java.io.Serializable;

public class StringTriple implements Serializable {
	
	private String first;
	private String second;
	private String third;

	
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public String getThird() {
		return third;
	}
	public void setThird(String third) {
		this.third = third;
	}	

}
