package fr.lanroren.maccas.network;

import java.io.IOException;

/**
 * Thrown by ConnectivityInterceptor when the device has no network, before any request is sent.
 */
public class ConnectivityException extends IOException {

    /**
     * An IOException, so Retrofit reports it through onFailure like other network errors.
     */
    public ConnectivityException() {
        super("No network connectivity");
    }
}
