/*
 * Wraps an XML pull-parsing failure so that its message carries the parser's position and,
 * optionally, an underlying throwable. The constructor builds that text through buildMessage and
 * keeps the throwable in the public cause field. When the field is set, printStackTrace prints
 * this message with a nested-exception marker and then the cause's own trace; otherwise it prints
 * the default trace.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public final class PositionalException extends Exception {

  public Throwable cause;

  public final void printStackTrace() {
    if (cause != null) {
      // Holding the lock on System.err across both prints keeps the header line and the nested
      // trace together for other code that also locks System.err.
      synchronized (System.err) {
        System.err.println(new StringBuffer().append(super.getMessage()).append("; nested exception is:").toString());
        cause.printStackTrace();
      }
    } else {
      super.printStackTrace();
    }
  }

  /**
   * Builds text such as "load (position:12) caused by: java.io.IOException". The prefix and cause
   * parts are omitted when null; parser must be non-null.
   */
  private static String buildMessage(final String prefix, final XmlPullParser parser, final Throwable e) {
    StringBuffer msg = new StringBuffer();
    String prefixPart;
    if (prefix != null) {
      prefixPart = new StringBuffer().append(prefix).append(" ").toString();
    } else {
      prefixPart = "";
    }
    msg.append(prefixPart);
    msg.append(new StringBuffer().append("(position:").append(parser.getPositionDescription()).append(") ").toString());
    String causePart;
    if (e != null) {
      causePart = new StringBuffer().append("caused by: ").append(e).toString();
    } else {
      causePart = "";
    }
    msg.append(causePart);
    return msg.toString();
  }

  public PositionalException(final String msg, final XmlPullParser parser, final Throwable e) {
    super(buildMessage(msg, parser, e));
    // The superclass receives only the message, so this field is the only path by which
    // printStackTrace reaches the wrapped throwable.
    cause = e;
  }
}
