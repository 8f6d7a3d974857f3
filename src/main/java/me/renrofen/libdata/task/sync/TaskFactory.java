/*
 * Creates the device, user and login tasks; the user and login implementations have protected
 * constructors, so unrelated classes outside this package must obtain them here.
 */
package me.renrofen.libdata.task.sync;

import android.content.Context;

public class TaskFactory {
    public static DeviceTask createDeviceTask(Context context) {
        return new DeviceTaskImpl(context);
    }

    public static UserTask createUserTask(Context context) {
        return new UserTaskImpl(context);
    }

    public static LoginTask createLoginTask(Context context) {
        return new LoginTaskImpl(context);
    }
}
