/*
 * Serializable holder of one mutable string, readable and writable only within this package.
 */
package com.sytenia.DropShadowPhotoEditor.exit;

import java.io.Serializable;

class ExitValue implements Serializable {
	private String value;

	String getValue() {
		return value;
	}

	void setValue(String value) {
		this.value = value;
	}
}
