/*
 * Plays a bundled MP4 asset on this surface once the surface exists, then reports the end of
 * playback. surfaceCreated builds a MediaPlayer and calls mediaStart, which resets it, loads the
 * asset, binds it to the surface holder and prepares it synchronously; the completion listener
 * then calls sendPlayOver. sendPlayOver releases the player, queues the native completion call on
 * the Cocos2dx GL thread and notifies the Java callback. The mediaPlayer field is shared state:
 * release, surfaceDestroyed and sendPlayOver set it to null, so later teardown calls skip the
 * player.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

	private SurfaceHolder mediaSurfaceHolder = null;
	public MediaPlayer mediaPlayer = null;
	Context context;
	private String TAG;
	private String VideoPath;
	private MediaPlayer.OnErrorListener mOnErrorListener; 
	private IMoviePlayOverCallback mCallback;
	public VideoSurfaceView(Context context,int width,int height,IMoviePlayOverCallback aCallback){ 
		super(context);  
		this.context = context;
		mCallback = aCallback;
		mediaSurfaceHolder=getHolder();    
		mediaSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	
		mediaSurfaceHolder.addCallback(this); 
		// The path is relative to the APK assets folder and is opened with AssetManager.openFd in
		// mediaStart.
		VideoPath = "image/Movie/tencent-hgame.mp4";
	}
	
	public void setTag(String aTag)
	{
		TAG = aTag;
	}
	
	Handler handler;
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	//释放资源
	public void release(){
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
  	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
		Log.i(TAG, " surfaceCreated");
		
		Log.i(TAG, "new MediaPlayer ");
	 	// The player must exist before mediaStart runs, because mediaStart calls isPlaying on it
	 	// without a null check.
	 	mediaPlayer = new MediaPlayer();
	 	
	 	//让player 和surface 进行绑定
		mediaStart();
		
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer player) {
				sendPlayOver();
			} 
		});
        }
        catch(Exception e)
        {
        }
         Log.i(TAG, "surfaceCreated end ");
    }
	
	/**
	 * Releasing the player first makes release() and surfaceDestroyed() treat it as gone.
	 * The callback may be null.
	 */
	public void sendPlayOver()
	{
		release();
		// The native completion handler runs on the GL thread through queueEvent, not on the
		// thread that delivered the completion event.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnMoviePlayCompletion();
			}
		});
		if (mCallback != null) {
			mCallback.OnMoviePlayOver();
		}
		
	}
	
	
	static native void nativeOnMoviePlayCompletion();
	
	
	

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed"); 
		// After playback has ended, sendPlayOver has already nulled mediaPlayer, so both the stop
		// and the release steps are skipped.
		mediaStop();
		if(mediaPlayer !=null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	
	/**
	* 开始播放
	*/
	public void mediaStart(){//播放视频 
		Log.i(TAG, " aa  TestVideoActivity:::mediaStart ");
		if (mediaPlayer.isPlaying()) {
			Log.i(TAG, "mediaPlayer.stop ");
			mediaStop();
		}
		mediaPlayer.reset();//重置播放器
		try {
			//设置加载的视频路径 
			AssetFileDescriptor fd = context.getAssets().openFd(VideoPath);
			// The offset and length are passed because the descriptor covers the whole APK file,
			// not just the video.
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
					 fd.getLength());
			fd.close();
		
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i(TAG, " setDisplay");
		mediaPlayer.setDisplay(mediaSurfaceHolder);//把视频画面输出到SurfaceView  
		Log.i(TAG, " setLooping");
		mediaPlayer.setLooping(false);//不循环播放
		
		Log.i(TAG, " prepare");
		try {
			// prepare blocks until the player is ready, so playback state is settled before the
			// method returns.
			mediaPlayer.prepare();//缓冲  
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, " prepare return");
		
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer player) {
				mediaPlayer.start();//开始播放 
			}
		});

	}
	
	/**
	* 停止播放
	*/
	public void mediaStop(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
	}
	
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        // Logs both error codes and forwards them to mOnErrorListener when one is set; returning
        // true marks the error as handled, so MediaPlayer does not go on to call the completion
        // listener.
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            Log.d(TAG, "Error: " + framework_err + "," + impl_err);
            if (mOnErrorListener != null) {
                if (mOnErrorListener.onError(mediaPlayer, framework_err, impl_err) == true) {
                    
                }
            }
            
            return true;
        }
    };
}
