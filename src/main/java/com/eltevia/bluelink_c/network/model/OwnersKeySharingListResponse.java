package com.eltevia.bluelink_c.network.model;

import java.util.List;

/**
 * The list is stored and returned by reference and may be null.
 */
public class OwnersKeySharingListResponse extends DkcCommonResponse
{
    private List<OwnersKeySharing> sharingList;

    public List<OwnersKeySharing> getSharingList()
    {
        return sharingList;
    }

    public void setSharingList(List<OwnersKeySharing> sharingList)
    {
        this.sharingList = sharingList;
    }
}
