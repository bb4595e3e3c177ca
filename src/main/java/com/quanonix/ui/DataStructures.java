package com.quanonix.ui;

import java.io.Serializable;
import java.util.HashMap;

public class DataStructures { //class for some structures used in DMI
    /**
     * String-to-String map written and read with object streams. QuanonixTest reads
     * op_history.txt back as this type.
     */
    public static class SerialHashMap extends HashMap<String, String> implements Serializable {
    }
}
