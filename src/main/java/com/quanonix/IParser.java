package com.quanonix;

import android.content.Context;

import com.quanonix.publicobj.ItemArray;

/**
 * Implementations are created by class name in ParseThread and need a public no-argument
 * constructor. A return of 0 means success.
 */
public interface IParser {
    public int parse(int contentType, String content, ItemArray itemArray, ItemArray unPasItemArray);
    public int parse(int contentType, byte[] content, int contentSize, ItemArray itemArray, ItemArray unPasItemArray);
    public void CombineMultiFields(ItemArray listResult);
    public int initModule(Context context,int contentType,String policy);
}
