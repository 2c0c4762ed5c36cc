// Stand-in for the game's server database (see FirebaseDatabase.java): one value read.
package com.google.firebase.database;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DataSnapshot {
    private final JsonNode value;

    DataSnapshot(JsonNode value) {
        this.value = value;
    }

    /** The value converted to the given class, or null when there is none or it does not convert. */
    public <T> T getValue(Class<T> valueType) {
        try {
            return value == null || value.isNull() ? null : new ObjectMapper().treeToValue(value, valueType);
        } catch (Exception e) {
            return null;
        }
    }
}
