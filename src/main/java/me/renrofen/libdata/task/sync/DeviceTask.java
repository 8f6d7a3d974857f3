/*
 * Contract for sending a device record to the server and reporting the saved device.
 */
package me.renrofen.libdata.task.sync;

import me.renrofen.libdata.entity.userteam.EtUserDevice;
import me.renrofen.libdata.remote.LoadCallback;

public interface DeviceTask {
    void saveDevice(LoadCallback<EtUserDevice> listener, String tag, Object... data);
}
