// Stand-in for Fabric's InitializationCallback (Fabric is not served by any registry here).
package io.fabric.sdk.android;

public interface InitializationCallback<T> {
	void success(T result);

	void failure(Exception exception);
}
