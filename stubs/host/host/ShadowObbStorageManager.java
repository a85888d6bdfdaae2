// Host: stands in for the device's storage service as far as expansion files go: a file that exists mounts.
package host;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {
  private final Map<String, String> mounted = new HashMap<String, String>();

  @Implementation
  protected boolean mountObb(final String rawPath, String key, final OnObbStateChangeListener listener) {
    if (!new File(rawPath).exists()) {
      throw new IllegalArgumentException("File does not exist: " + rawPath);
    }
    mounted.put(rawPath, "/mnt/obb/" + new File(rawPath).getName());
    tell(listener, rawPath, OnObbStateChangeListener.MOUNTED);
    return true;
  }

  @Implementation
  protected boolean unmountObb(String rawPath, boolean force, OnObbStateChangeListener listener) {
    if (mounted.remove(rawPath) != null) {
      tell(listener, rawPath, OnObbStateChangeListener.UNMOUNTED);
    }
    return true;
  }

  @Implementation
  protected boolean isObbMounted(String rawPath) {
    return mounted.containsKey(rawPath);
  }

  @Implementation
  protected String getMountedObbPath(String rawPath) {
    return mounted.get(rawPath);
  }

  private static void tell(final OnObbStateChangeListener listener, final String path, final int state) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        listener.onObbStateChange(path, state);
      }
    });
  }
}
