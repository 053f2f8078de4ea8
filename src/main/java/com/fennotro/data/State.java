package com.fennotro.data;

/**
 * A state of the country: its id (code) and name. Lists show the name.
 */
public class State {

    public final String id;
    public final String code;
    public final String name;

    public State(String id, String name) {
        this.id = id;
        this.code = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
