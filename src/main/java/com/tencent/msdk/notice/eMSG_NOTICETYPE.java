package com.tencent.msdk.notice;

/**
 * How a notice is shown: as a popup or as a scrolling line. ALL stands for every type when
 * notices are looked up.
 */
public enum eMSG_NOTICETYPE {
	eMSG_NOTICETYPE_ALERT(0),
	eMSG_NOTICETYPE_SCROLL(1),
	eMSG_NOTICETYPE_ALL(2);

	private final int value;

	eMSG_NOTICETYPE(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}

	/** The type of a stored value, null for an unknown one. */
	public static eMSG_NOTICETYPE getEnum(int value) {
		for (eMSG_NOTICETYPE type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
