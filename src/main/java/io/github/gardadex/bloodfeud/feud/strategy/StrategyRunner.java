package io.github.gardadex.bloodfeud.feud.strategy;

import io.github.gardadex.bloodfeud.feud.Feud;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs a night's strategy on an executor with a local fallback.
 *
 * <p>The remote strategist decides on the executor. When the result is
 * asked for, a missing, slow, interrupted or failed answer makes the local
 * strategist decide instead, on the caller's thread.
 */
public final class StrategyRunner {

    private final Feud.PendingStrategy job;
    private final Strategist local;
    private final CompletableFuture<List<Strategist.Decision>> future;
    private String fellBack;

    private StrategyRunner(Feud.PendingStrategy job, Strategist local,
                           CompletableFuture<List<Strategist.Decision>> future) {
        this.job = job;
        this.local = local;
        this.future = future;
    }

    /** Start tonight's strategy with {@code remote} on {@code executor}, falling back to {@code local}. */
    public static StrategyRunner start(Feud.PendingStrategy job, Strategist remote, Strategist local, Executor executor) {
        // The remote strategist starts at once on the executor, not when result() is called.
        return new StrategyRunner(job, local, CompletableFuture.supplyAsync(() -> job.decide(remote), executor));
    }

    /** Convenience: decide on the common pool, using the same strategist as fallback. */
    public static StrategyRunner start(Feud.PendingStrategy job, Strategist strategist) {
        // Here the fallback runs the same strategist again, on the caller's thread.
        return start(job, strategist, strategist, ForkJoinPool.commonPool());
    }

    /** The job to integrate. */
    public Feud.PendingStrategy job() {
        return job;
    }

    /** Whether an answer is in (so a {@link #result(long)} will not wait). */
    public boolean ready() {
        return future.isDone();
    }

    /**
     * Wait up to {@code timeoutMillis} for the remote strategist's decisions,
     * and fall back to the local strategist for the whole night if there is
     * no answer, it is too slow, the wait is interrupted, or it failed.
     */
    public List<Strategist.Decision> result(long timeoutMillis) {
        try {
            // A negative timeout counts as 0. Then the call only takes an answer that is already
            // in.
            List<Strategist.Decision> got = future.get(Math.max(0L, timeoutMillis), TimeUnit.MILLISECONDS);
            // A null answer is treated like no answer.
            if (got != null) return got;
            fellBack = "no answer";
        } catch (TimeoutException e) {
            // The future is marked cancelled, so a late answer is never used.
            future.cancel(true); // stop asking; the night is moving on
            fellBack = "too slow";
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller still sees it.
            Thread.currentThread().interrupt();
            fellBack = "interrupted";
        } catch (Exception e) {
            // Failures arrive wrapped, so the cause is reported when there is one.
            fellBack = String.valueOf(e.getCause() != null ? e.getCause() : e);
        }
        // This runs on the caller's thread. Anything the local strategist throws reaches the
        // caller.
        return job.decide(local);
    }

    /** Why the fallback ran, or null if the remote strategist answered. */
    public String fellBack() {
        return fellBack;
    }
}
