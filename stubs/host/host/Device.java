// Host: the start. It starts ZH2Activity and plays a file of the native game's calls (README.md).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import com.caltabex.zhj2.ZH2Activity;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class Device {
  ActivityController<ZH2Activity> controller;
  final List<Notification> posted = new ArrayList<Notification>();

  @Test
  public void play() throws Exception {
    ShadowLog.stream = System.out;
    controller = Host.start();
    report();
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/example.calls")))) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      try {
        play(line);
      } catch (Exception e) {
        System.out.println("threw: " + (e.getCause() != null ? e.getCause() : e));
      }
      report();
    }
  }

  void play(String line) throws Exception {
    String[] words = line.split(" +");
    switch (words[0]) {
      case "back":
        controller.get().onBackPressed();
        System.out.println("finishing: " + controller.get().isFinishing());
        break;
      case "pause": controller.pause(); break;
      case "resume": controller.resume(); break;
      case "stop": controller.stop(); break;
      case "destroy": controller.destroy(); break;
      case "wait":
        long millis = (long) (Float.parseFloat(words[1]) * 1000);
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
          if (alarm.triggerAtTime <= System.currentTimeMillis()) {
            alarms.fireAlarm(alarm);
          }
        }
        break;
      case "store": Host.store.add(words[1], words[2]); break;
      case "expansion":
        File obb = new File((String) call("getMountPath"));
        obb.getParentFile().mkdirs();
        System.out.println("expansion file created: " + obb.createNewFile());
        break;
      default:
        call(line);
    }
  }

  Object call(String line) throws Exception {
    if (controller.get().isDestroyed()) {
      System.out.println("-- the game starts again");
      controller = Robolectric.buildActivity(ZH2Activity.class).setup();
    }
    String name = line.split(" ")[0];
    for (Method m : ZH2Activity.class.getDeclaredMethods()) {
      if (m.getName().equals(name)) {
        String[] words = line.split(" +", m.getParameterCount() + 1);
        Object[] args = new Object[m.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
          Class<?> type = m.getParameterTypes()[i];
          String word = words[i + 1];
          args[i] = type == int.class ? Integer.valueOf(word) : type == float.class ? Float.valueOf(word)
              : type == boolean.class ? Boolean.valueOf(word) : type == String.class ? word : null;
        }
        m.setAccessible(true);
        Object result = m.invoke(controller.get(), args);
        if (m.getReturnType() != void.class) {
          System.out.println("= " + result);
        }
        return result;
      }
    }
    throw new NoSuchMethodException(name);
  }

  void report() {
    shadowOf(Looper.getMainLooper()).idle();
    Application app = RuntimeEnvironment.getApplication();
    for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
      System.out.println("activity started: " + i + " " + i.getData());
    }
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
      System.out.println("service started or bound: " + i);
    }
    for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
      if (!posted.contains(n) && posted.add(n)) {
        System.out.println("notification posted: " + n.extras.getString(Notification.EXTRA_TITLE)
            + " / " + n.extras.getString(Notification.EXTRA_TEXT));
      }
    }
  }
}
