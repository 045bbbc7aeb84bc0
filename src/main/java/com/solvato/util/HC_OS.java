package com.solvato.util;

/**
 * The operating system the JVM runs on, from os.name and os.version.
 */
public class HC_OS {
	private static final String NAME = System.getProperty("os.name", "").toLowerCase();

	public static boolean isLinux() {
		return NAME.startsWith("linux");
	}

	public static boolean isWindows() {
		return NAME.startsWith("windows");
	}

	public static boolean isMacOSX() {
		return NAME.startsWith("mac");
	}

	public static boolean isIOS() {
		return NAME.equals("ios");
	}

	/**
	 * True on macOS 10.8 and later, including 11 and up.
	 */
	public static boolean isMacOSX108OrHigher() {
		if (!isMacOSX()) {
			return false;
		}
		String[] v = System.getProperty("os.version", "0").split("\\.");
		int major = Integer.parseInt(v[0]);
		int minor = v.length > 1 ? Integer.parseInt(v[1]) : 0;
		return major > 10 || (major == 10 && minor >= 8);
	}
}
