/*
 * Wraps another JobQueue and caches its count and next run time, so repeated queries can skip the
 * delegate. Insert, remove and getJobId clear both caches, and pollJob lowers the cached count
 * after each successful poll. Once the cached count falls below one, pollJob and countReady answer
 * empty without asking the delegate until a write clears the cache.
 */
package org.velreren.basecore.jobquequ;

import java.util.Collection;

public class LimitedJobQueue implements JobQueue {

	JobQueue delegate;
	private QueryCounter counter;

	public LimitedJobQueue(JobQueue delegate) {
		this.delegate = delegate;
		counter = new QueryCounter();
	}

	@Override
	public long getJobId(JobHolder job) {
		counter.clearCache();
		return delegate.getJobId(job);
	}

	@Override
	public JobHolder getJob(long id) {
		return delegate.getJob(id);
	}

	@Override
	public void remove(JobHolder job) {
		counter.clearCache();
		delegate.remove(job);
	}

	@Override
	public long insert(JobHolder job) {
		counter.clearCache();
		return delegate.insert(job);
	}

	@Override
	public int count() {
		// A null cache means unknown, so the delegate is asked once and the answer is reused until
		// the next write.
		if (counter.cachedCount == null) {
			counter.cachedCount = delegate.count();
		}
		return counter.cachedCount;
	}

	@Override
	public JobHolder pollJob(boolean downwards, Collection<String> runningJobGroups) {
		// Short-circuits only when a cached count exists and is zero or less; an unknown count
		// always reaches the delegate.
		if (counter.cachedCount != null && counter.cachedCount < 1) {
			return null;
		}

		JobHolder jobHolder = delegate.pollJob(downwards, runningJobGroups);
		if (jobHolder == null) {
			// Fills the count cache if it is empty, so the next poll can return early without the
			// delegate.
			count();
		} else if (counter.cachedCount != null) {
			// Example: a cached count of 3 becomes 2 after a job is handed out.
			counter.cachedCount--;
		}
		return jobHolder;
	}

	@Override
	public int countReady(boolean now, Collection<String> excludeGroups) {
		// Same early exit as pollJob, answering 0 ready jobs.
		if (counter.cachedCount != null && counter.cachedCount < 1) {
			return 0;
		}
		int count = delegate.countReady(now, excludeGroups);
		if (count == 0) {
			count();
		}
		return count;
	}

	@Override
	public Long getNextRunTime(boolean now) {
		// The cached value is tied to the now flag it was fetched with; asking with the other flag
		// refetches and replaces it.
		if (counter.cachedResult == null) {
			counter.cachedResult = new QueryCounter.CachedResult(now, delegate.getNextRunTime(now));
		} else {
			// Example: calls with true, then false, then true each hit the delegate, because only
			// one flag's result is kept.
			if (!counter.cachedResult.matches(now)) {
				counter.cachedResult.update(now, delegate.getNextRunTime(now));
			}
		}
		return counter.cachedResult.value;
	}

	private static class QueryCounter {

		/**
		 * Null means not yet fetched, or cleared by a write.
		 */
		Integer cachedCount;

		CachedResult cachedResult;

		public void clearCache() {
			cachedCount = null;
			cachedResult = null;
		}

		private static class CachedResult {
			Long value;
			/**
			 * The now argument the cached value was fetched with.
			 */
			boolean flag;

			private boolean matches(boolean flag) {
				return this.flag == flag;
			}

			private CachedResult(boolean flag, Long value) {
				this.value = value;
				this.flag = flag;
			}

			public void update(boolean flag, Long value) {
				this.value = value;
				this.flag = flag;
			}
		}
	}
}
