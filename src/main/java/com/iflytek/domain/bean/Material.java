package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * One editable part of a video template: a text (TextMaterial) or an image (ImageMaterial).
 */
public abstract class Material implements Serializable {

	/**
	 * Only type 2 is parsed as an image; every other type, including 3, becomes TextMaterial.
	 */
	private static final long serialVersionUID = 1L;

	/** 1 = text, 2 = image, 3 = text with TTS preview */
	public int type;
	/** materials with the same source are edited together */
	public String source;
	/** thumbnail: a local path in local mode, a URL otherwise */
	public String edit_ref;
}
