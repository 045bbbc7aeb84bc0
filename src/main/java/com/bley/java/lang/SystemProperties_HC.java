package com.bley.java.lang;

/**
 * Word size of the JVM and of the operating system: 0 = 32-bit, 1 = 64-bit.
 */
public class SystemProperties_HC {
	public static int getCPUArchitecture() {
		return "64".equals(System.getProperty("sun.arch.data.model")) ? 1 : 0;
	}

	public static int getOSArchitecture() {
		return System.getProperty("os.arch", "").contains("64") ? 1 : 0;
	}
}
