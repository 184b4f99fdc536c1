package com.iflytek.domain.bean.videocreate;

import java.io.Serializable;

/**
 * Points of interest of a local video template: where a replaced image goes in the frame.
 */
public class Poi_data implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Poi implements Serializable {

		private static final long serialVersionUID = 1L;

		public String name;
		public int x;
		public int y;
		public int width;
		public int height;
	}
}
