/*
 * Posted to the session manager's handler by BleChallengeResponseCallback.Success; running it
 * takes no action.
 */
package unnamed;

final class BleChallengeResponseRunnable implements Runnable {
    final BleChallengeResponseCallback source;

    BleChallengeResponseRunnable(BleChallengeResponseCallback source) {
        this.source = source;
    }

    public void run() {
    }
}
