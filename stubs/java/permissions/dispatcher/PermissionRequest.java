package permissions.dispatcher;

/**
 * Stand-in for PermissionsDispatcher's PermissionRequest (the library is not served for the
 * support library): what a rationale dialog calls to ask again or to give up.
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
