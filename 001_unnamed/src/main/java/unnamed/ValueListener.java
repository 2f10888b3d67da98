/*
 * Callback pair: onValue takes a string, while onDone takes nothing.
 */
package unnamed;

public abstract interface ValueListener
{
  public abstract void onValue(String value);

  public abstract void onDone();
}
