/*
 * Receives the text EmailScreen collected, or a cancel.
 */
package unnamed;

public abstract interface TextInputListener
{
  public abstract void onText(String text);

  public abstract void onCancel();
}
