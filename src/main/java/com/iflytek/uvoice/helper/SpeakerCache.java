/*
 * Stores each value as one Java-serialised file under speaker_cache in the app cache directory,
 * named from a sanitised key. A value is read back only when the stored object has the requested
 * type. init must run first; until then, writes are dropped and reads return null. File access is
 * synchronized on the class, and the typed methods differ only in the key, so methods that share a
 * key share one file. The single background thread also runs MaterialChecker's downloads.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CategoryQryResult;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Disk cache of server results and the create draft: one Java-serialised file per key under the app
 * cache directory, plus the background executor the pages load it on. Getters return null when nothing
 * readable is stored.
 */
public final class SpeakerCache {

	/**
	 * Null until init runs; guarded by the class lock, like the file helpers.
	 */
	private static File dir;

	/**
	 * One daemon worker runs tasks one at a time in submission order and does not keep the process
	 * alive.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "speaker-cache");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized void init(Context context) {
		dir = new File(context.getApplicationContext().getCacheDir(), "speaker_cache");
		dir.mkdirs();
	}

	public static void runInBackground(Runnable runnable) {
		executor.execute(runnable);
	}

	private static synchronized File file(String key) {
		// Characters other than letters, digits, underscore and hyphen become underscores, so the
		// key "works_a/b.c" is stored as "works_a_b_c".
		return dir == null ? null : new File(dir, key.replaceAll("[^A-Za-z0-9_-]", "_"));
	}

	private static synchronized void write(String key, Serializable value) {
		File f = file(key);
		if (f == null) {
			return;
		}
		// Writing null deletes the file; clearDraft removes the draft this way.
		if (value == null) {
			f.delete();
			return;
		}
		// Serialising into a .tmp file and renaming it over the target means a write that throws
		// leaves the previous file untouched.
		File tmp = new File(f.getPath() + ".tmp");
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(tmp));
			out.writeObject(value);
			out.close();
			// Nulling the stream after closing keeps the finally block from closing it a second
			// time.
			out = null;
			tmp.renameTo(f);
		} catch (Exception e) {
			tmp.delete();
		} finally {
			close(out);
		}
	}

	private static synchronized <T> T read(String key, Class<T> type) {
		File f = file(key);
		// A missing file, or a call made before init, returns null without opening anything.
		if (f == null || !f.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(f));
			Object o = in.readObject();
			// An object of another type, or any read or deserialisation error, gives null.
			return type.isInstance(o) ? type.cast(o) : null;
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	// speakers: category "1" (virtual anchors) and "2" (real anchors)

	public static SpeakersQryByCategResult getSpeakers() {
		// Category "1" lives in speakers_1 and category "2" in speakers_2, matching what
		// ProgramLoader saves.
		return read("speakers_1", SpeakersQryByCategResult.class);
	}

	public static void save(SpeakersQryByCategResult result) {
		write("speakers_1", result);
	}

	public static SpeakersQryByCategResult getRealAnchorResult() {
		return read("speakers_2", SpeakersQryByCategResult.class);
	}

	public static void saveSecondCategorySpeakers(SpeakersQryByCategResult result) {
		write("speakers_2", result);
	}

	// application configuration

	public static AppBaseConfigResult getAppBaseConfig() {
		return read("app_base_config", AppBaseConfigResult.class);
	}

	public static void saveAppBaseConfig(AppBaseConfigResult result) {
		write("app_base_config", result);
	}

	public static App_cfg_synth_serverResult getSynthServerConfig() {
		return read("synth_server", App_cfg_synth_serverResult.class);
	}

	public static void saveServerConfig(App_cfg_synth_serverResult result) {
		write("synth_server", result);
	}

	// music and programmes

	/** categoryId "-1" is the local list of recently used music */
	public static Bgmusics_qry_by_categResult getBgMusics(String categoryId) {
		return read("bgmusics_" + categoryId, Bgmusics_qry_by_categResult.class);
	}

	public static void saveBgMusics(Bgmusics_qry_by_categResult result, String categoryId) {
		write("bgmusics_" + categoryId, result);
	}

	public static CategoryQryResult getCategories() {
		return read("categories", CategoryQryResult.class);
	}

	public static void saveCategories(CategoryQryResult result) {
		write("categories", result);
	}

	/** the video programmes (prog_type 1) */
	public static void saveProgs(ProgQryResult result) {
		// saveProgs writes only progs_1, so getVideoProgs reads back what it stores.
		write("progs_1", result);
	}

	public static ProgQryResult getVideoProgs() {
		return read("progs_1", ProgQryResult.class);
	}

	/** the audio programmes (prog_type 0) */
	public static ProgQryResult getAudioProgs() {
		return read("progs_0", ProgQryResult.class);
	}

	// create draft

	public static void saveDraft(CreateDraft draft) {
		// Every field of CreateDraft must be serialisable; otherwise writeObject throws and the
		// previous draft stays on disk.
		write("draft", draft);
	}

	public static CreateDraft getDraft() {
		return read("draft", CreateDraft.class);
	}

	public static void clearDraft() {
		write("draft", null);
	}

	// works

	public static void saveWorksResult(WorksQryResult result, String worksId) {
		// Each work has its own file keyed by id, and the works_ and user_works_ prefixes keep the
		// two result types of one work apart.
		write("works_" + worksId, result);
	}

	public static WorksQryResult loadWorksResult(String worksId) {
		return read("works_" + worksId, WorksQryResult.class);
	}

	public static void saveUserWorksResult(User_works_qry_singleResult result, String worksId) {
		write("user_works_" + worksId, result);
	}

	public static User_works_qry_singleResult loadUserWorksResult(String worksId) {
		return read("user_works_" + worksId, User_works_qry_singleResult.class);
	}

	public static void saveWorksList(Qry_user_works_listResult result, String userId) {
		write("works_list_" + userId, result);
	}

	public static Qry_user_works_listResult loadWorksList(String userId) {
		return read("works_list_" + userId, Qry_user_works_listResult.class);
	}

	// video

	public static void saveBanners(Banners_qryResult result, int progId) {
		write("banners_" + progId, result);
	}

	public static Banners_qryResult loadBanners(int progId) {
		return read("banners_" + progId, Banners_qryResult.class);
	}

	public static void saveVideoTemplates(VideoTemplateListResult result, String progId) {
		write("templates_" + progId, result);
	}

	public static VideoTemplateListResult loadVideoTemplates(String progId) {
		return read("templates_" + progId, VideoTemplateListResult.class);
	}

	public static void saveTemplateDetail(Video_template_detailResult result, String templateId) {
		write("template_" + templateId, result);
	}

	public static Video_template_detailResult getTemplateDetail(String templateId) {
		return read("template_" + templateId, Video_template_detailResult.class);
	}
}
