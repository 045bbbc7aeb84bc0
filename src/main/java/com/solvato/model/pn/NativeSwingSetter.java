package com.solvato.model.pn;

/**
 * Progress callback the engine calls while it works through a file.
 */
public interface NativeSwingSetter {
	/**
	 * @param percent 0..100 done
	 */
	void setProgress(int percent);
}
