/*
 * Callback interface the video view calls once playback has ended.
 */
package org.cocos2dx.lib;

public interface IMoviePlayOverCallback
{
	void OnMoviePlayOver();
}
