package com.mibenix.thinkark.audiohelper.model

data class BaseRequest<T>(var code: Int,
						  var message: String,
						  var data: T) {
	fun isSuccess(): Boolean {
		if (code == 200) {
			return true
		}

		return false
	}
}
