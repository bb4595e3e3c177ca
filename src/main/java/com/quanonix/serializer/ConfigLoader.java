/*
 * Static lookups that each open a protobuf-encoded asset, merge it into a fresh builder and return
 * one matching entry, or null when nothing matches or reading fails. findSettingType resolves a
 * name through an index string in phonesetting.dat. The three policy finders scan a repeated list
 * in vxxconfig.dat for an exact policyName match. Every call rereads and reparses its asset, so no
 * state is shared between calls.
 */
package com.quanonix.serializer;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ConfigLoader {
    public static PhoneSetting.SettingType findSettingType(Context context,
                                              String settingName) {
        // try-with-resources closes the stream on every exit, including the early returns inside
        // the block.
        try (InputStream is = context.getAssets().open("phonesetting.dat")) {
            PhoneSetting.Setting.Builder settings = PhoneSetting.Setting.newBuilder();
            settings.mergeFrom(is);
            // The map holds entries shaped like "<name:index>"; for example, with "<wifi:0><bt:2>"
            // and name "bt", the needle "<bt:" is found at 8, the next ">" is at 13, and
            // substring(8 + 4, 13) gives "2".
            String indexMap = settings.getTypeMapToIndex();
            String haystack = "<" + settingName + ":";
            int needleIndex = indexMap.indexOf(haystack);
            if (needleIndex != -1) {
                // Searching from needleIndex finds the ">" that closes this entry rather than an
                // earlier one.
                int found = indexMap.indexOf(">", needleIndex);
                if (found != -1) {
                    String indexStr = indexMap.substring(haystack.length()
                            + needleIndex, found);
                    // Text between the colon and ">" that is not a number throws
                    // NumberFormatException, which the IOException handler does not catch.
                    int index = Integer.valueOf(indexStr);
                    // An index at or beyond the list size falls through to return null.
                    if (index < settings.getSettingTypesCount())
                        return settings.getSettingTypes(index);
                }
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the name or its closing ">" is absent, the index is too large, or the asset
        // cannot be read.
        return null;
    }

    public static VxxConfigPB.VCardPolicy findVCardPolicy(Context context,
                                              String policyName) {
        try (InputStream is = context.getAssets().open("vxxconfig.dat")) {
            VxxConfigPB.VxxSpec.Builder spec = VxxConfigPB.VxxSpec.newBuilder();
            spec.mergeFrom(is);
            // Returns the first entry whose name equals policyName exactly and case-sensitively;
            // later entries with the same name are never returned.
            for (int i = 0; i < spec.getVcardPolicyCount(); ++i) {
                VxxConfigPB.VCardPolicy vd = spec.getVcardPolicy(i);
                if (vd.getPolicyName().equals(policyName))
                    return vd;
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static VxxConfigPB.VCalendarPolicy findVCalendarPolicy(Context context,
                                                      String policyName) {
        // Same lookup as findVCardPolicy, run over the calendar policy list.
        try (InputStream is = context.getAssets().open("vxxconfig.dat")) {
            VxxConfigPB.VxxSpec.Builder spec = VxxConfigPB.VxxSpec.newBuilder();
            spec.mergeFrom(is);
            for (int i = 0; i < spec.getVcalendarPolicyCount(); ++i) {
                VxxConfigPB.VCalendarPolicy vd = spec.getVcalendarPolicy(i);
                if (vd.getPolicyName().equals(policyName))
                    return vd;
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static VxxConfigPB.VMessagePolicy findVMessagePolicy(Context context,
                                                    String policyName) {
        // Same lookup as findVCardPolicy, run over the message policy list.
        try (InputStream is = context.getAssets().open("vxxconfig.dat")) {
            VxxConfigPB.VxxSpec.Builder spec = VxxConfigPB.VxxSpec.newBuilder();
            spec.mergeFrom(is);
            for (int i = 0; i < spec.getVmessagePolicyCount(); ++i) {
                VxxConfigPB.VMessagePolicy vd = spec.getVmessagePolicy(i);
                if (vd.getPolicyName().equals(policyName))
                    return vd;
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
