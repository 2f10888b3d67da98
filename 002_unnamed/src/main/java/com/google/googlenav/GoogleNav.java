/*
 * Runs the application's lifecycle: startApp shows a splash screen and starts a background thread,
 * and run() then builds the dispatcher, settings, cache, map, canvas and controller, then polls
 * until the controller is ready. The same run() also serves two short-lived threads chosen by
 * launchMode. Mode 1 waits for an event upload before opening a URL. Mode 2 waits for that upload
 * to complete before the final destroy when the platform must close the app to open a link.
 * releaseResources, guarded by stateLock, saves or wipes state and is the single teardown path for
 * exit, destroyApp and link-driven exits.
 */
package com.google.googlenav;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.WidgetSkin;
import unnamed.CanvasPainter;
import unnamed.Storage;
import unnamed.Path;
import unnamed.SmallScreenMenu;
import unnamed.HelpScreen;
import unnamed.SplashScreen;
import unnamed.Dispatcher;
import unnamed.MapView;
import unnamed.NavigationController;
import unnamed.TileOverlay;
import unnamed.FlashCache;
import unnamed.EventUpload;
import unnamed.EventLogger;
import unnamed.TrafficRecord;
import unnamed.StringUtil;
import unnamed.CellInfo;
import unnamed.Toolkit;
import unnamed.CellLocator;
import unnamed.Strings;
import unnamed.CellReader;
import unnamed.MainController;
import unnamed.MainCanvas;

public class GoogleNav extends MIDlet implements Runnable {

  /**
   * stateLock makes releaseResources run one at a time; waitLock is handed to
   * EventLogger.uploadEvents and is the monitor that run() waits on, for at most 3500 ms.
   */
  private final Object stateLock = new Object();
  private final Object waitLock = new Object();

  /**
   * The most recent event upload started before a platform request
   */
  private EventUpload pendingRequest;

  private SplashScreen splashScreen;
  /**
   * Volatile because the startup thread polls this field while releaseResources may set it to null
   * from another thread.
   */
  private volatile MainController mainController;
  private MainCanvas canvas;
  private FlashCache dataCache;
  /**
   * Set in startApp; run() subtracts it from the current time for the "guif" or "guis" timing
   * event.
   */
  private static volatile long startTime;
  /**
   * Comes from settings.isFirstLaunch() during startup. When true, "guif" is logged before waiting
   * for the controller; when false, "guis" is logged after it is ready.
   */
  private static volatile boolean timed;
  private String platformId;
  /**
   * Tells the first startApp call, which builds everything, from later calls that only resume the
   * controller.
   */
  private boolean started = false;
  /**
   * Set by clearDataAndExit; it makes releaseResources delete and reset storage instead of saving,
   * and is passed negated to shutdown.
   */
  private boolean exitRequested = false;
  // 0: startup, 1: before a platform request, 2: after a platform request
  private int launchMode = 0;

  /**
   * URL kept for the mode-1 thread to open once the upload is sent; cleared after dispatch.
   */
  private String pendingUrl;

  /**
   * Full exit: resources are released, the dispatcher is stopped, then notifyDestroyed is called.
   */
  public final void exitApp() {
    destroy(true);
  }

  /**
   * Called by the platform; it releases everything, including the dispatcher, but unlike destroy
   * it never calls notifyDestroyed.
   */
  public void destroyApp(boolean unconditional) {
    releaseResources(true);
  }

  /**
   * Opens the URL at once, without the upload check that openUrl makes.
   */
  public final void launchUrl(String url) {
    dispatchPlatformRequest(url);
  }

  public final void openUrl(String url) {
    // Some links need the logged events uploaded before leaving the app
    boolean platformRequest = false;

    if (url.startsWith("tel:")) {
      platformRequest = mainController.requiresUpload((short) 30);
    } else if (url.startsWith("http")) {
      platformRequest = mainController.requiresUpload((short) 32);
    }

    if (!platformRequest) {
      // open the url using the platform request call
      dispatchPlatformRequest(url);
    } else {
      // launchMode and pendingUrl are set before the thread starts, so run() sees mode 1 and the
      // URL to open.
      pendingRequest = EventLogger.uploadEvents(true, waitLock);
      launchMode = 1;
      this.pendingUrl = url;
      new Thread(this).start();
    }
  }

  /**
   * platformRequest returns true when the MIDlet must exit for the request to be served. With an
   * upload pending, a mode-2 thread waits for it, while destroy(false) releases state but leaves
   * the dispatcher running so the upload can finish.
   */
  private void dispatchPlatformRequest(String url) {
    try {
      if (url.startsWith("tel:")) {
        url.substring("tel:".length());
      }
      boolean appDestroyed = platformRequest(url);

      if (appDestroyed) {
        if (pendingRequest != null) {
          launchMode = 2;
          new Thread(this).start();
          destroy(false);
        } else {
          destroy(true);
        }
      } else {
        // The request was served while running, so the upload is no longer tied to an exit.
        pendingRequest = null;
      }
    } catch (Exception e) {
      // Failures are logged only; the app keeps running.
      EventLogger.logError("Platform Request", e);
    }
  }

