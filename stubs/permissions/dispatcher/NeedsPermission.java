/*
 * Stand-in for PermissionsDispatcher's @NeedsPermission (permissions.dispatcher, not served by any registry).
 * Nothing processes it: the hand-written CameraPermission and RecordEditPermissions do the dispatching.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
