/*
 * Callback pair used by Api.getStay to hand back either a parsed body or an error message.
 */
package fr.lanroren.maccas.network.interfaces;

public interface RestDelegate {

    void onSuccess(Object response);
    void onError(String message);
}
