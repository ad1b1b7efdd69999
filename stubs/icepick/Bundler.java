// Stand-in for the Icepick library (not served by Maven Central): writes one value into a Bundle
// under a key and reads it back.
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
