package com.zallador.is.health;

/** The server's keeper of health indicators, as handed to other parts by SagHealthIndicatorManagerHolder. */
public interface ISagHealthIndicatorManager {
}
