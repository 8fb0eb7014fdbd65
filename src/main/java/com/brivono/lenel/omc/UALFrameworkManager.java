/*
 * Singleton listener for an authentication framework that decides whether door scanning runs.
 * initUal starts the framework only when the device's owner name equals one fixed value and it has
 * not started yet. The framework then reports back through onSuccess, which loads doors, and
 * onError, which stops discovery through DoorScanManager. The owner name comes from the preferred
 * owner setting, with the local device owner's site name as a fallback. Authentication state is
 * read from the framework's current instance, and a missing instance counts as not authenticated.
 */
package com.brivono.lenel.omc;

import kotlin.jvm.internal.Intrinsics;

import app.auth.ual.FrameworkListener;
import app.auth.ual.AuthFramework;

import androidx.appcompat.app.AppCompatActivity;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.brivono.fs.trframework.SiteInfo;
import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.manager.DoorScanManager;

import logging2.OmcLog;

public final class UALFrameworkManager implements FrameworkListener {
    public static final UALFrameworkManager INSTANCE;
    private static AppCompatActivity activity;


    @Override
    public void onSuccess() {
        // The log text says start scan, but the call made here is loadDoors.
        onLog("UALFrameworkManager :: Called Start Scan.");
        DoorScanManager.getInstance().loadDoors();
    }

    @Override
    public void onError(String s) {
        Intrinsics.checkNotNullParameter(s, "message");
        onLog("UALFrameworkManager :: Called Stop Scan");
        OmcLog.debug(s);
        DoorScanManager.getInstance().stopDiscovery();
    }

    @Override
    public void onLog(String s) {
        Intrinsics.checkNotNullParameter(s, "log");
        OmcLog.debug(s);
    }

    /**
     * Both early returns keep repeated calls from initializing the framework a second time.
     */
    public final void initUal() {
        onLog("UALFrameworkManager :: Init UAL Function called.");
        if(!isUalOwner()){
            onLog("Not UAL Owner");
            return;
        }

        if(AuthFramework.INSTANCE.getInstance() != null){
            onLog("UALFrameworkManager :: Already Initialized");
            return;
        }

        AuthFramework.INSTANCE.initialize(ProcessLifecycleOwner.get(), this);
        onLog("UALFrameworkManager :: Framework Initialized");

        // Right after initialization an unauthenticated framework triggers showBiometrics, which
        // may still decline to prompt.
        AuthFramework instance = AuthFramework.INSTANCE.getInstance();
        if(instance != null){
            if(!instance.isAuthenticated()){
                onLog("UALFrameworkManager :: Framework not authenticated.");
                this.showBiometrics();
            }
        }
    }

    /**
     * A null or empty preferred name falls back to the site name, and null at either step becomes
     * "", so the comparison never sees null. Example: preferred "" and site name null give "", so
     * the result is false.
     */
    public final boolean isUalOwner() {
        String name = OmcSettings.getPreferredPermissionOwnerName();

        if(name == null){
            name = "";
        }

        if(name.length() == 0) {
            TRFramework framework = TRFramework.getInstance();
            if (framework != null) {
                SiteInfo curSite = framework.getLocalDeviceOwner();
                if (curSite != null) {
                    name = curSite.getName();
                    if(name == null){
                        name = "";
                    }
                }
            }
        }
        boolean isUal = Intrinsics.areEqual(name, "United Airlines");

        onLog("UALFrameworkManager :: isUALOwner :: " + isUal);

        return isUal;
    }

    public final boolean isAuthenticated(){
        AuthFramework instance = AuthFramework.INSTANCE.getInstance();
        if(instance != null){
            return instance.isAuthenticated();
        }
        return false;
    }

    public final void stopFrameworkSession(){
        AuthFramework instance = AuthFramework.INSTANCE.getInstance();
        if(instance != null){
            instance.reset();
        }
    }

    public final void setAppActivity(AppCompatActivity activity){
        Intrinsics.checkNotNullParameter(activity, "act");
        this.activity = activity;
        AuthFramework.INSTANCE.setActivity(activity);
        onLog("UALFrameworkManager :: Setting AppCompatActivity");
    }

    public final void showBiometrics(){
        onLog("UALFrameworkManager :: Called ShowBiometrics Function");
        // authenticate runs only if an instance exists, it is not authenticated, and
        // consumeAppFromBackground returns true. That consume call is made only after the first
        // two checks pass.
        if(AuthFramework.INSTANCE.getInstance() != null && !this.isAuthenticated()) {
            boolean appFromBackground = AuthFramework.INSTANCE.consumeAppFromBackground();
            if (appFromBackground) {
                AuthFramework instance = AuthFramework.INSTANCE.getInstance();
                if (instance != null) {
                    instance.authenticate();
                }
            }
        }
    }

    public final void lockFramework() {
        // Doors are reloaded and scanned only while authenticated. Otherwise nothing happens.
        if(this.isAuthenticated()){
            DoorScanManager.getInstance().loadDoorsAndScan();
        }
    }

    /**
     * The private constructor leaves the static INSTANCE as the only instance.
     */
    private UALFrameworkManager() {
    }

    static {
        INSTANCE = new UALFrameworkManager();
    }
}
