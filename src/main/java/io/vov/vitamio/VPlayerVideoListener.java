/*
 * Receives the video's new width, height and aspect ratio.
 */
package io.vov.vitamio;

public interface VPlayerVideoListener {
		void onVideoSizeChanged(int width, int height, float videoAspectRatio);
}
