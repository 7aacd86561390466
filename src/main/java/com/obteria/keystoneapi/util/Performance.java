/*
 * Accumulates timing for one named task. startMeasure and stopMeasure bracket each run, and
 * mTimeMs holds the open start time, or -1 when no run is open. Each stop adds the elapsed
 * milliseconds to a running total and to a per-run list, and addMeasuredDataSize records byte
 * counts the same way. reset returns every counter, time and list to the never-started state.
 */
package com.obteria.keystoneapi.util;

import java.util.LinkedList;

/**
 * This class represents performance of different task
 */
final class Performance {
	public Performance(String name) {
		if (name != null && !name.isEmpty()) {
			mName = name;
		}

		// Field initializers, including the two lists and the unknown default name, run before
		// this body, so reset can clear the lists here.
		reset();
	}

	public final void addMeasuredDataSize(long data) {
		mSingleDataSizes.add(data);
		mTotalDataSize += data;
	}

	public final long getCount() {
		return mCount;
	}

	public final long getFirstStartTimeMs() {
		return mFirstStartTimeMs;
	}

	public final long getLastEndTimeMs() {
		return mLastEndTimeMs;
	}

	public final String getName() {
		return mName;
	}

	/**
	 * Returns the live list, so a caller that modifies it changes this tracker's data.
	 */
	public final LinkedList<Long> getSingleDataSizes() {
		return mSingleDataSizes;
	}

	public final LinkedList<Long> getSingleDurationMss() {
		return mSingleDurationMss;
	}

	public final long getTotalDataSize() {
		return mTotalDataSize;
	}

	public final long getTotalDurationMs() {
		return mTotalDurationMs;
	}

	public final void reset() {
		mCount = 0;
		mFirstStartTimeMs = -1; // not started
		mLastEndTimeMs = -1; // not ended
		mTimeMs = -1; // not started
		mTotalDurationMs = 0;
		mTotalDataSize = 0;
		mSingleDurationMss.clear();
		mSingleDataSizes.clear();
	}

	public final void startMeasure() {
		// A second start while a run is open is ignored, keeping the original start time without
		// raising the count.
		if (mTimeMs != -1) {
			// in measuring state
			return;
		}

		mTimeMs = getNowMs();

		// Only the first run after a reset records the first start time.
		if (mCount == 0) {
			mFirstStartTimeMs = mTimeMs;
		}

		mCount++;
	}

	public final boolean stopMeasure() {
		// Returns false without recording when no run is open; PerformanceSuite uses this result
		// to decide whether to report.
		if (mTimeMs == -1) {
			// in not measuring state
			return false;
		}

		mLastEndTimeMs = getNowMs();
		// For a start at 1000 and a stop at 1250 this is 250, which is added to the total and
		// appended to the per-run list.
		long timeDeltaMs = mLastEndTimeMs - mTimeMs;

		mTotalDurationMs += timeDeltaMs;

		mSingleDurationMss.add(new Long(timeDeltaMs));

		// reset start time
		mTimeMs = -1L;

		return true;
	}


	private long getNowMs() {
		return System.currentTimeMillis();
	}

	// FIELDS

	private String mName = "unknown";

	// number of measures
	private long mCount;

	private long mFirstStartTimeMs;

	private long mLastEndTimeMs;

	// Start time
	private long mTimeMs;

	private long mTotalDurationMs;

	private long mTotalDataSize;

	private LinkedList mSingleDurationMss = new LinkedList();
	private LinkedList mSingleDataSizes = new LinkedList();
}
