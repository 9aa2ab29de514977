/*
 * Starts, stops, binds and unbinds the playback service through static state. Each bindService
 * call wraps the caller's connection in a ConnectionWrapper stored under the calling context, and
 * unbindService looks it up by that same context; the wrapper also fills currentService when the
 * binding connects.
 */
package com.belvodex.fpxbgmusic.player.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.belvodex.fpxbgmusic.util.Logger;

import java.util.HashMap;

/**
 * 流量服务管理
 */
public class StreamingServiceManager
{

    /**
     * Starts null and is set by ConnectionWrapper when a binding connects.
     */
    public static StreamingMediaPlaybackService currentService = null;
    /**
     * 启动和停止服务所用的Intent
     */
    private static Intent intentStreamingMediaPlaybackService;
    /**
     * ActivityContext与其connection映射(key,value)
     */
    private static HashMap connections = new HashMap();

    /**
     * 启动流量服务
     * @param context ActivityContext
     */
    public static void startService(Context context)
    {
        // A fresh intent is made on each start; stopService reuses the last one.
        intentStreamingMediaPlaybackService = new Intent(context,
                StreamingMediaPlaybackService.class);
        context.startService(intentStreamingMediaPlaybackService);
    }

    /**
     * 停止流量服务
     * @param context ActivityContext
     */
    public static void stopService(Context context)
    {
        // Lets stopService work even when startService was never called in this process.
        if (intentStreamingMediaPlaybackService == null)
        {
            intentStreamingMediaPlaybackService = new Intent(context,
                    StreamingMediaPlaybackService.class);
        }
        context.stopService(intentStreamingMediaPlaybackService);
    }

    /**
     * 绑定流量服务
     * @param context ActivityContext
     * @param serviceConnection 连接回调
     * @return 是否绑定成功
     */
    public static boolean bindService(Context context, ServiceConnection serviceConnection)
    {
        Logger.logError("BBB", "bind to " + context.toString());
        ConnectionWrapper connectionWrapper = new ConnectionWrapper(serviceConnection);
        // Raw map keyed by the context object; binding twice with one context keeps only the
        // newest wrapper in the map.
        connections.put(context, connectionWrapper);

        // Bound through the application context, so the binding lasts until unbindService is
        // called with the same context.
        return context.getApplicationContext().bindService(
                new Intent().setClass(context, StreamingMediaPlaybackService.class),
                connectionWrapper, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解除绑定流量服务
     * @param context ActivityContext
     */
    public static void unbindService(Context context)
    {
        // remove returns null for a context that was never bound or is already unbound, so a
        // repeat call does nothing.
        ConnectionWrapper connectionWrapper = (ConnectionWrapper) connections.remove(context);
        Logger.logError("BBB", "UNBIND");
        if (connectionWrapper != null)
        {
            Logger.logError("BBB", "UNBINDRETRN");
            context.getApplicationContext().unbindService(connectionWrapper);
        }
    }

}
