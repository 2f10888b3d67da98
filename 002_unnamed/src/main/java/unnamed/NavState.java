/*
 * Singleton that counts stage depth through advance() and logs each stage through
 * Toolkit.logStage. It also picks one of six stopwatches by flag pair and keeps a sticky flag that
 * trips once the dispatcher has received enough bytes. reset() clears depth and the flags but
 * never maxDepth.
 */
package unnamed;

public final class NavState {

  private static final NavState INSTANCE = new NavState();

  private final Stopwatch bothSet = new Stopwatch();
  private final Stopwatch firstOnly = new Stopwatch();
  private final Stopwatch secondOnly = new Stopwatch();
  private final Stopwatch neitherSet= new Stopwatch();

  private final Stopwatch onEnabled;
  private final Stopwatch onDisabled;
  private int maxDepth;

  private int depth;
  public boolean done;
  private boolean flagged;

  public static NavState getInstance() {
    return INSTANCE;
  }

  public final boolean isLimitReached() {
    return checkMemory();
  }

  public static boolean isSupported() {
    return true;
  }

  public static int getDefaultLevel() {
    return 0;
  }

  private NavState() {
    onEnabled = new Stopwatch();
    onDisabled = new Stopwatch();
    
    reset();
  }

  public final void reset() {
    depth = 0;
    done = false;
    flagged = false;
  }

  public final void markDone() {
    done = true;
    Toolkit.logStage(depth, "d");
  }

  /**
   * From depth 0 it goes to 1 and logs "t". From 1 it goes to 2 and logs "f" if
   * status.fullyLoaded; otherwise it goes on to 3 and marks done. From depth 2 or more it marks
   * done. maxDepth records the highest depth reached.
   */
  public final void advance(TileRenderer status) {
    while (true) {
      ++depth;
      maxDepth = Math.max(maxDepth, depth);
      switch (depth) {
        case 1:
          Toolkit.logStage(depth, "t");
          return;
        case 2:
          if (status.fullyLoaded) {
            Toolkit.logStage(depth, "f");
            return;
          }
          // not loaded yet: move on to the next stage
          continue;
        default:
          markDone();
          return;
      }
    }
  }

  public final String describe() {
    return ("" + getStatusCode()) + "-" + 0 + ",m" + depth + "," +
        ((!isFirstLevel()) ? "nF," : "F,") +
        ((!checkMemory()) ? "nT," : "T,") +
        (checkMemory() ? "Fn," : "Sn,") +
        (1 == 0 ? "Sr" : "Fr");
  }

  public final Stopwatch getTimer(boolean enabled) {
    return enabled ? onEnabled : onDisabled;
  }

  /**
   * Both flags pick bothSet, only the second picks secondOnly, only the first picks firstOnly, and
   * neither picks neitherSet.
   */
  public final Stopwatch getTimerFor(boolean firstEnabled, boolean secondEnabled) {
    if (secondEnabled) {
      if (!firstEnabled) {
        return secondOnly;
      }
      return bothSet;
    }
    
    if (firstEnabled) {
      return firstOnly;
    }

    return neitherSet;
  }

  private boolean checkMemory() {
    // 4 * 4 << 10 is 16 << 10, or 16384 bytes. Once reached, the flag stays true until reset(); it
    // needs a live Dispatcher instance.
    flagged |= Dispatcher.getInstance().bytesReceived >=
      4 * 4 << 10;
    return flagged;
  }

  public final boolean isFirstLevel() {
    return depth <= 1;
  }

  public final boolean isUnlimited() {
    return maxDepth <= 0;
  }

  public final int getStatusCode() {
    // Returns 2 before the first advance and 1 after.
    if (depth <= 0) {
      return 2;
    }
    return 1;
  }

  public final boolean isAtStart() {
    return depth <= 0;
  }

}
