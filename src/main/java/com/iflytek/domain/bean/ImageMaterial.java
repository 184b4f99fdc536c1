package com.iflytek.domain.bean;

/**
 * VideotmpConfig.parseMaterial builds this only for type 2. A width or height of 0 means the
 * config gave none.
 */
public class ImageMaterial extends Material {

	private static final long serialVersionUID = 1L;

	/** the image shown by the server after a replacement */
	public String replaced_img;
	/** key into VideotmpConfig.poiMap */
	public String poi_data;
	/** path of the decoration image drawn over the crop */
	public String decoration;
	/** crop target size */
	public int width;
	public int height;

	/** the picked source image, kept for re-editing */
	public String mSrcImgPath;
	/** the cropped result; non-empty means modified */
	public String mDesImgPath;
}