  public void run() {
    if (launchMode != 0) {
      // launchMode is copied once, so this thread keeps one role even if another call changes the
      // field.
      int mode = launchMode;
      synchronized (waitLock) {
        // Waits only if the upload has not yet reached the state this mode needs; the 3500 ms
        // timeout caps the delay, and an interrupt just ends the wait.
        if ((mode == 1 && !pendingRequest.sent) ||
            (mode == 2 && !pendingRequest.completed)) {
          try {
            waitLock.wait(3500);
          } catch (InterruptedException e) {
          }
        }
      }

      if (mode == 1) {
        try {
          // After the upload is sent, the URL is opened only after one more second.
          Thread.sleep(1000);
        } catch (InterruptedException ie) {}
        dispatchPlatformRequest(pendingUrl);
        pendingUrl = null;
      } else {
        destroy(true);
      }
    } else {
      try {
        refreshSplash();
        Strings context = Strings.getInstance();
        // Help tags start from the "HelpTags" property, or empty, and gain feature flags. With
        // traffic off, "TRAFFIC,X" becomes ",X" and "A,TRAFFIC,B" becomes "A,B".
        String helpTags = context.getProperty("HelpTags");
        if (helpTags == null) {
          helpTags = "";
        }
        if (!Toolkit.hasDrivingDirections()) {
          helpTags += ",NO_DRIVING_DIRECTIONS";
        }
        if (!Toolkit.hasSatellite()) {
          helpTags += ",NO_SATELLITE";
        }
        if (Strings.isTouchScreen()) {
          helpTags += ",TOUCHSCREEN";
        }
        if (!Toolkit.hasTraffic()) {
          if (helpTags.startsWith("TRAFFIC")) {
            helpTags = helpTags.substring("TRAFFIC".length());
          } else {
            int trafficIdx = helpTags.indexOf(",TRAFFIC");
            if (trafficIdx >= 0) {
              helpTags = helpTags.substring(0, trafficIdx) +
                  helpTags.substring(trafficIdx + ",TRAFFIC".length());
            }
          }
        }
        refreshSplash();
        // The dispatcher gets its settings before prepare, and all parameters are set before
        // start.
        Dispatcher d =
          Dispatcher.create(Toolkit.getInstance().getServerUrl(), getPlatformId(),
              context.getClientId(), Strings.getClientVersion());
        Strings settings = new Strings(this, Strings.getStoreName());
        d.settings = settings;
        d.prepare();
        if (Strings.isChinaBuild()) {
          d.setParameter("cn", "true");
        }
        d.setParameter("gzip", "true");
        // isFirstLaunch is read before createSession, which is given the same flag.
        timed = settings.isFirstLaunch();
        context.session = settings.createSession(timed);
        d.start();
        // Sends already logged events without waiting, then logs event 11.
        EventLogger.uploadEvents(false, null);
        EventLogger.logEvent((short)11);
        Toolkit config = Toolkit.getInstance();
        CellReader adaptor = null;
        // A platform-specific cell reader is picked by platform-id prefix only when
        // HelpScreen.isMyLocationOff() is true; otherwise, or for an unknown prefix, null is
        // installed.
        if (HelpScreen.isMyLocationOff()) {
          if (getPlatformId().startsWith("Sony_Ericsson")) {
            adaptor = new CellLocator("com.sonyericsson.net.", 16);
          } else if (getPlatformId().startsWith("Motorola")) {
            adaptor = new Path(false, false, false, false, false);
          } else if (getPlatformId().startsWith("Samsung")) {
            adaptor = new CellLocator();
          } else if (getPlatformId().startsWith("LG")) {
            adaptor = new TrafficRecord();
          }
        }
        CellInfo.install(adaptor);
        boolean keepCaches = HelpScreen.isMyLocationOff();
        dataCache = new FlashCache(keepCaches, config.getCacheSize());
        dataCache.load();
        TrafficRecord.setCache(dataCache);

        MapView map = new MapView(-1, -1, 1 << 22, Toolkit.getTileCount(),
            Toolkit.getTileLimit(), 400);
        refreshSplash();
        // The canvas must exist first, because SmallScreenMenu is sized from its height.
        canvas = new MainCanvas(this);
        CanvasPainter fontFactory = new SmallScreenMenu(canvas.getHeight());
        Strings.getInstance().screen =
          new Strings(fontFactory);
        if (config.needsUpgrade()) {
          config.upgrade();
        }

        int layerCount =
          MainController.getLayerCount() + 1;

        Toolkit layerController =
          new Toolkit(this, 0, 0, layerCount);

        fontFactory.decorator = Toolkit.getCharMetrics();
        mainController = new MainController(
          this, map, dataCache,
          canvas, helpTags,
          layerController,
          new NavigationController(layerController),
          new TileOverlay(true, "gps")
        );

        // The canvas gets the controller before initialize; the map listener is attached after.
        canvas.setController(mainController);
        mainController.initialize();

        refreshSplash();
        map.setListener(mainController);
        WidgetSkin.setColors(-1, -4860423);
        mainController.showStartScreen();

        Display.getDisplay(this).setCurrent(null);
        Display.getDisplay(this).setCurrent(canvas);
        // Built now from the controller; once the controller is ready, its handled flag decides
        // whether the default view is shown, and its initialView is passed on.
        Toolkit startIntent = new Toolkit(mainController);
        if (timed) {
          EventLogger.appendEvent((short)22, "guif", ""+
              (System.currentTimeMillis() - startTime));
        }
        // Polls every 200 ms. The null check ends the loop if releaseResources clears
        // mainController on another thread; each pass reads the field once.
        MainController controller;
        while ((controller = mainController) != null && !controller.isReady()) {
          try {
            Thread.sleep(200);
          } catch (InterruptedException e) {
          }
        }
        if ((controller = mainController) != null) {
          if (!startIntent.handled) {
            controller.showDefaultView();
          }
          Toolkit.setInitialView(startIntent.initialView);
          if (!timed) {
            EventLogger.appendEvent((short)22,
                "guis", ""+(System.currentTimeMillis() - startTime));
          }
          Toolkit.getInstance().onStarted();
        }
        // The splash is kept until here so that the catch block can show errors on it.
        splashScreen = null;
      } catch (RuntimeException e) {
        // A runtime failure is shown on the splash and logged, then stored records are deleted if
        // storage exists.
        splashScreen.showError(e);
        EventLogger.logError("GNav", e);
        Storage r = Strings.getInstance().getStorage();
        if (r != null) {
          r.deleteRecords("");
        }
      }
    }
  }

