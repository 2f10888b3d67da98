package unnamed;

public abstract interface ResultListener
{
  public abstract void onResult(Object data);

  public abstract void onError(Object data);
}
