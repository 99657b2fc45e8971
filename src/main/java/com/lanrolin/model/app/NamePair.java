package com.lanrolin.model.app;

/**
 * A name with its display label, e.g. a day and the data saved on it.
 */
public class NamePair {

    private final String name;
    private final String label;

    public NamePair(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
