/*
 * Contract that turns a list of stays and a list of keyword strings into a list of stays.
 */
package fr.lanroren.maccas.ui.interfaces;

import fr.lanroren.maccas.model.Stay;

import java.util.List;

public interface StayFilterCriteria {
    public List<Stay> criteria(List<Stay> stays,List<String> keywords);
}
