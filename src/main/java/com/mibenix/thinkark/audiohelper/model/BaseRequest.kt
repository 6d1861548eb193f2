/*
 * Wraps a response's code, message and payload; only code 200 counts as success.
 */
package com.mibenix.thinkark.audiohelper.model

data class BaseRequest<T>(var code: Int,
						  var message: String,
						  var data: T) {
	val isSuccess: Boolean get() {
		if (code == 200) {
			return true
		}

		return false
	}
}
