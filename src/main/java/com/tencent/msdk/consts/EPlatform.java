package com.tencent.msdk.consts;

/**
 * The platforms a user signs in with, and their numbers as the engine passes them.
 */
public enum EPlatform {
	ePlatform_Weixin(1),
	ePlatform_QQ(2);

	private final int value;

	EPlatform(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}
}
