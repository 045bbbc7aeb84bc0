package com.solvato.main.view.swingcomponents;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Message dialogs with HTML text.
 */
public class UMJOptionPane {
	/**
	 * Shows a modal message dialog with the HTML message laid out at the given width in pixels.
	 */
	public static void showHTMLMessageDialog(Frame frame, int width, String htmlMessage, String title) {
		String text = "<html><body style='width: " + width + "px'>" + htmlMessage + "</body></html>";
		JOptionPane.showMessageDialog(frame, text, title, JOptionPane.ERROR_MESSAGE);
	}
}
