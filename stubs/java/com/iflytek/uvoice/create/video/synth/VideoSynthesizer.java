/*
 * Stand-in for the on-device video renderer (com.iflytek.uvoice.create.video.synth.VideoSynthesizer).
 * Encoding a video needs a renderer this machine lacks. This stand-in takes the config, reports progress
 * on the main thread and finishes with an output file it writes under getSynthDir(): a text file named
 * *.mp4 that lists the template and the edited materials; it is not a playable video.
 */
package com.iflytek.uvoice.create.video.synth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VideoSynthesizer {
	public VideotmpConfig config;

	private final Context context;
	private final VideoTemplate template;
	private final VideoSynthesizerListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long videoDurationMs;
	private int progress;
	private boolean watermark;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// Progress here is timed, not measured: it rises by 10 every 100 ms, so the output is
			// written and reported about one second after startSynth, however long the template or
			// its materials.
			progress += 10;
			if (progress < 100) {
				listener.onSynthProgress(progress);
				handler.postDelayed(this, 100);
				return;
			}
			listener.onSynthProgress(100);
			try {
				listener.onSynthFinished(writeOutput());
			} catch (IOException e) {
				listener.onSynthFailed();
			}
		}
	};

	public VideoSynthesizer(Context ctx, VideoTemplate template, VideoSynthesizerListener l) {
		this.context = ctx;
		this.template = template;
		this.listener = l;
	}

	public void setConfig(VideotmpConfig config) {
		this.config = config;
	}

	/** 模板视频时长，播放模式 3/4/5/7 用 */
	public void setPlaybackMode(long templateVideoDurationMs) {
		this.videoDurationMs = templateVideoDurationMs;
	}

	public void startSynth(VideotmpConfig cfg, boolean watermark) {
		handler.removeCallbacks(step);
		this.config = cfg;
		this.watermark = watermark;
		this.progress = 0;
		listener.onSynthProgress(0);
		handler.postDelayed(step, 100);
	}

	public void cancel() {
		handler.removeCallbacks(step);
	}

	public void release() {
		handler.removeCallbacks(step);
	}

	public String getSynthDir() {
		String dir = AppConfigManager.getInstance().getMaterialDir(context) + "synth" + File.separator;
		new File(dir).mkdirs();
		return dir;
	}

	private String writeOutput() throws IOException {
		String path = getSynthDir() + (template != null ? template.id : "video") + "_" + System.currentTimeMillis() + ".mp4";
		StringBuilder sb = new StringBuilder();
		sb.append("stand-in video output\n");
		if (template != null) {
			sb.append("template ").append(template.id).append(' ').append(template.name).append('\n');
		}
		sb.append("duration ").append(videoDurationMs).append(" ms, watermark ").append(watermark).append('\n');
		sb.append("materials ").append(config != null ? config.materialSize() : 0).append('\n');
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(sb.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return path;
	}

	public interface VideoSynthesizerListener {
		void onSynthProgress(int percent);

		void onSynthFinished(String videoPath);

		void onSynthFailed();
	}
}
