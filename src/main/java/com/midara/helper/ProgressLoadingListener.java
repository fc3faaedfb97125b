/*
 * Declares callbacks for progress messages during a load and for its success.
 */
package com.midara.helper;

public interface ProgressLoadingListener {
	public void onSuccess();
	public void onProgress(String message);
}
