/*
 * Maps speakers to synthesis server URLs through getServer, which searches a servers list that
 * starts empty.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.base.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Synthesis servers; an entry with an empty speaker_no serves every speaker.
 */
public class App_cfg_synth_serverResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<Server> servers = new ArrayList<Server>();

	public int size() {
		return servers.size();
	}

	/**
	 * One pass over the list: an entry whose speaker_no matches returns at once, and the first
	 * entry with a null or empty speaker_no is kept as a fallback. For example, entries (A,u1),
	 * (blank,u2), (B,u3) give u3 for B and u2 for C.
	 */
	public String getServer(String speakerNo) {
		Server general = null;
		for (Server s : servers) {
			if (s.speaker_no != null && s.speaker_no.length() > 0) {
				if (s.speaker_no.equals(speakerNo)) {
					return s.server_url;
				}
			} else if (general == null) {
				general = s;
			}
		}
		if (general != null) {
			return general.server_url;
		}
		// Reached only when there is no blank entry: this returns the first server's URL, or null
		// when the list is empty.
		return servers.isEmpty() ? null : servers.get(0).server_url;
	}

	public static class Server implements Serializable {
		private static final long serialVersionUID = 1L;

		public String speaker_no;
		public String server_url;
	}
}
