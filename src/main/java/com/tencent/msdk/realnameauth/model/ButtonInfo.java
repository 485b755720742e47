package com.tencent.msdk.realnameauth.model;

/**
 * A button of the authentication page's title bar: its label, the action a click hands on, its id.
 */
public class ButtonInfo {
	public String name;
	public int action;
	public int buttonId;

	public ButtonInfo(String name, int action, int buttonId) {
		this.name = name;
		this.action = action;
		this.buttonId = buttonId;
	}
}
