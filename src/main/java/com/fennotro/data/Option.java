/*
 * Holds a named option with an id; hasOption reports whether any option in a list matches both an
 * id and a name, and toString shows the name.
 */
package com.fennotro.data;

import java.util.ArrayList;

public final class Option {
    public final String id;
    public final String name;
    public String value;

    public Option(String id, String val) {
        this.id = id;
        this.name = val;
    }

    public Option(String val, String optionName, int value) {
        this.id = "";
        this.name = val;
        this.value = optionName;
    }

    public static Boolean hasOption(String id, String name, ArrayList<Option> options) {
        Boolean result = false;
        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            // Only the stored name is trimmed, so a stored " Red" matches "Red", but a query with
            // spaces does not match.
            if (option.name.trim().equals(name)) {
                if (option.id.equals(id)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
