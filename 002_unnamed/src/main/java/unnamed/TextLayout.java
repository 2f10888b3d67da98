/*
 * Measures, wraps, truncates and draws text in a single font. measureChars builds a per-char width
 * table that wrapLines uses to cut text into lines. drawLines stacks those lines through drawText
 * and drawRichText, which alternate plain segments with IconGlyphs glyphs and can only measure
 * when no painter is given. findTruncateIndex serves both truncateWithSuffix and drawEllipsized.
 * All methods are static and share no state.
 */
package unnamed;

import java.util.Vector;

/**
 * Text here may embed icons: char 1 followed by one glyph char that IconGlyphs supplies.
 * Measuring and drawing treat that pair as one unit.
 */
public final class TextLayout {

  private static boolean isSpace(char c) {
    if (c == 0x20) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns how many leading chars of line fit in maxWidth minus the suffix width, then backs off
   * past trailing chars that CharClass.isTrimmable accepts. When the line is more than twice the
   * room it scans forward from 0; otherwise it scans backward from the full length. For example,
   * with 40 of room and a 100-wide line, the forward scan stops at the first prefix reaching 40
   * and steps back one char unless that prefix is exactly 40.
   */
  private static int findTruncateIndex(final String line, final TextRenderer metrics, final int maxWidth, final String suffix) {
    int idx = -1;
    int k;
    final int suffixWidth = metrics.stringWidth(suffix);
    final int available = maxWidth - suffixWidth;
    if (available <= 0) {
      idx = 0;
    } else {
      final int length = line.length();
      final int textW = metrics.stringWidth(line);
      if (textW <= available) {
        idx = length;
      } else if (textW > available * 2) {
        for (idx = 0; idx < length; idx++) {
          int width = metrics.substringWidth(line, 0, idx);
          if (width < available) {
            continue;
          }
          if (width != available) {
            idx--;
          }
          break;
        }
      } else {
        // If no prefix fits, k ends at 0 and nothing of the line is kept.
        for (k = length; k > 0; k--) {
          final int kWidth = metrics.substringWidth(line, 0, k);
          if (kWidth <= available) {
            break;
          }
        }
        idx = k;
      }
    }
    for (k = idx; k > 0 && CharClass.isTrimmable(line.charAt(k - 1)); k--) {
      ;
    }
    idx = k;
    return idx;
  }

  /**
   * Without a glyph provider this overload returns no lines; with one, it wraps without forcing
   * breaks.
   */
  public static String[] wrapLines(TextRenderer metrics, String text, int availWidth, int maxLines, IconGlyphs glyphProvider) {
    if (glyphProvider != null) {
      return wrapLines(metrics, text, availWidth, maxLines, glyphProvider, false);
    } else {
      return new String[0];
    }
  }

  public static void drawText(final CanvasPainter g, final TextRenderer metrics, final String txt, final int x, final int y, final int[] w_and_h, final IconGlyphs glyphProvider) {
    drawRichText(g, metrics, txt, 0, txt.length(), x, y, w_and_h, glyphProvider);
  }

  /**
   * Uses the measureChars table, where slot i holds the width of char i-1. Unless forceWrap is
   * set, text that fits whole comes back as one line. The first pass cuts where
   * Path.canBreakBetween allows and, with forceWrap, at newline chars. If no break point exists,
   * or that pass yields more than maxLines lines, a second pass cuts purely by width.
   */
  public static String[] wrapLines(TextRenderer metrics, String text, int availWidth, int maxLines, IconGlyphs glyphProvider, boolean forceWrap) {
    if (metrics == null || text == null || availWidth <= 0 || text.length() == 0) {
      return new String[0];
    } else {
      if (maxLines <= 0) {
        maxLines = Integer.MAX_VALUE;
      }
      int[] charWidths = measureChars(metrics, text, glyphProvider);
      if (!forceWrap && charWidths[0] <= availWidth) {
        return new String[]{text};
      } else {
        Vector lines = new Vector();
        int firstBreak = -1;
        int next = 1;
        int lineStart = 0;
        int length = text.length();
        // Only detects whether any break point exists; firstBreak stays -1 otherwise.
        while (next < text.length()) {
          if (Path.canBreakBetween(text.charAt(next - 1), text.charAt(next))) {
            firstBreak = next;
            break;
          }
          next++;
        }
        // lines is still empty here, so this pass runs whenever forceWrap is set or a break point
        // exists.
        if (forceWrap || firstBreak >= 0 && lines.size() <= maxLines) {
          next = 1;
          while (next < charWidths.length) {
            int lineW = 0;
            boolean lineBreak = false;
            int end = next;
            // The end - 1 == lineStart clause always takes a line's first char, even when it alone
            // is wider than availWidth. So every pass advances, and line is never empty below.
            while (end < charWidths.length && (lineW + charWidths[end] <= availWidth || forceWrap && text.charAt(end - 1) == 0x0a || end - 1 == lineStart)) {
              if (forceWrap && text.charAt(end - 1) == 0x0a) {
                lineBreak = true;
                end++;
                break;
              } else {
                lineW += charWidths[end];
                next = end + 1;
                end++;
              }
            }
            int lineEnd = end - 1;
            // When a newline ended the line, last stops before it, so the newline char is not kept
            // in the line text.
            int last = lineBreak && lineEnd > lineStart ? lineEnd - 1 : lineEnd;
            String line = text.substring(lineStart, last);
            // Spaces after the cut are skipped so the next line does not begin with them.
            while (lineEnd < length && isSpace(text.charAt(lineEnd))) {
              lineEnd++;
            }
            // Only when width, not a newline, ended the line, no spaces followed, and text
            // remains, is the line pulled back to a break point. That is the boundary with the
            // next char if allowed, else the last allowed break inside the line; with neither, the
            // width cut stands.
            if (!lineBreak && lineEnd == end - 1 && end < charWidths.length) {
              int cut = -1;
              if (Path.canBreakBetween(line.charAt(line.length() - 1), text.charAt(lineEnd))) {
                cut = line.length();
              } else {
                for (int k = line.length() - 1; k >= 1; k--) {
                  if (Path.canBreakBetween(line.charAt(k - 1), line.charAt(k))) {
                    cut = k;
                    break;
                  }
                }
              }
              if (cut >= 0) {
                lineEnd = lineStart + cut;
                line = text.substring(lineStart, lineEnd);
              }
            }
            while (line.length() > 0 && isSpace(line.charAt(line.length() - 1))) {
              line = line.substring(0, line.length() - 1);
            }
            lines.addElement(line);
            // charWidths[next] is the width of char lineStart, so the next scan begins by
            // measuring the new line's first char.
            next = lineEnd + 1;
            lineStart = lineEnd;
          }
        }
        if (!forceWrap && (firstBreak < 0 || lines.size() > maxLines)) {
          next = 1;
          lineStart = 0;
          lines.removeAllElements();
          while (next < charWidths.length) {
            int lineW = 0;
            while (next < charWidths.length && (lineW + charWidths[next] <= availWidth || next - 1 == lineStart)) {
              lineW += charWidths[next];
              next++;
            }
            int lineEnd = next - 1;
            String line = text.substring(lineStart, lineEnd);
            while (lineEnd < length && isSpace(text.charAt(lineEnd))) {
              lineEnd++;
            }
            lines.addElement(line);
            next = lineEnd + 1;
            lineStart = lineEnd;
          }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
      }
    }
  }

  /**
   * Draws txt from index from up to from+len, segment by segment. Plain text up to each char 1 is
   * drawn and measured. Then the following char, if the provider has a glyph for it, is drawn
   * centred against the tallest height seen so far and its width is added. A null g only measures.
   * w_and_h receives the total width and the largest of the font height and the glyph heights.
   */
  public static void drawRichText(final CanvasPainter g, final TextRenderer metrics, String txt, final int from, final int len, final int x, final int y, final int[] w_and_h, final IconGlyphs provider) {
    int pos = from;
    final int end = from + len;
    int totalW = 0;
    int maxH = metrics.getFontHeight();
    if (g != null) {
      g.setTextRenderer(metrics);
    }
    for (; ; ) {
      final int icon = txt.indexOf(1, pos);
      if (icon < 0 || icon >= end) {
        break;
      }
      String segment = txt.substring(pos, icon);
      if (g != null) {
        g.drawLabel(segment, x + totalW, y);
      }
      totalW += metrics.stringWidth(segment);
      if (icon + 1 < end) {
        char c = txt.charAt(icon + 1);
        if (provider.hasGlyph(c)) {
          maxH = Math.max(maxH, provider.getGlyphHeight(c));
          if (g != null) {
            provider.drawGlyph(c, g, x + totalW, y + (maxH - provider.getGlyphHeight(c)) / 2);
          }
          totalW += provider.getGlyphWidth(c);
        }
      }
      // Skips the marker and its glyph char, so a char with no glyph is dropped from the output.
      pos = icon + 2;
    }
    if (pos < end) {
      // Avoids a copy when the tail is the whole string.
      if (pos != 0 || end != txt.length()) {
        txt = txt.substring(pos, end);
      }
      if (g != null) {
        g.drawLabel(txt, x + totalW, y);
      }
      if (w_and_h != null) {
        totalW += metrics.stringWidth(txt);
      }
    }
    if (w_and_h != null) {
      w_and_h[0] = totalW;
      w_and_h[1] = maxH;
    }
  }

  public static int[] drawLines(final CanvasPainter g, final TextRenderer metrics, final String[] lines, final int x, final int y, final IconGlyphs provider) {
    int[] wh = new int[2];
    int maxW = 0;
    int deltaY = 0;
    for (int i = 0; i < lines.length; i++) {
      drawText(g, metrics, lines[i], x, y + deltaY, wh, provider);
      maxW = Math.max(maxW, wh[0]);
      deltaY += wh[1];
    }
    wh[0] = maxW;
    wh[1] = deltaY;
    return wh;
  }

  /**
   * Returns a table of length+1 entries whose slot 0 holds the total. A char 1 with a following
   * char takes the glyph width, or without a provider the font width of the pair, and the next
   * slot gets 0, so the pair counts once. A trailing lone char 1 counts 0. For example, 'a', char
   * 1, 'x' with 'a' 6 wide and a glyph 10 wide gives {16, 6, 10, 0}.
   */
  public static int[] measureChars(final TextRenderer metrics, final String text, final IconGlyphs provider) {
    int totalW = 0;
    int length = text.length();
    int[] sizes = new int[length + 1];
    for (int rawIndex = 1; rawIndex <= length; rawIndex++) {
      char c = text.charAt(rawIndex - 1);
      if (c == 1) {
        if (rawIndex < length) {
          if (provider != null) {
            sizes[rawIndex] = provider.getGlyphWidth(text.charAt(rawIndex));
          } else {
            sizes[rawIndex] = metrics.stringWidth(text.substring(rawIndex - 1, rawIndex + 1));
          }
          totalW += sizes[rawIndex];
          sizes[++rawIndex] = 0;
        } else {
          sizes[rawIndex] = 0;
        }
      } else {
        sizes[rawIndex] = metrics.charWidth(c);
        totalW += sizes[rawIndex];
      }
    }
    sizes[0] = totalW;
    return sizes;
  }

  /**
   * Returns line unchanged when it fits; otherwise returns the prefix chosen by findTruncateIndex
   * followed by suffix.
   */
  public static String truncateWithSuffix(final String line, final TextRenderer metrics, final int maxWidth, final String suffix) {
    String result;
    if (metrics.stringWidth(line) > maxWidth) {
      int idx = findTruncateIndex(line, metrics, maxWidth, suffix);
      result = new StringBuffer().append(line.substring(0, idx)).append(suffix).toString();
    } else {
      result = line;
    }
    return result;
  }

  /**
   * Draws nothing when maxWidth is not positive. Otherwise it draws the whole line if it fits, or
   * the prefix from findTruncateIndex with "..." placed at that prefix's measured width, measuring
   * with g's current text renderer.
   */
  public static void drawEllipsized(final CanvasPainter g, final int x, final int y, final String line, final int maxWidth) {
    if (maxWidth > 0) {
      TextRenderer metrics = g.getTextRenderer();
      if (metrics.stringWidth(line) <= maxWidth) {
        g.drawLabel(line, x, y);
      } else {
        int idx = findTruncateIndex(line, metrics, maxWidth, "...");
        int nextX = x + metrics.substringWidth(line, 0, idx);
        g.drawText(line, 0, idx, x, y);
        g.drawLabel("...", nextX, y);
      }
    }
  }
}
