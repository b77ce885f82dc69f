package com.jalbenex.payment.wallet.adapter;

/**
 * Holds three string fields of wallet information.
 */
public final class WalletInfo {
    
    /** The key field. */
    private String key;
    /** The label field. */
    private String label;
    /** The value field. */
    private String value;
    
    /**
     * Gets the key.
     *
     * @return the key
     */
    private String getKey() {
        // Like every accessor here, this is private. The three fields can only be read or set from
        // inside this class, and otherwise stay null.
        return key;
    }

    /**
     * Sets the key.
     *
     * @param key the key to set
     */
    private void setKey(String key) {
        // No checks are made; null or empty strings are stored as given.
        this.key = key;
    }

    /**
     * Gets the label.
     *
     * @return the label
     */
    private String getLabel() {
        return label;
    }

    /**
     * Sets the label.
     *
     * @param label the label to set
     */
    private void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    private String getValue() {
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value the value to set
     */
    private void setValue(String value) {
        this.value = value;
    }
}
