package com.quanonix.log;

/** Names of the data module types, by module type (the index). */
public final class ModuleNames {
    public static final String[] NAMES = {
        "phonebook", "calendar", "sms", "bookmark", "photo", "media", "task", "settings", "alarm"
    };
    /** The same table under the name the transfer code reads. */
    public static final String[] names = NAMES;

    private ModuleNames() {
    }
}
