/*
 * Receives HelpScreen's answer along with the callbackData passed in.
 */
package unnamed;

public abstract interface ResultListener
{
  public abstract void onCancel(Object data);

  public abstract void onConfirm(Object data);
}
