package unnamed;

/**
 * The screen of profileScreen: like NotifyScreen, nothing opens it and its right soft key returns to
 * the screen it was opened from.
 */
public final class ProfileScreen extends NotifyScreen
{
  public ProfileScreen(int id, int x, int y, int w, int h)
  {
    super(id, x, y, w, h);
  }
}
