package com.tencent.msdk.realnameauth.model;

import java.util.ArrayList;

/**
 * How the authentication page is framed: its URL, whether the title bar and the title show, and the
 * buttons of the title bar.
 */
public class WebveiwFrameRet {
	public String openurl;
	public boolean showTitleBar;
	public boolean showTitle;
	public ArrayList<ButtonInfo> buttons = new ArrayList<ButtonInfo>();
}
