/*
 * Callback interface with one method for a typed result and one for a KeystoneException failure.
 */
package com.obteria.keystoneapi.models;

import com.obteria.keystoneapi.KeystoneException;

public interface KeystoneCallback<T> {

	void Success(T result);
	void Error(KeystoneException exception);
}
