package com.solvato.id3;

/**
 * A CD drive as the engine names it.
 */
public class CDDrive {
	private final String path;
	private final String name;

	public CDDrive(String path, String name) {
		this.path = path;
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return name.isEmpty() ? path : name;
	}
}
