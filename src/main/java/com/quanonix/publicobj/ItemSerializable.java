/*
 * Saves single Items to app-private files through Java object serialization and reads them back by
 * file name. SerializeItem names each file from a timestamp, writes the Item and records the name
 * in m_arStrFileName. ReverseSerializeItem and removeSerializedFile take such a name. I/O failures
 * are printed rather than thrown.
 */
package com.quanonix.publicobj;

import android.app.Application;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ItemSerializable implements Serializable {
    public static ArrayList<String> m_arStrFileName;

    private static long m_lLastStamp;

    static {
        m_arStrFileName = new ArrayList<String>();
    }

    public ItemSerializable(ItemArray itemArray, int iItemPos) {
    }

    static public void SerializeItem(Context objApp, Item item) {
        try {
            String strFileName;
            synchronized (ItemSerializable.class) {
                // Keeps names unique within the process even for calls in the same millisecond:
                // two calls at clock 1000 get stamps 1000 and 1001.
                long lStamp = Math.max(System.currentTimeMillis(), m_lLastStamp + 1);
                m_lLastStamp = lStamp;
                strFileName = "fditem_" + String.valueOf(lStamp);
            }
            FileOutputStream fos = objApp.openFileOutput(strFileName, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(item);
                oos.close();
            } finally {
                fos.close();
            }

            // Reached only after a complete write, so a failed write leaves no name in the list.
            m_arStrFileName.add(strFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static public Item ReverseSerializeItem(Application objApp, String strFileName) {
        try {
            FileInputStream fin = objApp.openFileInput(strFileName);
            try {
                ObjectInputStream ois = new ObjectInputStream(fin);
                Item objItem = (Item) (ois.readObject());
                ois.close();
                return objItem;
            } finally {
                fin.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the file was missing or unreadable, or did not hold an Item.
        return null;
    }

    static public void removeSerializedFile(Application objApp, String filepath) {
        objApp.deleteFile(filepath);

    }
}
