/*
 * Wraps one indicator and the builder it should fill as a Callable, so the check can run as a task
 * whose result is that same builder.
 */
package com.zallador.is.health;

import java.util.concurrent.Callable;

import org.springframework.boot.actuate.health.Health.Builder;

/** Runs one health indicator's check into its builder. */
public class SagHealthIndicatorExecutor implements Callable<Builder> {

    private final SagHealthIndicator indicator;
    private final Builder builder;

    public SagHealthIndicatorExecutor(SagHealthIndicator indicator, Builder builder) {
        this.indicator = indicator;
        this.builder = builder;
    }

    @Override
    public Builder call() throws Exception {
        // The check writes into the builder passed in; an exception it throws leaves call
        // unchanged and reaches whoever collects the task's result.
        indicator.check(builder);
        return builder;
    }
}
