/* Stand-in for the outside class com.ralnoro.util.Strings, written from this project's calls. */
package com.ralnoro.util;

public final class Strings {
  private Strings() {
  }

  /** Returns s with every whitespace character removed. */
  public static String removeWhitespace(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!Character.isWhitespace(c)) {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Counts c in s from index start (inclusive) to index end (exclusive). */
  public static int count(String s, int start, int end, char c) {
    int n = 0;
    for (int i = start; i < end; i++) {
      if (s.charAt(i) == c) {
        n++;
      }
    }
    return n;
  }
}
