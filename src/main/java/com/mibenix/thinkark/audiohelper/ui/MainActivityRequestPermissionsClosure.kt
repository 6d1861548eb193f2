package com.mibenix.thinkark.audiohelper.ui

import android.util.Log
import com.tbruyelle.rxpermissions.Permission
import rx.functions.Action1

internal object MainActivityRequestPermissionsClosure : Action1<Permission> {
    override fun call(permission: Permission) {
        if (permission.granted) {
            // `permission.name` is granted !
            Log.e("123",permission.name)
        } else if (permission.shouldShowRequestPermissionRationale) {
            // Denied permission without ask never again

            Log.d("123",permission.name)
        } else {
            // Denied permission with ask never again
            // Need to go to the settings
            Log.e("123",permission.name)
        }
    }
}
