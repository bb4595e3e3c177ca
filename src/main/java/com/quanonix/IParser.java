/*
 * Lets a parser that works on ItemArray records serve the DmiTransport calls, which use
 * FieldSetList records. Each transport default first turns the pending sets into items, which
 * empties the pending list. It then runs the matching parse or combine step and appends the
 * finished and still-open items back as new field sets. Conversion recurses in both directions, so
 * child fields become properties and properties become children again.
 */
package com.quanonix;

import android.content.Context;

import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;
import com.quanonix.publicobj.Field;
import com.quanonix.publicobj.Item;
import com.quanonix.publicobj.ItemArray;

/**
 * Implementations are created by class name in ParseThread and need a public no-argument
 * constructor. A return of 0 means success.
 * The older form of DmiTransport over publicobj.ItemArray: ParseThread loads it as a DmiTransport,
 * openFile~initModule, connect~parse(String), sendData~parse(byte[]), disconnect~CombineMultiFields,
 * with the items moved between the two record models.
 */
public interface IParser extends DmiTransport {
    public int parse(int contentType, String content, ItemArray itemArray, ItemArray unPasItemArray);
    public int parse(int contentType, byte[] content, int contentSize, ItemArray itemArray, ItemArray unPasItemArray);
    public void CombineMultiFields(ItemArray listResult);
    public int initModule(Context context,int contentType,String policy);

    default int openFile(Context context, int mode, String filename) {
        return initModule(context, mode, filename);
    }

    default int connect(int contentType, String content, FieldSetList items, FieldSetList pending) {
        // toItems empties pending, so any items still open after parsing must be moved back below
        // or they are lost.
        ItemArray done = new ItemArray(), open = toItems(pending);
        int code = parse(contentType, content, done, open);
        // moveTo only appends, so sets already held in items are kept and the new ones follow
        // them.
        moveTo(done, items);
        moveTo(open, pending);
        return code;
    }

    default int sendData(int contentType, byte[] content, int size, FieldSetList items, FieldSetList pending) {
        ItemArray done = new ItemArray(), open = toItems(pending);
        int code = parse(contentType, content, size, done, open);
        moveTo(done, items);
        moveTo(open, pending);
        return code;
    }

    default void disconnect(FieldSetList pending) {
        ItemArray open = toItems(pending);
        // Combining sees only the open items, and its result becomes the whole new content of
        // pending.
        CombineMultiFields(open);
        moveTo(open, pending);
    }

    static ItemArray toItems(FieldSetList sets) {
        ItemArray items = new ItemArray();
        // Fields are flattened in the order fieldsByType yields its lists, so order across types
        // follows that map.
        for (FieldSet set : sets.items) {
            Item item = new Item();
            for (java.util.ArrayList<com.quanonix.data.Field> list : set.fieldsByType.values())
                for (com.quanonix.data.Field field : list)
                    item.AddField(toField(field));
            items.AddItem(item);
        }
        // Clearing the source here is what lets moveTo refill the same list later without
        // duplicating sets.
        sets.clear();
        return items;
    }

    static Field toField(com.quanonix.data.Field field) {
        Field result = new Field(field.type, field.value);
        // Each level of nesting costs one recursive call, so a field three levels deep recurses
        // three times.
        for (com.quanonix.data.Field child : field.children)
            result.AddProperty(toField(child));
        return result;
    }

    static void moveTo(ItemArray items, FieldSetList sets) {
        // Each item yields exactly one new set, including an item with no fields, which gives an
        // empty set.
        for (Item item : items.m_objItemArray) {
            FieldSet set = new FieldSet();
            for (java.util.ArrayList<Field> list : item.m_objFieldArray.values())
                for (Field field : list)
                    set.addField(toDataField(field));
            sets.addSet(set);
        }
    }

    static com.quanonix.data.Field toDataField(Field field) {
        // Mirrors toField, mapping properties back to children so a round trip keeps the nesting.
        com.quanonix.data.Field result = new com.quanonix.data.Field(field.m_nID, field.m_strBuffer);
        for (Field child : field.m_property)
            result.addChild(toDataField(child));
        return result;
    }
}
