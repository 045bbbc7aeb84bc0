package model;

/**
 * Holds one frame's buffer index and size, plus flags for whether a video is loaded and whether an
 * undrawn image is waiting.
 */
public class VideoFrameInfo {

	private int bufferIndex;
	private int width;
	private int height;
	private boolean videoLoaded;
	private boolean newImage;

	/**
	 * @return the bufferIndex
	 */
	public int getBufferIndex() {
		return bufferIndex;
	}

	/**
	 * @param bufferIndex the bufferIndex to set
	 */
	public void setBufferIndex(final int bufferIndex) {
		this.bufferIndex = bufferIndex;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(final int width) {
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(final int height) {
		this.height = height;
	}

	public synchronized boolean isVideoLoaded() {
		return videoLoaded;
	}

	public void setNoVideo() {
		this.videoLoaded = false;
	}

	public synchronized boolean isNewImage() {
		return newImage;
	}

	public synchronized void setImageDrawn() {
		this.newImage = false;
	}

	/**
	 * Supplying any image, new or not, also marks the video loaded; only setNoVideo clears that
	 * flag.
	 */
	public synchronized void setNewImage(final boolean newImage) {
		this.videoLoaded = true;
		this.newImage = newImage;
	}



}
