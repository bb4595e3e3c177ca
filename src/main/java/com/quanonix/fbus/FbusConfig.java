package com.quanonix.fbus;

import android.content.Context;
import android.util.Xml;

import com.quanonix.log.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The SMS folders an FBUS phone is read from, per policy and module type, from the asset
 * FbusConfig.xml: {@code <fbus><config id="P" type="2"><module folderType="T" folder="F"/></config></fbus>}.
 */
public class FbusConfig {
    public static final String ASSET = "FbusConfig.xml";

    public static class Settings {
        public List<ModuleEntry> modules = new ArrayList<ModuleEntry>();
    }

    public Settings settings = new Settings();

    /**
     * Takes the modules of the config with the given id and type, or else of the one with
     * fallbackId. Returns false when neither is there or the asset cannot be read.
     */
    public boolean load(Context context, String id, String fallbackId, int type) {
        return read(context, id, type) || read(context, fallbackId, type);
    }

    private boolean read(Context context, String id, int type) {
        settings.modules.clear();
        try (InputStream in = context.getAssets().open(ASSET)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            boolean inConfig = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "config".equals(parser.getName())) {
                    inConfig = String.valueOf(id).equals(parser.getAttributeValue(null, "id"))
                            && String.valueOf(type).equals(parser.getAttributeValue(null, "type"));
                } else if (event == XmlPullParser.START_TAG && inConfig && "module".equals(parser.getName())) {
                    ModuleEntry entry = new ModuleEntry();
                    entry.folderType = parser.getAttributeValue(null, "folderType");
                    entry.folder = parser.getAttributeValue(null, "folder");
                    settings.modules.add(entry);
                } else if (event == XmlPullParser.END_TAG && inConfig && "config".equals(parser.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("FbusConfig", "cannot read " + ASSET + ": " + e);
        }
        return false;
    }
}
