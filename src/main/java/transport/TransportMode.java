/*
 * Lists five transport kinds: Bypass, H4, H5, Ascii and Nmea.
 */
package transport;

public enum TransportMode {
    Bypass,
    H4,
    H5,
    Ascii,
    Nmea
}
