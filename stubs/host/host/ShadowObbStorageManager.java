// Host: stands in for the device's OBB mounting: a file that exists mounts.
package host;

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
  protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
    if (!new File(rawPath).exists()) {
      throw new IllegalArgumentException("File does not exist: " + rawPath);
    }
    mounted.put(rawPath, "/mnt/obb/" + new File(rawPath).getName());
    // Calls the listener before returning, whereas Android queues the mount and reports the state
    // change later.
    listener.onObbStateChange(rawPath, OnObbStateChangeListener.MOUNTED);
    return true;
  }

  @Implementation
  protected boolean unmountObb(String rawPath, boolean force, OnObbStateChangeListener listener) {
    if (mounted.remove(rawPath) != null) {
      listener.onObbStateChange(rawPath, OnObbStateChangeListener.UNMOUNTED);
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
}
