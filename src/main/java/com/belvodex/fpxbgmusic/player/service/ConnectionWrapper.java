/*
 * Wraps a caller's ServiceConnection so that, on connect, the bound playback service is stored in
 * StreamingServiceManager.currentService before the caller is told;
 * StreamingServiceManager.bindService creates one wrapper per binding context.
 */
package com.belvodex.fpxbgmusic.player.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 连接服务实现类
 */
class ConnectionWrapper implements ServiceConnection
{
    /**
     * 连接回调引用
     */
    ServiceConnection delegate;

    /**
     * 构造函数
     * @param delegate 连接回调引用
     */
    ConnectionWrapper(ServiceConnection delegate)
    {
        this.delegate = delegate;
    }

    /**
     * {@link ServiceConnection#onServiceConnected} 连接服务成功回调
     */
    public void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        // The binder must be a ServiceBinder, or this cast throws; setting the field first lets
        // the delegate read currentService in its own callback.
        StreamingServiceManager.currentService = ((ServiceBinder) binder).getService();

        if (delegate != null)
        {
            delegate.onServiceConnected(componentName, binder);
        }

    }

    /**
     * {@link ServiceConnection#onServiceDisconnected} 服务连接断开回调
     */
    public void onServiceDisconnected(ComponentName componentName)
    {
        // currentService keeps its old value after a disconnect.
        if (this.delegate != null)
        {
            this.delegate.onServiceDisconnected(componentName);
        }
    }
}
