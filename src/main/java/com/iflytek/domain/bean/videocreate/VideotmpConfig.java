/*
 * All parsing happens in the constructor. It produces a list of Material objects and a name-to-poi
 * map holding each poi's crop width and height. A material becomes an ImageMaterial when its type
 * is 2 and a TextMaterial otherwise. Relative paths are joined onto the material directory. Null
 * content leaves an empty list and a null map. A JSON error clears both, so nothing half-parsed
 * remains.
 */
package com.iflytek.domain.bean.videocreate;

import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The config.txt of an unpacked material package:
 * {"materials": [material, ...], "poi": [{"name", "x", "y", "width", "height"}, ...]},
 * material fields as in TextMaterial / ImageMaterial (type 2 = image), image paths relative to the package.
 */
public class VideotmpConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<Material> materials = new ArrayList<Material>();
	/** poi name -> poi; null when the template has none */
	public Map<String, Poi_data.Poi> poiMap;

	public VideotmpConfig(String configFileContent, String materialDir) {
		if (configFileContent == null) {
			return;
		}
		try {
			JSONObject root = new JSONObject(configFileContent);
			JSONArray array = root.optJSONArray("materials");
			// A missing materials array yields an empty list rather than an error.
			for (int i = 0; array != null && i < array.length(); i++) {
				materials.add(parseMaterial(array.getJSONObject(i), materialDir));
			}
			JSONArray pois = root.optJSONArray("poi");
			// poiMap stays null, not empty, when the poi array is absent or has no entries.
			if (pois != null && pois.length() > 0) {
				poiMap = new HashMap<String, Poi_data.Poi>();
				for (int i = 0; i < pois.length(); i++) {
					JSONObject o = pois.getJSONObject(i);
					Poi_data.Poi poi = new Poi_data.Poi();
					poi.name = o.optString("name", null);
					poi.width = o.optInt("width");
					poi.height = o.optInt("height");
					// A later poi with the same name replaces an earlier one. A poi without a name
					// is stored under the null key, which HashMap allows.
					poiMap.put(poi.name, poi);
				}
			}
		} catch (JSONException e) {
			// an unreadable config loads nothing
			materials.clear();
			poiMap = null;
		}
	}

	public int materialSize() {
		return materials == null ? 0 : materials.size();
	}

	private static Material parseMaterial(JSONObject o, String dir) {
		Material m;
		int type = o.optInt("type");
		// Any other type, including a missing one (optInt gives 0), builds a TextMaterial.
		if (type == 2) {
			ImageMaterial image = new ImageMaterial();
			image.width = o.optInt("width");
			image.height = o.optInt("height");
			image.poi_data = o.optString("poi_data", null);
			image.decoration = resolve(dir, o.optString("decoration", null));
			m = image;
		} else {
			TextMaterial text = new TextMaterial();
			text.original = o.optString("original", null);
			text.anchor = o.optString("anchor", null);
			text.speed = o.optInt("speed");
			text.volumn = o.optInt("volumn");
			text.max_len = o.optInt("max_len");
			text.local_max_len = o.optInt("local_max_len");
			m = text;
		}
		m.type = type;
		m.source = o.optString("source", null);
		m.edit_ref = resolve(dir, o.optString("edit_ref", null));
		return m;
	}

	private static String resolve(String dir, String path) {
		// Absolute paths and a null dir pass through unchanged. For example, dir "/a/pkg" with
		// "img/1.png" gives "/a/pkg/img/1.png".
		if (path == null || dir == null || new File(path).isAbsolute()) {
			return path;
		}
		return new File(dir, path).getPath();
	}
}
