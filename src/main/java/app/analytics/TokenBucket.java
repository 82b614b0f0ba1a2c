/*
 * Rate limiter where each granted call spends one token. Tokens refill fractionally with elapsed
 * time, and all state changes happen under one lock.
 */
package app.analytics;

import annotation.ExposedForTesting;

public class TokenBucket implements RateLimiterContract {

  public final Object lock = new Object();
  public final int capacity;
  public final long refillIntervalMillis;
  public long lastRefillTime;
  public double tokens;

  public TokenBucket(int capacity, long refillIntervalMillis) {
    this.capacity = capacity;
    // The bucket starts full, so early calls skip refilling until a token is spent.
    this.tokens = capacity;
    this.refillIntervalMillis = refillIntervalMillis;
  }

  public TokenBucket() {
    // Defaults are 60 tokens, with one token regained every 2000 ms.
    this(60, 2000L);
  }
   @Override
  public boolean tryAcquire() {
    synchronized (lock) {
      long now = System.currentTimeMillis();
      if (tokens < capacity) {
        // Elapsed time is converted into fractional tokens. With the 2000 ms default, 500 ms since
        // the last call adds 0.25.
        double tokenDelta = (now - lastRefillTime) / (double) refillIntervalMillis;
        if (tokenDelta > 0) {
          tokens = Math.min(capacity, tokens + tokenDelta);
        }
      }
      // This is updated on every call, even at capacity, so idle time while full is never banked.
      lastRefillTime = now;
      if (tokens >= 1) {
        tokens -= 1;
      } else {
        // No tokens available.
        Logger.log("No more tokens available.");
        return false;
      }
    }
    return true;
  }

  @ExposedForTesting
  public void setLastRefillTime(long lastRefillTime) {
    this.lastRefillTime = lastRefillTime;
  }

  @ExposedForTesting
  public void setTokens(long tokens) {
    this.tokens = tokens;
  }
}
