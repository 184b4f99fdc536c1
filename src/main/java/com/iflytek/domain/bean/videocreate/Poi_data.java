package com.iflytek.domain.bean.videocreate;

import java.io.Serializable;

/**
 * Points of interest of a local video template: the size a replaced image is cropped to.
 */
public class Poi_data implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * VideotmpConfig fills name, width and height, and keys poiMap by name.
	 */
	public static class Poi implements Serializable {

		private static final long serialVersionUID = 1L;

		public String name;
		public int width;
		public int height;
	}
}
