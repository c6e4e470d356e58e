/*
 * Collects chosen answers into three separate sorted sets of keys, values and positions. The set
 * methods add to a set rather than replace it, and the getters return the live sets.
 */
package com.beltara.models;

import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class TestAnswerModel {
    /**
     * TreeSet sorts its entries and drops duplicates, and the three sets aren't linked to each
     * other. For example, adding key "b" with position 1 and then key "a" with position 2 reads
     * back as keys [a, b] and positions [1, 2], so index pairing across the sets is lost. Adding
     * null throws NullPointerException under natural ordering.
     */
    private Set<String> key = new TreeSet<>();
    private Set<String> value = new TreeSet<>();
    private Set<Integer> position = new TreeSet<>();

    public Set<String> getKey() {
        return key;
    }

    /**
     * This adds rather than replaces, so calling it twice with "x" leaves a single "x".
     */
    public void setKey(String item) {
        this.key.add(item);
    }

    public Set<String> getValue() {
        return value;
    }

    public void setValue(String item) {
        this.value.add(item);
    }

    public Set<Integer> getPosition() {
        return position;
    }

    public void setPosition(Integer i) {
        this.position.add(i);
    }

    @NotNull
    @Override
    public String toString() {
        // Prints the three sets in a row, for example "[a, b], [x], [1, 2]".
        return getKey().toString() + ", " + getValue().toString() + ", " + getPosition().toString();
    }
}
