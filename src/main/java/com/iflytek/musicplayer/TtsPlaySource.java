/*
 * Synthesizes speech for a list of subtitle lines and joins the results into one WAV file for
 * PlayerService. SynthParamBuilder turns each segment's text, preferring its pause-tagged form,
 * into a request body, which is posted to the server URL held as the play path. The PCM data of
 * every answer is appended after a placeholder header. Once all segments are done, the header is
 * rewritten with the real lengths and the start time of each segment is returned.
 */
package com.iflytek.musicplayer;

import com.iflytek.uvoice.helper.SynthParamBuilder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线合成：每段文字 POST 到 TTS 服务器，返回的 WAV 流拼成一个 WAV 文件后播放
 */
public class TtsPlaySource extends PlaySource {
	private List<LrcLine> segments;
	private SynthParamBuilder paramBuilder;

	public TtsPlaySource(String ttsServerUrl, String bgMusicPath) {
		super(ttsServerUrl, bgMusicPath);
	}

	public void setSegments(List<LrcLine> segments) {
		this.segments = segments;
	}

	public void setParamBuilder(SynthParamBuilder builder) {
		this.paramBuilder = builder;
	}

	/** 同一服务器上不同的文字或参数不算同一内容 */
	@Override
	public boolean matches(PlayItem other) {
		// super.matches has already required the same class, so the cast cannot fail. The keys
		// then compare each segment's body as it would be posted.
		return super.matches(other) && buildKey().equals(((TtsPlaySource) other).buildKey());
	}

	/**
	 * Holds one request body per line, or the raw text when there is no builder, each ending in a
	 * newline; no segments give an empty key.
	 */
	private String buildKey() {
		StringBuilder key = new StringBuilder();
		if (segments != null) {
			for (int i = 0; i < segments.size(); i++) {
				String text = segmentText(segments.get(i));
				key.append(paramBuilder != null ? paramBuilder.buildParams(i, text) : text).append('\n');
			}
		}
		return key.toString();
	}

	private static String segmentText(LrcLine line) {
		// 带停顿标记的文本优先
		return line.taggedText != null ? line.taggedText : line.text;
	}

	/**
	 * 依次合成各段，写成一个 WAV 文件；返回各段在音频中的开始时间（毫秒）。
	 * SynthParamBuilder 对超出段数的段返回 null，这些段不合成。在工作线程调用。
	 */
	List<Integer> synthesize(File target) throws IOException {
		List<Integer> starts = new ArrayList<Integer>();
		// "rw" mode followed by setLength(0) clears any older file of the same name before
		// writing.
		RandomAccessFile out = new RandomAccessFile(target, "rw");
		try {
			out.setLength(0);
			// 44 zero bytes reserve room for the header, whose sizes are known only at the end.
			out.write(new byte[44]);
			long dataLen = 0;
			int[] format = null;
			int count = segments != null ? segments.size() : 0;
			for (int i = 0; i < count; i++) {
				String body = paramBuilder.buildParams(i, segmentText(segments.get(i)));
				if (body == null) {
					break;
				}
				// Start times use the first segment's format. 16000 Hz, 1 channel and 16 bits give
				// 32000 bytes/s, so after 64000 bytes the next segment starts at 2000 ms; the
				// first segment starts at 0.
				int byteRate = format != null ? format[0] * format[1] * format[2] / 8 : 0;
				starts.add(byteRate > 0 ? (int) (dataLen * 1000 / byteRate) : 0);
				int[] fmt = new int[3];
				dataLen += postSegment(body, out, fmt);
				// Later segments are taken to share the first segment's format, and their own fmt
				// values are discarded.
				if (format == null) {
					format = fmt;
				}
			}
			// No segment was synthesized, so there is no playable file.
			if (format == null) {
				throw new IOException("no audio");
			}
			// Rewrites the placeholder now that the total PCM length is known.
			out.seek(0);
			out.write(wavHeader(dataLen, format[0], format[1], format[2]));
		} finally {
			out.close();
		}
		return starts;
	}

