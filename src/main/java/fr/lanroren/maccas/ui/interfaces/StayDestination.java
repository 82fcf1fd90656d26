/*
 * Contract for stay destinations to report whether each one is a region.
 */
package fr.lanroren.maccas.ui.interfaces;

public interface StayDestination {
    boolean isRegion();
}
