package com.tencent.msdk.weixin;

import com.tencent.msdk.tools.T;

/**
 * A WeChat message of one type, e.g. "text". checkParam gives "" when the message may be sent,
 * else what is wrong with it.
 */
public abstract class MsgBase {
	private final String msgType;

	public MsgBase(String msgType) {
		this.msgType = msgType;
	}

	protected abstract String getMsgKey();

	public String checkParam() {
		if (T.ckIsEmpty(msgType)) {
			return "msg type is empty";
		}
		return "";
	}
}
