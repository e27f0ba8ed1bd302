package app.fota;

/**
 * Declares no members, so it serves only as a base type.
 */
public abstract class DeviceTypeVerifier {
}
