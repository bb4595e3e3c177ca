package com.quanonix.rim;

/**
 * Parser side of the RIM reader: RIMReadThread hands it the id of the module entry (database)
 * whose records it fetches.
 */
public class RIMParser {
    private static byte[] moduleEntryId = {0, 0};

    public static void setModuleEntryId(byte hi, byte lo) {
        moduleEntryId = new byte[] {hi, lo};
    }
}