	/** POST 一段参数，把返回的 WAV 的 PCM 数据追加到 out；fmt 收到 采样率、声道数、位深 */
	private long postSegment(String body, RandomAccessFile out, int[] fmt) throws IOException {
		// The play path of a TTS source is the server URL.
		HttpURLConnection conn = (HttpURLConnection) new URL(getPath()).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try {
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Any status other than 200 throws out of synthesize and aborts the whole synthesis.
			if (conn.getResponseCode() != 200) {
				throw new IOException("tts http " + conn.getResponseCode());
			}
			DataInputStream in = new DataInputStream(conn.getInputStream());
			try {
				return copyWavData(in, out, fmt);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** 读 RIFF 头和各块，data 块读到流尾（流式 WAV 的长度字段不可靠） */
	private static long copyWavData(DataInputStream in, RandomAccessFile out, int[] fmt) throws IOException {
		byte[] id = new byte[4];
		in.readFully(id);
		if (!"RIFF".equals(new String(id, "US-ASCII"))) {
			throw new IOException("not wav");
		}
		// Skips the RIFF size and then the WAVE id; neither is checked.
		in.readInt();
		in.readFully(id);
		while (true) {
			in.readFully(id);
			// Chunk sizes are little-endian while DataInputStream reads big-endian, hence the byte
			// reversal and the unsigned mask.
			long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
			String name = new String(id, "US-ASCII");
			if ("data".equals(name)) {
				break;
			}
			if ("fmt ".equals(name)) {
				byte[] b = new byte[(int) size];
				in.readFully(b);
				// Follows the standard fmt layout, all little-endian: channels at offset 2, sample
				// rate at 4, bits per sample at 14.
				fmt[1] = (b[2] & 0xff) | (b[3] & 0xff) << 8;
				fmt[0] = (b[4] & 0xff) | (b[5] & 0xff) << 8 | (b[6] & 0xff) << 16 | (b[7] & 0xff) << 24;
				fmt[2] = (b[14] & 0xff) | (b[15] & 0xff) << 8;
			} else {
				// Chunks other than fmt are skipped by their declared size.
				skipFully(in, size);
			}
		}
		long total = 0;
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			total += n;
		}
		return total;
	}

	private static void skipFully(InputStream in, long n) throws IOException {
		while (n > 0) {
			// Reads byte by byte; if the stream ends early, it throws EOFException instead of
			// returning short.
			if (in.read() < 0) {
				throw new EOFException();
			}
			n--;
		}
	}

	/**
	 * Builds a 44-byte PCM header: the RIFF size is dataLen + 36 and the format tag is 1. Block
	 * align is channels * bits / 8 (2 for 16-bit mono), and byte rate is, for example, 16000 * 1 *
	 * 16 / 8 = 32000.
	 */
	private static byte[] wavHeader(long dataLen, int sampleRate, int channels, int bits) {
		int byteRate = sampleRate * channels * bits / 8;
		byte[] h = new byte[44];
		put(h, 0, "RIFF");
		putInt(h, 4, (int) (36 + dataLen));
		put(h, 8, "WAVE");
		put(h, 12, "fmt ");
		putInt(h, 16, 16);
		h[20] = 1;
		h[22] = (byte) channels;
		putInt(h, 24, sampleRate);
		putInt(h, 28, byteRate);
		h[32] = (byte) (channels * bits / 8);
		h[34] = (byte) bits;
		put(h, 36, "data");
		putInt(h, 40, (int) dataLen);
		return h;
	}

	/**
	 * Writes exactly four characters as single bytes; it is used only for ASCII chunk ids.
	 */
	private static void put(byte[] h, int off, String s) {
		for (int i = 0; i < 4; i++) {
			h[off + i] = (byte) s.charAt(i);
		}
	}

	/**
	 * Stores the value little-endian, so 0x12345678 becomes 78 56 34 12.
	 */
	private static void putInt(byte[] h, int off, int v) {
		for (int i = 0; i < 4; i++) {
			h[off + i] = (byte) (v >> (8 * i));
		}
	}
}
