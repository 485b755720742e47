package com.jaltalio.jjddz.web;

/**
 * What the engine asks of a page: its URL, place and size, and how it is shown.
 */
public class WebViewParams {
	public int id;
	public String url;
	public int x;
	public int y;
	public int width;
	public int height;
	/** the URL names a file under the assets */
	public boolean isLocal;
	/** keep the page off the software layer */
	public boolean skipLayerType;
	/** a full-screen page, closed by its back button */
	public boolean fullScreen;
}
