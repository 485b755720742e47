/*
 * Defines a text message that passes "text" to MsgBase and reports "type_info" as its message key;
 * toString always returns empty.
 */
package com.tencent.msdk.weixin;

public class MsgText extends MsgBase {
	
	private static final String MSG_TYPE = "text";
	private final String MSG_KEY = "type_info";

	public MsgText() {
		super(MSG_TYPE);
	}
	
	@Override
	protected String getMsgKey() {
		return MSG_KEY;
	}
	
	@Override
	public final String toString() {
		return "";
	}
		
	@Override
	public String checkParam() {
		return super.checkParam();
	}
}
