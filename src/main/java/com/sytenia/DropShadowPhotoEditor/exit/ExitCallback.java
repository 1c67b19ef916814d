/*
 * Declares two no-argument, no-result callbacks, onExit and onCancel, for implementers.
 */
package com.sytenia.DropShadowPhotoEditor.exit;

public interface ExitCallback {
	void onExit();
	void onCancel();
}
