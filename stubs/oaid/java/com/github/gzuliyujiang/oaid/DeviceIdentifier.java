// Stand-in for the device OAID library (DeviceIdentifier), not the real library.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * There is no OAID service here: the id is a name-based UUID of the device's ANDROID_ID, or of
 * the build fingerprint when ANDROID_ID is not set. The same device always answers the same id.
 */
public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    public static String getOAID(Context context) {
        String source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (source == null || source.isEmpty()) {
            source = Build.FINGERPRINT;
        }
        return UUID.nameUUIDFromBytes(("oaid:" + source).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
