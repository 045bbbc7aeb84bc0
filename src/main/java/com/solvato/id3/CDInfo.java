package com.solvato.id3;

import java.util.List;

/**
 * Disc id, cddb query and tracks of an audio CD.
 */
public class CDInfo {
	private String cdID;
	private String cddbQuery;
	private List<CDTrack> tracks;

	public String getCdID() {
		return cdID;
	}

	public void setCdID(String cdID) {
		this.cdID = cdID;
	}

	public void setCddbQuery(String cddbQuery) {
		this.cddbQuery = cddbQuery;
	}

	public List<CDTrack> getTracks() {
		return tracks;
	}

	public void setTracks(List<CDTrack> tracks) {
		this.tracks = tracks;
	}

	/**
	 * Reads the cddb query "cddb query discid n offset1 .. offsetN totalSeconds", offsets in
	 * frames of 1/75 s; the last track ends at totalSeconds.
	 *
	 * @param i track index, 0 for the first
	 * @return the track's length in ms
	 */
	public long getTrackLength(int i) {
		String[] q = cddbQuery.trim().split("\\s+");
		int n = Integer.parseInt(q[3]);
		long start = Long.parseLong(q[4 + i]);
		long end = i + 1 < n ? Long.parseLong(q[5 + i]) : Long.parseLong(q[4 + n]) * 75;
		return (end - start) * 1000 / 75;
	}
}
