package com.solvato.id3;

/**
 * One track of an audio CD; pathStr is the cd:// address a player loads it by.
 */
public class CDTrack {
	private int trackNo;
	private int tracksTotal;
	private String title;
	private String artist;
	private long length;
	private String pathStr;

	public void setTrackNo(int trackNo) {
		this.trackNo = trackNo;
	}

	public void setTracksTotal(int tracksTotal) {
		this.tracksTotal = tracksTotal;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	/**
	 * @return the length in ms
	 */
	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getPathStr() {
		return pathStr;
	}

	public void setPathStr(String pathStr) {
		this.pathStr = pathStr;
	}

	@Override
	public String toString() {
		return trackNo + "/" + tracksTotal + " " + artist + " - " + title;
	}
}
