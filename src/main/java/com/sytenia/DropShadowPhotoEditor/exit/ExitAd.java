/*
 * Serializable record for one exit-screen ad: title, description, store link, an order number and
 * a local image path. ExitActivity1 fills it from the parsed file or the bundled arrays and reads
 * title, link and image path to draw and open each tile.
 */
package com.sytenia.DropShadowPhotoEditor.exit;

import java.io.Serializable;

public class ExitAd implements Serializable {

	private String title;
	private String description;
	private String url;
	private int order;
	private String imagePath;

	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @param imagePath the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Copies from the argument, not from this instance, into a new object; the string fields are
	 * shared rather than duplicated.
	 */
	public ExitAd copy(ExitAd ad) {
		ExitAd copiedAd = new ExitAd();
		copiedAd.setTitle(ad.title);
		copiedAd.setDescription(ad.description);
		copiedAd.setUrl(ad.url);
		copiedAd.setImagePath(ad.imagePath);
		copiedAd.setOrder(ad.order);

		return copiedAd;
	}
}
