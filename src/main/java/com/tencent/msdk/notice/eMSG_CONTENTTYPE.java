package com.tencent.msdk.notice;

/**
 * What a notice holds: text, pictures (one per screen orientation) or a web page.
 */
public enum eMSG_CONTENTTYPE {
	eMSG_CONTENTTYPE_TEXT(0),
	eMSG_CONTENTTYPE_IMAGE(1),
	eMSG_CONTENTTYPE_WEB(2);

	private final int value;

	eMSG_CONTENTTYPE(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}

	/** The content type of a stored value, null for an unknown one. */
	public static eMSG_CONTENTTYPE getEnum(int value) {
		for (eMSG_CONTENTTYPE type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
