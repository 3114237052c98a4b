/*
 * Contract for a location source that can be queried, started and stopped.
 */
package com.belreno.utils;

public interface ILocationClient {
    boolean isEnabled();
    void startListen(ILocationHandler lHandler);
    void stopListen();
}
