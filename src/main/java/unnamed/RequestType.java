/*
 * Kinds of request, each reporting a timeout value from getTimeout.
 */
package unnamed;

public enum RequestType {
    cloud,
    mobileCloudSession,
    assetPayload,
    endOfUpdates,
    bleAuth,
    auth,
    action,
    passiveActionChallenge;

    /**
     * passiveActionChallenge gives 3; every other kind gives 10.
     */
    public final int getTimeout() {
    	switch(this) {
    	case passiveActionChallenge:	 return 3;
    	
    	default:				 return 10;
    	}
    }
}
