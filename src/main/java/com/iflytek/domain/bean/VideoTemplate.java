package com.iflytek.domain.bean;

import com.iflytek.common.util.NumberFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String thumb_url;
	public String video_url;
	public String price_desc;
	public String description;
	public String material_package_url;
	public String speaker_no;
	/** "0" never, "1" only for free videos, "2" only for paid videos, "3" always */
	public String watermark_type;
	public int used_times;
	public ArrayList<Label> labels;
	/**
	 * Material is abstract, so toBean's isBean check rejects it and this list is never filled from
	 * JSON by name.
	 */
	public ArrayList<Material> materials;

	/** materials sharing a source with an earlier one */
	public ArrayList<Material> mSameMaterials;
	public String mMaterialZipFilePath;
	/** unpacked material directory, ending in File.separator */
	public String mMaterialFilePath;

	public int labelSize() {
		// Both size helpers return 0 for a null list.
		return labels == null ? 0 : labels.size();
	}

	public int materialsSize() {
		return materials == null ? 0 : materials.size();
	}

	public String formatUsedTimes() {
		return NumberFormatUtils.formatCount(used_times);
	}
}
