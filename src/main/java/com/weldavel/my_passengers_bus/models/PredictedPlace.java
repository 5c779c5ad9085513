/*
 * Holds a place prediction: its description, two ids and matched substrings, each given as an
 * offset and a length. There are no setters or value constructors, so fields stay null or zero
 * unless written by reflection.
 */
package com.weldavel.my_passengers_bus.models;

public class PredictedPlace {

    private String description;
    private String place_id;
    private String id;
    private MatchedSubstring[] matched_substrings;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public MatchedSubstring[] getMatchedSubstrings() {
        return matched_substrings;
    }

    public String getPlaceId() {
        return place_id;
    }

    public static class MatchedSubstring {
        int length;
        int offset;

        public int getLength() {
            return length;
        }

        public int getOffset() {
            return offset;
        }
    }
}
