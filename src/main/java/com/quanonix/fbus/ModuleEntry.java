package com.quanonix.fbus;

/**
 * One SMS folder of an FBUS phone: the folder type asked for its message indexes, and the folder.
 */
public class ModuleEntry {
    public String folderType;
    public String folder;
}
