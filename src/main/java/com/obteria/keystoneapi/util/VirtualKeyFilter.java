/*
 * Two filter values named after the Asset.providerAssetId and VirtualKey.status fields.
 */
package com.obteria.keystoneapi.util;

public enum VirtualKeyFilter { providerAssetId, status }
