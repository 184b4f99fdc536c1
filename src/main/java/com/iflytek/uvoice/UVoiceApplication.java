/*
 * Sets up process-wide state for the app and exposes it through a static instance. onCreate does
 * its setup only when the process name equals the package name: app config, the speaker cache, the
 * image loader, the app initializer, the player service and the domain layer. The player service
 * is started and then bound. Its reference arrives later through PlayerServiceConnection, and
 * getPlayerService returns null until then. A lazily created SharedHelper and an AppCache holding
 * upgrade info are shared the same way, and releaseResources drops the helper and clears several
 * caches.
 */
package com.iflytek.uvoice;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.base.utils.ServiceUtil;
import com.iflytek.base.utils.init.AppInitializer;
import com.iflytek.commonbizhelper.LyricHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.manager.CacheManager;
import com.iflytek.domain.manager.DomainInitializer;
import com.iflytek.domain.session.UserSession;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.AppConfigInitializer;
import com.iflytek.uvoice.helper.SharedHelper;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

public class UVoiceApplication extends Application
{
    /**
     * @static UVoiceApplication instance
     * @desc 单一实例（单例模式）
     */
    private static UVoiceApplication instance = null;

    private SharedHelper sharedHelper;

    private PlayerService playerService;
    private PlayerServiceConnection serviceConnection;
    /**
     * True only when bindService accepted the request; it guards against binding twice and against
     * unbinding when nothing is bound.
     */
    private boolean serviceBound = false;

    /**
     * @constructor
     * @desc 构造
     */
    public UVoiceApplication()
    {
        // Android builds the Application before calling onCreate, so the static instance is
        // available from the start of the process.
        instance = this;
    }

    public class PlayerServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast throws ClassCastException if the bound service hands back any binder other
            // than PlayerService.PlayerBinder.
            PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) service;
            playerService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clearing the reference here makes the next getPlayerService call unbind and rebind.
            playerService = null;
        }
    }

    /**
     * @static getInstance
     * @desc 使用单一实例（单例模式）
     */
    public static synchronized UVoiceApplication getInstance()
    {
        if (instance == null)
        {
            instance = new UVoiceApplication();
        }
        return instance;
    }

    /**
     * @method initDomain
     * @desc 初始化UserSession
     */
    private void initDomain()
    {
        UserSession.getInstance().init(this);
    }

    private void bindPlayerService()
    {
        if (!serviceBound)
        {
            serviceConnection = new PlayerServiceConnection();
            Intent intent = new Intent(this, PlayerService.class);
            // Starting the service before binding keeps it running after an unbind, because a
            // started service stays alive until it is stopped.
            startService(intent);
            // bindService only queues the connection, so playerService is usually still null right
            // after this returns.
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.e("", "UVoiceApplication onCreate");

        // 只在主进程中初始化
        if (isMainProcess())
        {
            // None of this setup runs in any other process of this app, including the player
            // service binding and the domain setup.
            AppConfigInitializer.initConfig(this);

            SpeakerCache.init(this);
            ImageLoader.init(this);

            AppInitializer.getInstance().init(this);
            bindPlayerService();

            initDomain();
            DomainInitializer.getInstance().init(this, false);
        }
    }

    private boolean isMainProcess()
    {
        String processName = ServiceUtil.getProcessName(this);
        // A null or empty process name counts as not the main process, so no initialization
        // happens in that case.
        return TextUtils.isEmpty(processName) ? false : getPackageName().equals(processName);
    }

    public void unbindPlayerService()
    {
        if (serviceBound)
        {
            if (serviceConnection != null)
            {
                unbindService(serviceConnection);
                // Both fields are reset so that bindPlayerService creates a fresh connection next
                // time.
                serviceBound = false;
                serviceConnection = null;
            }
        }
    }

    public PlayerService getPlayerService()
    {
        if (playerService == null)
        {
            // Example: a call made just after onCreate, before onServiceConnected has fired, gets
            // null here, and the current binding is replaced by a new one; callers must handle
            // null and ask again later.
            unbindPlayerService();
            bindPlayerService();
            return null;
        }
        return playerService;
    }

    /**
     * @method getSharedHelper
     * @desc 获取SharedHelper，首次调用时创建
     */
    public SharedHelper getSharedHelper()
    {
        if (sharedHelper == null)
        {
            sharedHelper = new SharedHelper();
        }
        return sharedHelper;
    }

    /**
     * App-wide state kept for the app's lifetime.
     */
    public static class AppCache
    {
        /**
         * Only a holder; it stays null until some caller assigns it.
         */
        public App_upgradeResult updateInfo;
    }

    /**
     * Created with the application and kept for its whole life; getAppCache hands out this same
     * object each time.
     */
    private final AppCache appCache = new AppCache();

    public AppCache getAppCache()
    {
        return appCache;
    }

    public void releaseResources()
    {
        // Nulling the helper makes the next getSharedHelper call build a new one.
        sharedHelper = null;
        CacheManager.getInstance().clear();
        LyricHelper.clearCache();
        CreateWorkActivity.clearCache();
    }
}
