/*
 * When the process starts, passes the Application object to the init method of six data
 * singletons, one after another in the order written, before any of them is used.
 */
package com.example.asnapp

import android.app.Application

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.data.LikeTracker
import com.example.asnapp.data.NotificationSettings
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.data.ReadTracker

/**
 * Single place to initialize process-wide singletons that hold application
 * Context.
 */
class AsnApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ApiClient.init(this)
        AppPrefs.init(this)
        LikeTracker.init(this)
        ReadTracker.init(this)
        NotificationSettings.init(this)
        NotificationStore.init(this)
    }
}