  /**
   * isEarlyExit only decides whether the dispatcher is stopped. The controller part runs once per
   * controller, because the finally block clears it, so a later destroyApp after exitApp skips it.
   */
  private void releaseResources(boolean isEarlyExit) {
    synchronized (stateLock) {
      if (mainController != null) {
        try {
          mainController.shutdown(!exitRequested);
          if (dataCache != null) {
            dataCache.save();
          }
          Dispatcher d = Dispatcher.getInstance();
          if (d != null) {
            Strings settings = Strings.getSettings();
            // Traffic byte counts are added to settings before settings are saved or storage is
            // closed.
            settings.addBytesSent(d.bytesSent);
            settings.addBytesReceived(d.bytesReceived);
          }
          Storage rs = Strings.getInstance().getStorage();
          // Clear-data exit: records are deleted and the index reset; otherwise all settings are
          // saved before closing.
          if (exitRequested) {
            rs.deleteRecords("");
            rs.resetIndex();
            rs.close();
          } else {
            Strings.saveAll();
            rs.close();
          }
        } finally {
          // Cleared even if saving throws, so a second call will not repeat it and the startup
          // polling loop ends.
          dataCache = null;
          mainController = null;
        }
      }
      if (Dispatcher.getInstance() != null && isEarlyExit) {
        Dispatcher.getInstance().stop();
        Dispatcher.release();
      }
    }
  }

  /**
   * Returns the platform id, falling back to the system property and then to
   * a generic value.
   *
   * @return Platform id
   */
  public final synchronized String getPlatformId() {
    // Resolved once and cached: the "PlatformID" property, then microedition.platform, then a
    // fixed generic name.
    if (platformId == null) {
      platformId = Strings.getInstance().getProperty("PlatformID");
      if (StringUtil.isEmpty(platformId)) {
        platformId = System.getProperty("microedition.platform");
      }
      if (StringUtil.isEmpty(platformId)) {
        platformId = "Generic-Advanced MIDP2";
      }
    }
    return platformId;
  }

  public void startApp() {
    if (!started) {
      started = true;
      // The clock for the startup timing events starts here.
      startTime = System.currentTimeMillis();
      timed = false;
      Strings.init(this);
      Strings.getInstance().load();
      Toolkit.setInstance(new Toolkit());
      splashScreen = new SplashScreen();
      Display.getDisplay(this).setCurrent(splashScreen);
      Thread appThread = new Thread(this);
      // NORM_PRIORITY is 5, so the startup thread runs at priority 2, below normal.
      appThread.setPriority(Math.min(2, Thread.NORM_PRIORITY));
      appThread.start();
    } else {
      if (mainController != null) {
        mainController.resume();
      }
    }
  }

  public void pauseApp() {
    if (mainController != null) {
      mainController.pause();
    }
  }

  /**
   * With finalDestroy false, resources are released but the dispatcher keeps running and the
   * MIDlet stays alive.
   */
  private void destroy(boolean finalDestroy) {
    releaseResources(finalDestroy);
    if (finalDestroy) {
      notifyDestroyed();
    }
  }

  /**
   * Works only during startup, while splashScreen is still set.
   */
  public final void refreshSplash() {
    splashScreen.refresh();
  }

  public final void clearDataAndExit() {
    // The flag must be set before destroy so releaseResources wipes storage instead of saving it.
    exitRequested = true;
    destroy(true);
  }

}
