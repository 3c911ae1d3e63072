/*
 * Mutable holder for one tag-length-value item: tag length, one or two tag characters, declared
 * length and value text. The setters assign without checks, and this class has no getters.
 */
package com.zaldalia.p27.lib.model;

public class TlvEntry {

	private int tagLength;
	private char tag;
	private char secondTag;
	private int length;
	private String value;

	public void setTagLength(int tagLength) {
		this.tagLength = tagLength;
	}

	public void setTag(char tag) {
		this.tag = tag;
	}

	public void setSecondTag(char secondTag) {
		this.secondTag = secondTag;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
