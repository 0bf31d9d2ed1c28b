package com.bravano.vvportal.helper;

import com.bravano.vvportal.prefs.AppPrefs;

/**
 * Remembers the device id that a new one replaced, so the server can move the old device's data.
 */
public class DeviceRegistry {
    private static final DeviceRegistry INSTANCE = new DeviceRegistry();

    public static DeviceRegistry getInstance() {
        return INSTANCE;
    }

    public void replaceDeviceId(String oldId) {
        // A later call overwrites the id saved by an earlier one; apply writes in the background.
        AppPrefs.prefs.edit().putString("replaced_device_id", oldId).apply();
    }
}
