/*
 * Static access to the player service held by the UVoiceApplication singleton.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.UVoiceApplication;

/**
 * 取播放服务
 */
public final class MusicServiceHelper {

	/**
	 * 绑定完成前返回 null
	 */
	public static PlayerService getPlayerService() {
		return UVoiceApplication.getInstance().getPlayerService();
	}
}
