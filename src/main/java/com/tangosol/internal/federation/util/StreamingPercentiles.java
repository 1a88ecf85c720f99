package com.tangosol.internal.federation.util;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * A streaming estimate of the percentiles of a series of values: a histogram of equal buckets
 * over a range, plus one bucket for the values above it.
 */
public class StreamingPercentiles
    {
    /**
     * Construct a StreamingPercentiles over a range of values.
     *
     * @param lLow   the low end of the range
     * @param lHigh  the high end of the range
     */
    public StreamingPercentiles(long lLow, long lHigh)
        {
        f_lLow   = lLow;
        f_cWidth = Math.max(1L, (lHigh - lLow + BUCKETS - 1) / BUCKETS);
        }

    /**
     * Count a value.
     *
     * @param lValue  the value
     */
    public void incrementCount(long lValue)
        {
        int i = lValue <= f_lLow ? 0 : (int) Math.min(BUCKETS, (lValue - f_lLow - 1) / f_cWidth);

        f_aCount.incrementAndGet(i);
        f_lMax.accumulateAndGet(lValue, Math::max);
        }

    /**
     * Forget all counted values.
     */
    public void reset()
        {
        for (int i = 0; i <= BUCKETS; i++)
            {
            f_aCount.set(i, 0L);
            }
        f_lMax.set(0L);
        }

    /**
     * @param nPercentile  the percentile (0-100)
     *
     * @return the upper bound of the bucket holding the percentile, 0 if nothing was counted
     */
    public long getPercentileUpperbound(int nPercentile)
        {
        long cTotal = 0L;
        for (int i = 0; i <= BUCKETS; i++)
            {
            cTotal += f_aCount.get(i);
            }

        long cTarget = (cTotal * nPercentile + 99) / 100;
        long cSum    = 0L;
        for (int i = 0; i < BUCKETS && cTotal > 0; i++)
            {
            cSum += f_aCount.get(i);
            if (cSum >= cTarget)
                {
                return f_lLow + (i + 1) * f_cWidth;
                }
            }
        return f_lMax.get();
        }

    // ----- data members ---------------------------------------------------

    /**
     * The number of buckets over the range.
     */
    private static final int BUCKETS = 100;

    /**
     * The low end of the range.
     */
    private final long f_lLow;

    /**
     * The width of a bucket.
     */
    private final long f_cWidth;

    /**
     * The counts by bucket; the last bucket counts the values above the range.
     */
    private final AtomicLongArray f_aCount = new AtomicLongArray(BUCKETS + 1);

    /**
     * The largest value counted.
     */
    private final AtomicLong f_lMax = new AtomicLong();
    }
