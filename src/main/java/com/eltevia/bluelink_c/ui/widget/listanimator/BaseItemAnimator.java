/*
 * Collects RecyclerView item changes reported through animateRemove, animateAdd, animateMove and
 * animateChange, then plays them as one batch when runPendingAnimations is called. Reports wait in
 * the pending lists. runPendingAnimations copies each kind into additionsList, movesList or
 * changesList until its runnable starts it. Holders whose animation has begun are tracked in the
 * four animation lists. isRunning stays true while any of the eleven lists is non-empty. The end
 * listeners and endAnimation call dispatchFinishedWhenDone, so completion is reported once
 * everything is empty.
 */
package com.eltevia.bluelink_c.ui.widget.listanimator;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView item animator whose add and remove animations are supplied by a subclass
 * (animateAddImpl / animateRemoveImpl, with preAnimateAddImpl setting the start state). Moves and
 * changes use plain translation and cross-fade. Pending operations run in the order removals,
 * then moves and changes, then additions. Each item's add or remove starts after a delay of a
 * quarter of the duration per position, so rows follow one another.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * The base move and change animations never apply this interpolator; it is protected for
     * subclass animations.
     */
    protected Interpolator interpolator = new LinearInterpolator();

    /**
     * Items reported since the last runPendingAnimations call. That call empties all four lists.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<MoveInfo> pendingMoves = new ArrayList<>();
    private final List<ChangeInfo> pendingChanges = new ArrayList<>();

    /**
     * Batches handed to a runnable that may still be waiting. A runnable starts its batch only if
     * it can still remove that batch from here, so endAnimation and endAnimations cancel a waiting
     * batch by emptying or clearing these lists.
     */
    private final List<List<RecyclerView.ViewHolder>> additionsList = new ArrayList<>();
    private final List<List<MoveInfo>> movesList = new ArrayList<>();
    private final List<List<ChangeInfo>> changesList = new ArrayList<>();

    /**
     * Holders whose animation has started and not yet ended. The end listeners remove them, and
     * cancelAll cancels their view animations.
     */
    protected final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> changeAnimations = new ArrayList<>();

    /**
     * fromX and fromY already include any translation the view had when the move was reported.
     */
    private static class MoveInfo {
        final RecyclerView.ViewHolder holder;
        final int fromX, fromY, toX, toY;

        MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    private static class ChangeInfo {
        /**
         * Not final because endChangeAnimationIfNecessary nulls each holder as it finishes. An
         * entry with both holders null is complete.
         */
        RecyclerView.ViewHolder oldHolder, newHolder;
        final int fromX, fromY, toX, toY;

        ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                   int fromX, int fromY, int toX, int toY) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    public BaseItemAnimator() {
        super();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Runs as soon as a removal is reported, before it is queued; it does nothing by default.
     */
    protected void preAnimateRemoveImpl(final RecyclerView.ViewHolder holder) {
    }

    /**
     * Runs when an add is reported, before it is queued, so the item's start state is in place
     * before the batch runs.
     */
    protected void preAnimateAddImpl(final RecyclerView.ViewHolder holder) {
    }

    /**
     * runPendingAnimations calls this once for each queued removal and then adds the holder to
     * removeAnimations. The animation's end must remove it again and dispatch the finish, as
     * DefaultRemoveVpaListener does.
     */
    protected abstract void animateRemoveImpl(final RecyclerView.ViewHolder holder);

    /**
     * Called for each addition when its batch runs, followed by adding the holder to
     * addAnimations. DefaultAddVpaListener undoes both at the end.
     */
    protected abstract void animateAddImpl(final RecyclerView.ViewHolder holder);

    /**
     * Grows by a quarter of the remove duration per old position: position 3 with 120 ms gives 3 *
     * 120 / 4 = 90 ms.
     */
    protected long getRemoveDelay(final RecyclerView.ViewHolder holder) {
        return Math.abs(holder.getOldPosition() * getRemoveDuration() / 4);
    }

    /**
     * Uses the current adapter position: position 2 with 120 ms gives 2 * 120 / 4 = 60 ms.
     */
    protected long getAddDelay(final RecyclerView.ViewHolder holder) {
        return Math.abs(holder.getAdapterPosition() * getAddDuration() / 4);
    }

    @Override
    public void runPendingAnimations() {
        // These flags are read before any pending list is cleared, because the later delays depend
        // on which kinds this batch held.
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean additionsPending = !pendingAdditions.isEmpty();
        // With nothing queued, nothing starts and no finish is dispatched.
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            return;
        }
        // Removals have no earlier step to wait for, so they start at once.
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            doAnimateRemove(holder);
        }
        pendingRemovals.clear();

        if (movesPending) {
            // Copying means items reported while this batch waits go into a fresh pending list
            // instead of this batch.
            final List<MoveInfo> moves = new ArrayList<>(pendingMoves);
            movesList.add(moves);
            pendingMoves.clear();
            Runnable mover = new Runnable() {
                @Override
                public void run() {
                    // If endAnimation or endAnimations already dropped this batch, it must not
                    // start.
                    if (!movesList.remove(moves)) {
                        return;
                    }
                    for (MoveInfo info : moves) {
                        animateMoveImpl(info.holder, info.fromX, info.fromY, info.toX, info.toY);
                    }
                }
            };
            // When the batch also held removals, moves start one remove duration later, posted on
            // the first moved item's view; otherwise they start at once.
            if (removalsPending) {
                ViewCompat.postOnAnimationDelayed(moves.get(0).holder.itemView, mover, getRemoveDuration());
            } else {
                mover.run();
            }
        }

        if (changesPending) {
            final List<ChangeInfo> changes = new ArrayList<>(pendingChanges);
            changesList.add(changes);
            pendingChanges.clear();
            Runnable changer = new Runnable() {
                @Override
                public void run() {
                    if (!changesList.remove(changes)) {
                        return;
                    }
                    for (ChangeInfo change : changes) {
                        animateChangeImpl(change);
                    }
                }
            };
            if (removalsPending) {
                // The first old holder's view carries the delayed runnable.
                RecyclerView.ViewHolder holder = changes.get(0).oldHolder;
                ViewCompat.postOnAnimationDelayed(holder.itemView, changer, getRemoveDuration());
            } else {
                changer.run();
            }
        }

        if (additionsPending) {
            final List<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
            additionsList.add(additions);
            pendingAdditions.clear();
            Runnable adder = new Runnable() {
                @Override
                public void run() {
                    if (!additionsList.remove(additions)) {
                        return;
                    }
                    for (RecyclerView.ViewHolder holder : additions) {
                        doAnimateAdd(holder);
                    }
                }
            };
            // Additions wait for the removals plus the longer of moves and changes. With remove
            // 120 ms, move 250 ms and change 200 ms the wait is 120 + 250 = 370 ms; with only
            // moves it is just the move duration.
            if (removalsPending || movesPending || changesPending) {
                long removeDuration = removalsPending ? getRemoveDuration() : 0;
                long moveDuration = movesPending ? getMoveDuration() : 0;
                long changeDuration = changesPending ? getChangeDuration() : 0;
                long totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
                ViewCompat.postOnAnimationDelayed(additions.get(0).itemView, adder, totalDelay);
            } else {
                adder.run();
            }
        }
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        // Any earlier animation is ended first, so the view is in its final state before the new
        // start state is set.
        endAnimation(holder);
        preAnimateRemoveImpl(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    private void doAnimateRemove(final RecyclerView.ViewHolder holder) {
        animateRemoveImpl(holder);
        removeAnimations.add(holder);
    }

    private void doAnimateAdd(final RecyclerView.ViewHolder holder) {
        animateAddImpl(holder);
        addAnimations.add(holder);
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        // Adding the current translation makes an item caught mid-move start from where it is
        // drawn: fromY 100 with translationY 20 gives 120.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        // The translation is read above because endAnimation resets it to 0 when a move for this
        // holder is still queued.
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // With no distance to travel, the move finishes now and false is returned, so nothing is
        // added to run later.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is offset back to where it was drawn, and animateMoveImpl later animates the
        // translation to 0. Example: fromY 120 and toY 40 give deltaY -80, so translationY becomes
        // 80 and the row still appears at 120.
        if (deltaX != 0) {
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    private void animateMoveImpl(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // Only the axes that moved get a target.
        if (deltaX != 0) {
            ViewCompat.animate(view).translationX(0);
        }
        if (deltaY != 0) {
            ViewCompat.animate(view).translationY(0);
        }
        moveAnimations.add(holder);
        // ViewCompat.animate hands back the view's one shared animator, so this duration and
        // listener apply to the translations set above.
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
        animation.setDuration(getMoveDuration()).setListener(new VpaListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
                dispatchMoveStarting(holder);
            }

            @Override
            public void onAnimationCancel(View view) {
                // On cancel, the moved axes jump to their end position.
                if (deltaX != 0) {
                    view.setTranslationX(0);
                }
                if (deltaY != 0) {
                    view.setTranslationY(0);
                }
            }

            @Override
            public void onAnimationEnd(View view) {
                // Detaching first means later animations on the same shared animator cannot call
                // back into this finished move.
                animation.setListener(null);
                dispatchMoveFinished(holder);
                moveAnimations.remove(holder);
                dispatchFinishedWhenDone();
            }
        }).start();
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // The same holder on both sides means only its position changed, so it is handled as a
        // plain move.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        // The current transforms are saved before endAnimation, which can reset them, and restored
        // after it, so the old view fades and slides from where it is drawn now.
        final float prevTranslationX = oldHolder.itemView.getTranslationX();
        final float prevTranslationY = oldHolder.itemView.getTranslationY();
        final float prevAlpha = oldHolder.itemView.getAlpha();
        endAnimation(oldHolder);
        // This is the distance left after the old view's current offset: from 0 to 60 with
        // translationX 20 gives 40, so the new view starts 40 back and slides to 0.
        int deltaX = (int) (toX - fromX - prevTranslationX);
        int deltaY = (int) (toY - fromY - prevTranslationY);
        oldHolder.itemView.setTranslationX(prevTranslationX);
        oldHolder.itemView.setTranslationY(prevTranslationY);
        oldHolder.itemView.setAlpha(prevAlpha);
        // With no new holder, only the old view is animated. Otherwise the new view starts
        // invisible.
        if (newHolder != null && newHolder.itemView != null) {
            endAnimation(newHolder);
            newHolder.itemView.setTranslationX(-deltaX);
            newHolder.itemView.setTranslationY(-deltaY);
            newHolder.itemView.setAlpha(0);
        }
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
        return true;
    }

    private void animateChangeImpl(final ChangeInfo changeInfo) {
        final RecyclerView.ViewHolder holder = changeInfo.oldHolder;
        final View view = holder == null ? null : holder.itemView;
        final RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
        final View newView = newHolder != null ? newHolder.itemView : null;
        // The old view slides the full layout distance while fading out. Its end resets alpha and
        // translation to neutral values before the finish is reported.
        if (view != null) {
            changeAnimations.add(changeInfo.oldHolder);
            final ViewPropertyAnimatorCompat oldViewAnim = ViewCompat.animate(view).setDuration(getChangeDuration());
            oldViewAnim.translationX(changeInfo.toX - changeInfo.fromX);
            oldViewAnim.translationY(changeInfo.toY - changeInfo.fromY);
            oldViewAnim.alpha(0).setListener(new VpaListenerAdapter() {
                @Override
                public void onAnimationStart(View view) {
                    dispatchChangeStarting(changeInfo.oldHolder, true);
                }

                @Override
                public void onAnimationEnd(View view) {
                    oldViewAnim.setListener(null);
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                    dispatchChangeFinished(changeInfo.oldHolder, true);
                    changeAnimations.remove(changeInfo.oldHolder);
                    dispatchFinishedWhenDone();
                }
            }).start();
        }
        // The new view slides from its offset back to 0 while fading in.
        if (newView != null) {
            changeAnimations.add(changeInfo.newHolder);
            final ViewPropertyAnimatorCompat newViewAnimation = ViewCompat.animate(newView);
            newViewAnimation.translationX(0).translationY(0).setDuration(getChangeDuration())
                    .alpha(1).setListener(new VpaListenerAdapter() {
                @Override
                public void onAnimationStart(View view) {
                    dispatchChangeStarting(changeInfo.newHolder, false);
                }

                @Override
                public void onAnimationEnd(View view) {
                    newViewAnimation.setListener(null);
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                    dispatchChangeFinished(changeInfo.newHolder, false);
                    changeAnimations.remove(changeInfo.newHolder);
                    dispatchFinishedWhenDone();
                }
            }).start();
        }
    }

    private void endChangeAnimation(List<ChangeInfo> infoList, RecyclerView.ViewHolder item) {
        // Walking backwards keeps later indices valid when an entry is removed. An entry is
        // dropped only once both of its holders are finished.
        for (int i = infoList.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = infoList.get(i);
            if (endChangeAnimationIfNecessary(changeInfo, item)) {
                if (changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                    infoList.remove(changeInfo);
                }
            }
        }
    }

    /**
     * Finishes both holders of one change; used when every animation is ended at once.
     */
    private void endChangeAnimationIfNecessary(ChangeInfo changeInfo) {
        if (changeInfo.oldHolder != null) {
            endChangeAnimationIfNecessary(changeInfo, changeInfo.oldHolder);
        }
        if (changeInfo.newHolder != null) {
            endChangeAnimationIfNecessary(changeInfo, changeInfo.newHolder);
        }
    }

    /**
     * Returns false when item is neither holder. Otherwise it nulls that slot, resets the view to
     * alpha 1 with no translation, and reports the change finished; oldItem tells which side it
     * was.
     */
    private boolean endChangeAnimationIfNecessary(ChangeInfo changeInfo, RecyclerView.ViewHolder item) {
        boolean oldItem = false;
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
        } else if (changeInfo.oldHolder == item) {
            changeInfo.oldHolder = null;
            oldItem = true;
        } else {
            return false;
        }
        item.itemView.setAlpha(1);
        item.itemView.setTranslationX(0);
        item.itemView.setTranslationY(0);
        dispatchChangeFinished(item, oldItem);
        return true;
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder item) {
        final View view = item.itemView;
        // Stops whatever the view's shared animator is running. Then every pending list and
        // waiting batch holding this item is searched, and each entry found is finished.
        ViewCompat.animate(view).cancel();
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(item);
                pendingMoves.remove(i);
            }
        }
        endChangeAnimation(pendingChanges, item);
        // Adds and removals that were queued but never started are reported finished here.
        if (pendingRemovals.remove(item)) {
            ViewHelper.clear(item.itemView);
            dispatchRemoveFinished(item);
        }
        if (pendingAdditions.remove(item)) {
            ViewHelper.clear(item.itemView);
            dispatchAddFinished(item);
        }
        // Batches already handed to a runnable are searched too. A batch left empty is dropped, so
        // its runnable returns without starting.
        for (int i = changesList.size() - 1; i >= 0; i--) {
            List<ChangeInfo> changes = changesList.get(i);
            endChangeAnimation(changes, item);
            if (changes.isEmpty()) {
                changesList.remove(i);
            }
        }
        for (int i = movesList.size() - 1; i >= 0; i--) {
            List<MoveInfo> moves = movesList.get(i);
            // animateMove ends a holder's queued move before queuing another, so a holder appears
            // in a batch at most once and the search can stop at the first match.
            for (int j = moves.size() - 1; j >= 0; j--) {
                if (moves.get(j).holder == item) {
                    view.setTranslationY(0);
                    view.setTranslationX(0);
                    dispatchMoveFinished(item);
                    moves.remove(j);
                    if (moves.isEmpty()) {
                        movesList.remove(i);
                    }
                    break;
                }
            }
        }
        for (int i = additionsList.size() - 1; i >= 0; i--) {
            List<RecyclerView.ViewHolder> additions = additionsList.get(i);
            if (additions.remove(item)) {
                ViewHelper.clear(item.itemView);
                dispatchAddFinished(item);
                if (additions.isEmpty()) {
                    additionsList.remove(i);
                }
            }
        }
        // Reports overall completion if this emptied the last list.
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        // True while anything is queued, waiting in a batch, or animating.
        return !pendingAdditions.isEmpty()
                || !additionsList.isEmpty()
                || !movesList.isEmpty()
                || !changesList.isEmpty()
                || !pendingChanges.isEmpty()
                || !pendingMoves.isEmpty()
                || !pendingRemovals.isEmpty()
                || !moveAnimations.isEmpty()
                || !removeAnimations.isEmpty()
                || !addAnimations.isEmpty()
                || !changeAnimations.isEmpty();
    }

    /**
     * Tells the RecyclerView that all animations have ended once nothing is pending or running.
     */
    protected void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimations() {
        // Everything queued or waiting is moved to its end state and reported finished: moves,
        // removals, additions and changes first, then the waiting move, add and change batches.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo item = pendingMoves.get(i);
            View view = item.holder.itemView;
            view.setTranslationY(0);
            view.setTranslationX(0);
            dispatchMoveFinished(item.holder);
            pendingMoves.remove(i);
        }
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = pendingRemovals.get(i);
            dispatchRemoveFinished(item);
            pendingRemovals.remove(i);
        }
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = pendingAdditions.get(i);
            ViewHelper.clear(item.itemView);
            dispatchAddFinished(item);
            pendingAdditions.remove(i);
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            endChangeAnimationIfNecessary(pendingChanges.get(i));
        }
        pendingChanges.clear();
        for (int i = movesList.size() - 1; i >= 0; i--) {
            List<MoveInfo> moves = movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                View view = moveInfo.holder.itemView;
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(moveInfo.holder);
            }
            moves.clear();
        }
        movesList.clear();
        for (int i = additionsList.size() - 1; i >= 0; i--) {
            List<RecyclerView.ViewHolder> additions = additionsList.get(i);
            for (int j = additions.size() - 1; j >= 0; j--) {
                RecyclerView.ViewHolder item = additions.get(j);
                ViewHelper.clear(item.itemView);
                dispatchAddFinished(item);
            }
            additions.clear();
        }
        additionsList.clear();
        for (int i = changesList.size() - 1; i >= 0; i--) {
            List<ChangeInfo> changes = changesList.get(i);
            for (int j = changes.size() - 1; j >= 0; j--) {
                endChangeAnimationIfNecessary(changes.get(j));
            }
            changes.clear();
        }
        changesList.clear();
        // Only started animations can remain at this point; if there are none, the method returns
        // without a finish dispatch.
        if (!isRunning()) {
            return;
        }
        // Started animations are cancelled and completion is dispatched directly.
        cancelAll(removeAnimations);
        cancelAll(moveAnimations);
        cancelAll(addAnimations);
        cancelAll(changeAnimations);
        dispatchAnimationsFinished();
    }

    private void cancelAll(List<RecyclerView.ViewHolder> viewHolders) {
        for (int i = viewHolders.size() - 1; i >= 0; i--) {
            ViewCompat.animate(viewHolders.get(i).itemView).cancel();
        }
    }

    /**
     * No-op listener, so the listeners above override only the callbacks they use.
     */
    protected static class VpaListenerAdapter implements ViewPropertyAnimatorListener {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    /**
     * Listener for a subclass's add animation: it clears the item's transforms when the animation
     * ends or is cancelled and reports the add as finished.
     */
    protected class DefaultAddVpaListener extends VpaListenerAdapter {

        RecyclerView.ViewHolder mViewHolder;

        public DefaultAddVpaListener(final RecyclerView.ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(mViewHolder);
        }

        @Override
        public void onAnimationCancel(View view) {
            ViewHelper.clear(view);
        }

        /**
         * Only the end reports the add finished and removes the holder from addAnimations; a
         * cancel just resets the view.
         */
        @Override
        public void onAnimationEnd(View view) {
            ViewHelper.clear(view);
            dispatchAddFinished(mViewHolder);
            addAnimations.remove(mViewHolder);
            dispatchFinishedWhenDone();
        }
    }

    /**
     * Listener for a subclass's remove animation: it clears the item's transforms when the
     * animation ends or is cancelled and reports the removal as finished.
     */
    protected class DefaultRemoveVpaListener extends VpaListenerAdapter {

        RecyclerView.ViewHolder mViewHolder;

        public DefaultRemoveVpaListener(final RecyclerView.ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(mViewHolder);
        }

        @Override
        public void onAnimationCancel(View view) {
            ViewHelper.clear(view);
        }

        /**
         * Reports the removal finished and drops the holder from removeAnimations, which
         * doAnimateRemove filled, then checks for overall completion.
         */
        @Override
        public void onAnimationEnd(View view) {
            ViewHelper.clear(view);
            dispatchRemoveFinished(mViewHolder);
            removeAnimations.remove(mViewHolder);
            dispatchFinishedWhenDone();
        }
    }
}
