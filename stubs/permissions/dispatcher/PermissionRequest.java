/*
 * Stand-in for PermissionsDispatcher's PermissionRequest (permissions.dispatcher, not served by any
 * registry): what a rationale dialog calls to go on with the request or to drop it.
 */
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
