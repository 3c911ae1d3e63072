/*
 * Pair of strings for one banner, a cover image URL and a content URL, kept in public fields that
 * the getters and setters also expose.
 */
package com.midario.zztong.hp.model;

public class Banner {

	public Banner() {}
	
	public Banner(String contentUrl, String coverUrl) {
		this.contentUrl = contentUrl;
		this.coverUrl = coverUrl;
	}
	
	public String contentUrl;
	public String coverUrl;
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	@Override
	public String toString() {
		return "Banner [contentUrl=" + contentUrl + ", coverUrl=" + coverUrl + "]";
	}
}
