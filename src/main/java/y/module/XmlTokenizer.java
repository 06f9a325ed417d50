package y.module;

import java.util.NoSuchElementException;

/**
 * Splits a document into the tokens <code>&lt;</code>, <code>&gt;</code>, <code>=</code>,
 * the quote, each whitespace character alone, and the runs of other characters between them.
 */
class XmlTokenizer {
  private final String text;
  private int position;

  XmlTokenizer(String text) {
    this.text = text;
  }

  public boolean hasMoreTokens() {
    return position < text.length();
  }

  public String nextToken() {
    if (!hasMoreTokens()) {
      throw new NoSuchElementException();
    }
    int start = position++;
    if (!isDelimiter(text.charAt(start))) {
      while (position < text.length() && !isDelimiter(text.charAt(position))) {
        position++;
      }
    }
    return text.substring(start, position);
  }

  private static boolean isDelimiter(char c) {
    return "<>=\"".indexOf(c) >= 0 || Character.isWhitespace(c);
  }
}
