/*
 * Adds a public list of owned cars (OwnerKeyInfo) to the common DKC response.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

public class OwnerKeyListResponse extends DkcCommonResponse
{
    public List<OwnerKeyInfo> carList;
}
