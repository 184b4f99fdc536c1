/*
 * Fills the static ApiConfig fields at startup: a fixed base URL and version, the app id from a
 * string resource, and a session id only when none is set yet.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.config.ApiConfig;
import com.iflytek.uvoice.UVoiceApplication;
import com.uvoice.ckvideoshow.R;

/**
 * Initializes {@link com.iflytek.domain.config.ApiConfig} values
 * from application resources and runtime data.
 */
public class AppConfigInitializer {

    public static void initConfig(Context context) {
        ApiConfig.baseUrl = "https://m.voiceapp.example/api-mobile/";

        ApiConfig.appId = UVoiceApplication.getInstance().getString(R.string.app_id);
        ApiConfig.version = "1.0";

        // An existing session id is kept; otherwise it comes from stored session data, or from a
        // default session when parsing yields null.
        if (StringUtils.isEmpty(ApiConfig.sessionId)) {
            SessionInfo info = SessionInfo.fromData(SessionStore.load(context));
            ApiConfig.sessionId = (info == null ? SessionInfo.createDefault() : info).id;
        }
    }
}
