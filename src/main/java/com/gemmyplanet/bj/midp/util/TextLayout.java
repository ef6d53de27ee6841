package com.gemmyplanet.bj.midp.util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Breaks a text into lines that fit a width in a font, and draws a run of those lines.
 */
public final class TextLayout {
	private final String[] lines;
	private int lineCount;
	private final StringBuffer text;
	private final Font font;
	private final int colour;

	/**
	 * @param maxLines room for the wrapped lines
	 */
	public TextLayout(short maxLines, StringBuffer text, Font font, int colour) {
		// Lines past maxLines are never stored. wrap stops there, and the rest of the text is
		// dropped.
		lines = new String[maxLines];
		this.text = text;
		this.font = font;
		this.colour = colour;
	}

	/**
	 * Breaks the text into lines no wider than widthPx. Any character may end a line (Chinese has no
	 * spaces); the two characters backslash and n start a new line.
	 */
	public void wrap(short widthPx) {
		String s = text.toString();
		int start = 0;
		int i = 0;
		// Reset so that wrap can run again after the text or the width changes.
		lineCount = 0;
		// Each pass either ends a line or moves i on by one or two, so the loop always ends.
		while (i < s.length() && lineCount < lines.length) {
			if (s.startsWith("\\n", i)) {
				lines[lineCount++] = s.substring(start, i);
				i += 2;
				start = i;
			} else if (i > start && font.substringWidth(s, start, i + 1 - start) > widthPx) {
				// Break before character i, the first one that would overflow. The i > start test
				// keeps at least one character per line, so a single character wider than widthPx
				// still moves on.
				lines[lineCount++] = s.substring(start, i);
				start = i;
			} else {
				i++;
			}
		}
		// The tail after the last break. When the text ends on a backslash-n, start equals the
		// length and no empty line is added.
		if (start < s.length() && lineCount < lines.length) {
			lines[lineCount++] = s.substring(start);
		}
	}

	public int getLineCount() {
		return lineCount;
	}

	/**
	 * Draws at most maxLines lines from firstLine, each a font height plus lineGap below the last.
	 */
	public void draw(Graphics g, int x, int y, int width, int firstLine, int maxLines, int lineGap, int anchor) {
		g.setFont(font);
		g.setColor(colour);
		// Draws nothing when firstLine is at or past lineCount.
		for (int i = firstLine; i < lineCount && i < firstLine + maxLines; i++) {
			g.drawString(lines[i], x, y + (i - firstLine) * (font.getHeight() + lineGap), anchor);
		}
	}
}
