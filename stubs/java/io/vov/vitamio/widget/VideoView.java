package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the Vitamio video library's VideoView (the library is not served by any
 * registry): a SurfaceView that keeps the video it is given and whether it is playing, and shows
 * no frames.
 */
public class VideoView extends SurfaceView {

	private Uri uri;
	private boolean playing;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		playing = false;
	}

	/** The video last given by setVideoURI or setVideoPath (for tests). */
	public Uri getVideoURI() {
		return uri;
	}

	public void start() {
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void stopPlayback() {
		playing = false;
	}
}
