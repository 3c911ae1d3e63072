package com.b.a.a;

/**
 * String pair
 */
public class StringPair {
    /**
     * First string
     */
    public String key;

    /**
     * Second string
     */
    public String value;

    /**
     * Set both strings in the pair
     *
     * @param key   the first string in the pair
     * @param value the second string in the pair
     */
    public void set(String key, String value) {
        // Both fields are public, so set can be bypassed, and neither value is checked for null.
        this.key = key;
        this.value = value;
    }

}
