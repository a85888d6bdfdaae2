/*
 * Robolectric tests that drive ZH2Activity through the host package: Host.start builds the
 * activity against a fresh Store before each test, and NativeGame records every call the activity
 * makes into native code as a line of text. Assertions read those records, captured log lines and
 * Robolectric shadows. Work the activity posts to the main looper runs only when idle is called,
 * and work on other threads is awaited by polling with called. Host.start resets the recorded
 * calls, backAnswer and Host.store.
 */
package com.caltabex.zhj2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.WindowManager;
import com.sun.net.httpserver.HttpServer;
import host.Host;
import host.NativeGame;
import java.io.File;
import java.net.InetSocketAddress;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZH2ActivityTest {
  ActivityController<ZH2Activity> controller;
  ZH2Activity activity;
  Application app;

  @Before
  public void start() {
    controller = Host.start();
    activity = controller.get();
    app = RuntimeEnvironment.getApplication();
  }

  /**
   * Matches against each captured log entry written as "tag: message", so a text can span the tag
   * and the message.
   */
  static boolean logged(String text) {
    return ShadowLog.getLogs().stream().anyMatch(l -> (l.tag + ": " + l.msg).contains(text));
  }

  /**
   * Runs the tasks already queued on the paused main looper; posted callbacks such as IabHelper's
   * listeners do not run without it.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Polls up to 300 times, 20 ms apart (about 6 seconds), idling the main looper each time so
   * results posted from worker threads get delivered, then reports whether the exact call text was
   * recorded.
   */
  static boolean called(String call) throws InterruptedException {
    for (int i = 0; i < 300 && !NativeGame.calls.contains(call); i++) {
      Thread.sleep(20);
      idle();
    }
    return NativeGame.calls.contains(call);
  }

  ShadowAlarmManager alarms() {
    return shadowOf(app.getSystemService(AlarmManager.class));
  }

  /**
   * Creates an empty file at the activity's mount path, because ShadowObbStorageManager refuses to
   * mount a path with no file.
   */
  File expansionFile() throws Exception {
    File f = new File(activity.getMountPath());
    f.getParentFile().mkdirs();
    f.createNewFile();
    return f;
  }

  @Test
  public void launchAndLifecycle() throws Exception {
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    assertTrue(logged("banner request sent") && logged("interstitial shown") && logged("Yay set up IAB"));
    assertTrue(activity.getMountPath().endsWith("/Android/obb/com.caltabex.zhj2/main.1.com.caltabex.zhj2.obb"));
    String obb = expansionFile().getPath();
    // Mounts directly, skipping the download check, so the unmount on destroy can be checked.
    activity.actuallyMountExpansion();
    controller.pause();
    assertTrue(logged("Umeng: session paused") && logged("Vungle: pause") && logged("AdColony: pause"));
    controller.resume().stop().destroy();
    idle();
    // isObbMounted reads ShadowObbStorageManager's map, so false here means destroy unmounted the
    // file.
    assertFalse(app.getSystemService(StorageManager.class).isObbMounted(obb));
    // A non-empty list shows destroy unbound at least one service connection.
    assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
  }

  @Test
  public void backFinishesOnlyWhenTheGameSaysSo() {
    // The answer from onBackPressedNative alone decides whether the back press finishes the
    // activity.
    NativeGame.backAnswer = false;
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    NativeGame.backAnswer = true;
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void httpPostReachesTheGameOrFails() throws Exception {
    // Port 0 lets the system pick a free port; the handler echoes the request body prefixed with
    // "got ".
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/score", exchange -> {
      byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    // Routes plain HTTP through the local server as a proxy, so the host game.test needs no
    // lookup; the finally block clears these properties for later tests.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    try {
      // makeHttpRequest returns a sequence number, 0 here and 1 next, which comes back as the last
      // argument of httpRequestComplete.
      assertEquals(0, activity.makeHttpRequest("game.test", "/score", "level=3"));
      assertTrue(called("httpRequestComplete got level=3 true 0"));
      // With the server stopped, the second request must fail and report a null body with success
      // false.
      server.stop(0);
      assertEquals(1, activity.makeHttpRequest("game.test", "/score", "level=4"));
      assertTrue(called("httpRequestComplete null false 1"));
    } finally {
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
    }
  }

  @Test
  public void localNotificationPostsWhenDueAndNotWhenCancelled() {
    activity.scheduleLocalNotifications(60, true);
    activity.scheduleLocalNotifications(60, false);
    activity.cancelLocalNotifications(false);
    // Of the two scheduled alarms one survives cancelLocalNotifications(false), and firing it must
    // post the notification.
    assertEquals(1, alarms().getScheduledAlarms().size());
    alarms().fireAlarm(alarms().peekNextScheduledAlarm());
    idle();
    Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    assertEquals("Your gas tank is full", n.extras.getString(Notification.EXTRA_TITLE));
    // Tapping the notification must reopen ZH2Activity.
    assertEquals(ZH2Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void expansionFileMountsOrIsDownloaded() throws Exception {
    // With no expansion file, the activity reports downloadingExpansionFile, logs the licence
    // refusal and still ends with obbMountComplete as its last native call.
    activity.mountExpansion();
    idle();
    assertTrue(NativeGame.calls.contains("downloadingExpansionFile") && logged("licence server refused"));
    assertEquals("obbMountComplete", NativeGame.calls.get(NativeGame.calls.size() - 1));
    assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    NativeGame.calls.clear();
    expansionFile();
    // Once the file exists, mountExpansion reports only obbMountComplete, without downloading.
    activity.mountExpansion();
    idle();
    assertEquals("[obbMountComplete]", NativeGame.calls.toString());
    activity.actuallyMountExpansion();
    idle();
    // Mounting through ShadowObbStorageManager calls the activity's listener at once, which logs
    // the state change and adds one more native call.
    assertTrue(logged("OBB STATE CHANGE") && NativeGame.calls.size() == 2);
  }

  @Test
  public void withoutNetworkTheDownloadRetriesOnAnAlarm() {
    // With no active network the download cannot run, so it is retried through an alarm instead of
    // completing.
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    activity.mountExpansion();
    idle();
    assertFalse(NativeGame.calls.contains("obbMountComplete"));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
    assertEquals(ZH2ExpansionAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    // Clears earlier service starts, so getNextStartedService returns only what the alarm started.
    shadowOf(app).clearStartedServices();
    alarms().fireAlarm(alarm);
    idle();
    assertEquals(ZH2ExpansionDownloader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    controller.pause().stop();
    assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
  }

  @Test
  public void videoAdsPlayToTheEnd() {
    assertTrue(activity.isVideoAdAvailable());
    assertTrue(activity.playVungleVideoAd());
    // Vungle's completion is the first native call and AdColony's the second, both reporting
    // success.
    assertEquals("[videoAdViewComplete true]", NativeGame.calls.toString());
    assertTrue(activity.playAdColonyVideoAd());
    assertEquals("videoAdViewComplete true", NativeGame.calls.get(1));
  }

  @Test
  public void musicPlaysLoopsChangesVolumeAndStops() {
    activity.playMusic("theme", true);
    MediaPlayer player = activity.musicPlayers.get("theme");
    assertTrue(player.isPlaying() && player.isLooping());
    activity.setMusicVolume("theme", 0.5f);
    // Read by reflection from the shadow's leftVolume field, since MediaPlayer offers no getter
    // for the volume.
    assertEquals(0.5f, (float) ReflectionHelpers.getField(shadowOf(player), "leftVolume"), 0);
    activity.stopMusic("theme");
    assertFalse(player.isPlaying());
    // An unknown track name adds no player to the map.
    activity.playMusic("nosuch", false);
    assertFalse(activity.musicPlayers.containsKey("nosuch"));
  }

  @Test
  public void preferencesLastAcrossARestart() {
    activity.setPreference("level", 3.5f);
    activity.commitPreferences();
    // Preferences committed before destroy must be read back by a newly built activity, and an
    // unknown key must read as 0.
    controller.pause().stop().destroy();
    ZH2Activity again = Robolectric.buildActivity(ZH2Activity.class).setup().get();
    assertEquals(3.5f, again.getPreference("level"), 0);
    assertEquals(0f, again.getPreference("unknown"), 0);
  }

  @Test
  public void openURLStartsAView() {
    activity.openURL("http://example.com/zh2");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://example.com/zh2", intent.getDataString());
  }

  @Test
  public void deviceFactsComeFromTheHost() {
    // Each value must match Robolectric's default environment: English/US locale, rotation 0,
    // version 1.0.
    assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), activity.getDeviceID());
    assertEquals(app.getFilesDir().getAbsolutePath(), activity.getSaveDirectory());
    assertEquals("en", activity.getLocaleLanguage());
    assertEquals("US", activity.getLocaleCountry());
    assertEquals(app.getResources().getDisplayMetrics().xdpi, activity.getScreenDPI(), 0);
    assertEquals(0, activity.getDeviceRotation());
    assertEquals("1.0", activity.getAppVersion());
  }

  @Test
  public void inAppPurchasesAskTheStore() throws Exception {
    // The store lists two products but only bag_gold may be reported, so the activity asks only
    // for the SKUs it knows.
    Host.store.add("bag_gold", "$4.99");
    Host.store.add("not_ours", "$1.00");
    activity.initializeIAP();
    assertTrue(called("onProductInfo bag_gold $4.99"));
    // Exactly one native call: the other store product is not reported.
    assertEquals(1, NativeGame.calls.size());
    activity.purchaseIAP("bag_gold");
    // The default Store sends no buy intent, so the purchase is reported as failed.
    assertTrue(called("onProductPurchaseComplete bag_gold false"));
    // A result IabHelper does not claim is passed on to native code, with the null data printed as
    // "null".
    activity.onActivityResult(7, 0, null);
    assertTrue(called("nativeOnActivityResult 7 0 null"));
  }
}
