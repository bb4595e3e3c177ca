/*
 * Finds the support record for a phone model in the ReturnString.xml asset and reports it, starts
 * query threads, and pushes a bundled apk over Bluetooth. queryXml calls parseXml repeatedly, and
 * each call returns the record's parent model, so the chain is followed from child to root.
 * mergeRecords then folds the chain root-first so child values win, and the result goes out as
 * messages 306, then 305 per module, then 307. startHistoryQuery and queryDevice store their
 * inputs in fields before starting a thread. runtime uses the same preferences key that
 * PairManager uses for its fail count.
 */
package com.quanonix.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Xml;

import com.quanonix.bluetooth.BtCommHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class QueryManager extends FunctionModule
{

    static int maxRetry = 3;
    DMIBTDevice device;
    String phoneModel;
    String communication;
    String info;
    String unsupportedModels;
    String unsupportedModelsExtra;
    int runtime;
    BtCommHelper connection;
    Set modelSet;
    String brands[] = {
        "Nokia", "BlackBerry", "Samsung", "LG", "HTC", "Sony Ericsson", "Motorola", "Sharp"
    };
    boolean queryRunning;
    ArrayList records;
    DMIPhone phone;

    public QueryManager()
    {
        device = null;
        phoneModel = "";
        communication = "";
        info = "";
        // Lowercase "brand-model" entries, each ending with ';'. The second string adds more
        // entries in the same format.
        unsupportedModels = "htc-8s;htc-8x;htc-t9199;nokia-lumia 920;";
        unsupportedModelsExtra = "htc-hd mini;";
        runtime = 0;
        connection = null;
        modelSet = new HashSet();
        queryRunning = false;
        records = null;
        phone = null;
    }

    // Collects the "rs" record for the given model; returns its "parent" model or an empty string
    private String parseXml(InputStream inputstream, String model, ArrayList records)
    {
        // Only the first rs whose value equals model counts, and model must not be null. Example: <rs
        // value="A" parent="B" communication="x"><m type="t" policy="p"/></rs> adds communication
        // x with rule t=p and returns "B".
        String parent = "";
        XmlPullParser xmlpullparser = Xml.newPullParser();
        // A single CommInfo is reused. It is cleared at each unmatched start tag, so only the
        // matched record's data is left to be added.
        CommInfo commInfo = new CommInfo(this);
        // matched is set once the matching rs opens. done ends the scan once that record is complete.
        int matched = 0;
        int done = 0;
        try
        {
            xmlpullparser.setInput(inputstream, "UTF-8");
            int event = xmlpullparser.getEventType();
            for (; event != XmlPullParser.END_DOCUMENT; event = xmlpullparser.next())
            {
                switch (event)
                {
                default:
                    break;

                // START_TAG
                case XmlPullParser.START_TAG:
                    // Until a match, every start tag is tested as a possible rs. Communication,
                    // info and parent are read from any tag, then discarded at the next unmatched
                    // tag.
                    if (matched == 0)
                    {
                        commInfo.clear();
                        parent = "";
                        for (int attr = 0; attr < xmlpullparser.getAttributeCount(); attr++)
                        {
                            // The match needs the tag name rs and exact, case-sensitive equality.
                            // A null model throws here, and the catch then returns an empty
                            // parent.
                            if ("value".equals(xmlpullparser.getAttributeName(attr)) && "rs".equals(xmlpullparser.getName()) && model.equals(xmlpullparser.getAttributeValue(attr)))
                            {
                                if (matched != 0)
                                {
                                    done = 1;
                                }
                                matched = 1;
                            }
                            if ("communication".equals(xmlpullparser.getAttributeName(attr)))
                            {
                                commInfo.communication = xmlpullparser.getAttributeValue(attr);
                            } else
                            if ("info".equals(xmlpullparser.getAttributeName(attr)))
                            {
                                commInfo.info = xmlpullparser.getAttributeValue(attr);
                            } else
                            if ("parent".equals(xmlpullparser.getAttributeName(attr)))
                            {
                                parent = xmlpullparser.getAttributeValue(attr);
                            }
                        }

                        // Resetting parent keeps an unmatched tag's parent attribute from reaching
                        // queryXml, which would otherwise follow a chain from a record it never
                        // collected.
                        if (matched == 0)
                        {
                            parent = "";
                        }
                    } else
                    {
                        // After the match, every start tag at any depth becomes a rule keyed by
                        // its type attribute. A missing type uses the empty key, a repeated type
                        // replaces the earlier rule, and a delete attribute with any value sets
                        // delete.
                        ModuleRule modulerule = new ModuleRule(this);
                        String type = "";
                        for (int attr = 0; attr < xmlpullparser.getAttributeCount(); attr++)
                        {
                            if ("type".equals(xmlpullparser.getAttributeName(attr)))
                            {
                                type = xmlpullparser.getAttributeValue(attr);
                            } else
                            if ("policy".equals(xmlpullparser.getAttributeName(attr)))
                            {
                                modulerule.policy = xmlpullparser.getAttributeValue(attr);
                            } else
                            if ("delete".equals(xmlpullparser.getAttributeName(attr)))
                            {
                                modulerule.delete = true;
                            }
                        }

                        commInfo.modules.put(type, modulerule);
                    }
                    break;

                // END_TAG
                case XmlPullParser.END_TAG:
                    // Only the closing rs adds the record. A document that ends or fails before
                    // that point adds nothing.
                    if ("rs".equals(xmlpullparser.getName()) && matched != 0)
                    {
                        done = 1;
                        records.add(commInfo);
                    }
                    break;
                }
                if (done != 0)
                {
                    return parent;
                }
            }

        }
        catch (Exception exception)
        {
            // Parse or I/O errors return the parent collected so far, so queryXml may follow a
            // parent whose child record was never added.
            exception.printStackTrace();
            return parent;
        }
        // Reached when no rs matched. parent is empty then, which ends queryXml's loop.
        return parent;
    }

    boolean isWhitelisted(ArrayList arraylist)
    {
        // Uses the list's equals-based contains; true when any element equals the whitelist entry.
        return arraylist.contains(com.quanonix.bluetooth.BluetoothConfig.WHITELIST_ENTRY);
    }

    boolean isBlacklisted(ArrayList arraylist)
    {
        // Same lookup as isWhitelisted, against the blacklist entry.
        return arraylist.contains(com.quanonix.bluetooth.BluetoothConfig.BLACKLIST_ENTRY);
    }

    // Later entries are parents; child values override them
    private CommInfo mergeRecords(ArrayList records)
    {
        CommInfo commInfo = new CommInfo(this);
        // Example: the child has rule a=p1 and empty communication, and its parent has
        // communication x with rules a=p0 and b=p2; the result is x with a=p1 and b=p2. Empty
        // strings never overwrite, and a field that no record sets stays null.
        for (int i = -1 + records.size(); i >= 0; i--)
        {
            CommInfo record = (CommInfo)records.get(i);
            if (record.communication != null && record.communication.length() > 0)
            {
                commInfo.communication = record.communication;
            }
            if (record.info != null && record.info.length() > 0)
            {
                commInfo.info = record.info;
            }
            if (record.modules.size() > 0)
            {
                commInfo.modules.putAll(record.modules);
            }
        }

        return commInfo;
    }

    final void saveRuntime()
    {
        SharedPreferences sharedpreferences = service.getSharedPreferences("PAIR_Timeount", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("runtime", runtime);
        editor.commit();
    }

    private int loadRuntime()
    {
        return service.getSharedPreferences("PAIR_Timeount", Context.MODE_PRIVATE).getInt("runtime", 0);
    }

    final boolean queryXml()
    {
        AssetManager assetmanager;
        assetmanager = service.getResources().getAssets();
        try
        {
            com.quanonix.log.Logger.debug("DMI Service - Query", (new StringBuilder("enter function query_xml, phone model is ")).append(phoneModel).toString());
            String model = phoneModel;
            ArrayList records = new ArrayList();
            // The asset is reopened for each step because parseXml reads the stream it is given.
            // The file's parent chain must end at a record without a parent, or this loop does not
            // end.
            do
            {
                InputStream inputstream = assetmanager.open("ReturnString.xml");
                model = parseXml(inputstream, model, records);
                inputstream.close();
            } while (model != null && model.length() > 0);
            // An unknown starting model leaves no records and only logs. A missing parent stops
            // the chain with the records found so far.
            if (records.size() != 0) {
                CommInfo commInfo = mergeRecords(records);
                DMIMsgParam dmimsgparam = new DMIMsgParam();
                ArrayList strings = new ArrayList();
                // Strings go out in the order communication, then info; either may be null if no
                // record set it.
                strings.add(commInfo.communication);
                strings.add(commInfo.info);
                dmimsgparam.strings = strings;
                sendMessage(306, dmimsgparam);
                // Sends 305 for each index of ModuleNames.NAMES whose name has a rule, with that
                // index as the module id and the rule's policy as mode. Rules for names not in
                // NAMES are not sent.
                for (int i = 0; i < com.quanonix.log.ModuleNames.NAMES.length; i++)
                {
                    if (commInfo.modules.containsKey(com.quanonix.log.ModuleNames.NAMES[i]))
                    {
                        DMIPhone.DMIPhoneModule dmiphonemodule = new DMIPhone.DMIPhoneModule(i);
                        dmiphonemodule.mode = ((ModuleRule)commInfo.modules.get(com.quanonix.log.ModuleNames.NAMES[i])).policy;
                        sendMessage(305, dmiphonemodule);
                    }
                }

                // 307 is sent only after every 305 message.
                sendEmptyMessage(307);
                return true;
            } else {
                com.quanonix.log.Logger.info("DMI Service - Query", "not supported phone model.(no record in xml)");
                return false;
            }
        } catch (Exception exception) {
            // Any exception, such as a failure to open the asset, yields 312 and false; messages
            // already sent stay sent.
            sendEmptyMessage(312);
            exception.printStackTrace();
            return false;
        }
    }

    public void startHistoryQuery(DMIBTDevice dmibtdevice, DMIPhone dmiphone)
    {
        // Both fields are set before the thread starts because QueryThread reads device and phone
        // from them.
        device = dmibtdevice;
        phone = dmiphone;
        (new QueryThread(this)).start();
    }

    void setPhoneModel(String model)
    {
        // Null becomes empty, so parseXml's model.equals always has a receiver; an empty model
        // then searches for an rs whose value is empty.
        if (model == null)
        {
            model = "";
        }
        phoneModel = model;
    }

    public boolean isQuerying()
    {
        return queryRunning;
    }

    public boolean queryDevice(DMIBTDevice dmibtdevice)
    {
        // A second call while queryRunning is set only logs. The method returns true either way,
        // so the result does not show whether a thread started.
        if (queryRunning)
        {
            com.quanonix.log.Logger.warn("DMI Service - Query", "There is a query thread is running,mustn't start another one!!!");
        } else
        {
            queryRunning = true;
            device = dmibtdevice;
            // connection is replaced for each query that starts.
            connection = new BtCommHelper(service.getApplicationContext(), dmibtdevice.device, null);
            (new PhoneQueryThread(this)).start();
        }
        return true;
    }

    @Override
    public void onStart()
    {
        // Loads the count from the preferences key that this class and PairManager both write.
        runtime = loadRuntime();
    }

    @Override
    public void onStop()
    {
    }

    // Pushes the bundled apk to the device through the Bluetooth OPP provider
    public void sendApk(DMIBTDevice dmibtdevice)
    {
        // A file already at this path is pushed as it is, without copying from assets again.
        String apkPath = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString()))).append("/FDSyncServer.apk").toString();
        if (!new File(apkPath).exists())
        {
            AssetManager assetmanager = service.getAssets();
            InputStream inputstream = null;
            BufferedOutputStream out = null;
            try
            {
                inputstream = assetmanager.open("FDSyncServer.apk");
                out = new BufferedOutputStream(new FileOutputStream(apkPath));
                // 32 KB buffer. A failed copy removes the partial file, and nothing is pushed.
                byte buffer[] = new byte[32768];
                while (true) {
                    int read = inputstream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                new File(apkPath).delete();
                return;
            }
            finally
            {
                try
                {
                    // A failure closing the asset stream is only logged and the push goes on. A
                    // failure closing the output deletes the file and returns.
                    if (inputstream != null) {
                        inputstream.close();
                    }
                }
                catch (IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
                finally
                {
                    if (out != null) {
                        try {
                            out.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            new File(apkPath).delete();
                            return;
                        }
                    }
                }
            }
        }
        // The push has two steps: a row in the OPP content provider with the file URI, target
        // address and flags, then a DEVICE_SELECTED broadcast to the OPP receiver carrying the
        // device extra.
        Uri uri = Uri.parse("content://com.android.bluetooth.opp/btopp");
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("uri", (new StringBuilder("file://")).append(apkPath).toString());
        contentvalues.put("mimetype", "*/*");
        contentvalues.put("destination", dmibtdevice.address);
        contentvalues.put("direction", Integer.valueOf(0));
        contentvalues.put("VISIBILITY", Integer.valueOf(1));
        contentvalues.put("is_push", Integer.valueOf(1));
        service.getContentResolver().insert(uri, contentvalues);
        Intent intent = new Intent("android.bluetooth.devicepicker.action.DEVICE_SELECTED");
        intent.setClassName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppReceiver");
        intent.putExtra("android.bluetooth.device.extra.DEVICE", dmibtdevice.device);
        sendBroadcast(intent);
    }

    public void setCommunication(String communication)
    {
        this.communication = communication;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

}
