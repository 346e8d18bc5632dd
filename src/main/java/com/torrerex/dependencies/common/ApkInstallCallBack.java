package com.torrerex.dependencies.common;

/**
 * Receives the outcome of one APK install: either success, or the exception that stopped it.
 */
public interface ApkInstallCallBack {

    /**
     * 安装成功
     */
    void onCallInstallSuccess();

    /**
     * 安装失败
     *
     * @param e 失败原因
     */
    void onCallInstallException(Exception e);

}
