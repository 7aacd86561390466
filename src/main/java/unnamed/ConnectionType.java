/*
 * Characteristic roles that GattConstants maps to and from characteristic UUIDs.
 */
package unnamed;

public enum ConnectionType {
    keystone, bleAuth
}
