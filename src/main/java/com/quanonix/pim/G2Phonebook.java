/*
 * Turns Item records, whose fields are grouped by numeric field ID, into insert operations for the
 * Android contacts provider and applies them in batches with ContentResolver.applyBatch. For each
 * item, addnewItem queues one raw contact insert and records its batch index in iOrder. It then
 * queues data rows (phones, emails, websites, IMs, organizations, addresses, events, photo, note)
 * that back-reference that index, and finally the structured name row. Fields with no matching
 * column become "label : value" text in m_disMatchArr and are folded into the note row. The
 * pending list, the running size estimate and iOrder are instance state shared across calls, so
 * items are added one at a time, and a last-item flag or a null item flushes the tail.
 */
package com.quanonix.pim;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.format.Time;

import com.quanonix.log.Logger;
import com.quanonix.publicobj.Field;
import com.quanonix.publicobj.Item;

import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.commons.codec.binary.Base64;

@SuppressWarnings("deprecation")
public class G2Phonebook extends CPim
{
    /**
     * Resources used to turn the string resource IDs from fldIDTB into label text for custom types
     * and note lines.
     */
    private Resources sysRes = null;
    /**
     * Upper bound for the running row estimate iWriteSizeCount. An item that pushes the estimate
     * past it causes the pending batch to be applied before that item's rows are queued.
     */
    private static int MAX_APPLYBATCH = 600;
    private final String TAG = "G2Phonebook";
    /**
     * Maps a field ID to a string resource ID through GetResID. SetAddToStringBuf allows for a
     * null result, while the custom label paths unbox it directly, so a missing entry there throws
     * and is caught by their handlers.
     */
    private FieldIDResTB fldIDTB = null;
    /**
     * Per-item list of "label : value" lines for fields without a dedicated column. addnewItem
     * clears it when an item starts and joins it into the note, and the nickname and address
     * handlers also append to it.
     */
    private ArrayList<String> m_disMatchArr = new ArrayList<String>();
    /**
     * Running estimate of queued rows for the pending batch. Each non-null item adds
     * (GetFieldCount() + 2) * 2, and WriteData resets it to the value it is passed.
     */
    private int iWriteSizeCount = 0;
    /**
     * Index in operations of the current item's raw contact insert. Every data row uses it as the
     * RAW_CONTACT_ID back reference, so putRawContact must set it before any data row is built.
     */
    private int iOrder = 0;
    /**
     * Pending operations shared by all items until WriteData applies and clears them. Back
     * references by index only resolve within one applyBatch call, so one item's rows must stay in
     * the same batch.
     */
    private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();


    /**
     * Stores the resolver in the inherited cr field used by WriteData, and starts with an empty
     * batch and a zero estimate.
     */
    public G2Phonebook(ContentResolver ContentRs, Resources Res)
    {
        cr = ContentRs;
        sysRes = Res;
        fldIDTB = FieldIDResTB.getInstance();
        iWriteSizeCount = 0;
        operations.clear();
    }


    /**
     * Returns the cached m_pim when present, in which case the passed resolver and resources are
     * ignored; otherwise it builds and caches a new instance.
     */
    public G2Phonebook getInstance(ContentResolver ContentRs, Resources Res)
    {
        if (m_pim != null)
            return (G2Phonebook) m_pim;

        m_pim = new G2Phonebook(ContentRs, Res);
        return (G2Phonebook) m_pim;
    }


    /**
     * For every aggregated contact, removes its raw contacts whose account name is pcsc, plus that
     * contact's pcsc data rows. Returns 0 on success and 1 if any step throws; deletions done
     * before the exception are kept.
     */
    public static int DeleteAllContacts(ContentResolver cr)
    {
        int nRet = 0;
        Cursor cur = null;

        try
        {
            // All contact IDs are copied into this list and the cursor is closed before the first
            // delete, so no cursor is open over the rows being removed.
            ArrayList<String> idList = new ArrayList<String>();
            cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);
            cur.moveToFirst();

            // moveToFirst on an empty cursor leaves no current row, so the do-while that reads
            // column values runs only when the count is above zero.
            int ncount = cur.getCount();
            if (ncount > 0)
            {
                do
                {
                    int index = cur.getColumnIndex(BaseColumns._ID);
                    String Contact_index = cur.getString(index);
                    idList.add(Contact_index);
                }
                while (cur.moveToNext());
            }
            cur.close();


            int nCount = idList.size();
            for (int i = 0; i < nCount; i++)
            {
                String id = idList.get(i);
                // The selection is built by concatenation; for ID 42 it reads contact_id=42 and
                // account_name= "pcsc". The returned count decides whether data rows are deleted
                // too.
                int nSize = cr.delete(
                    RawContacts.CONTENT_URI,
                    RawContacts.CONTACT_ID + "=" + id + " and " + RawContacts.ACCOUNT_NAME + "= \"pcsc\"",
                    null);

                if (nSize > 0)
                {
                    // Runs only when at least one pcsc raw contact of this contact was removed. It
                    // then removes the data rows with this contact ID that belong to pcsc raw
                    // contacts.
                    cr.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID + "=" + id + " and " + RawContacts.ACCOUNT_NAME + "= \"pcsc\"", null);
                }
            }
            idList.clear();

        }
        catch(Exception e)
        {
            Logger.e("G2Phonebook", "DeleteAllContacts exception !", e);
            // The cursor may already be closed if the exception came from a delete, hence the
            // isClosed check.
            if ((cur != null) && !cur.isClosed())
                cur.close();
            nRet = 1;
        }

        return nRet;
    }


    /**
     * Counts rows of the aggregated Contacts table, not raw contacts, and returns 0 if the query
     * throws.
     */
    public static int InquireContactNumbers(ContentResolver cr)
    {
        int Count = 0;

        Uri contactUri = Contacts.CONTENT_URI;
        Cursor cur = null;
        try
        {
            cur = cr.query(contactUri, null, null, null, null);
            Count = cur.getCount();
            cur.close();
        }
        catch (Exception e)
        {
            Logger.e("G2Phonebook", "InquireContactNumbers Exception.", e);
            if (cur != null && !cur.isClosed())
                cur.close();
        }

        // The count is logged whether or not the query succeeded, so a failed query logs 0.
        Logger.i("[phonebook query]", String.format("phonebook count:%d",Count));

        return Count;
    }


    // applies the queued operations in one batch
    int WriteData(int nSize)
    {
        // Returns 0 on success or 20019 on failure. nSize becomes the new estimate: addnewItem
        // passes the triggering item's own estimate so it counts toward the next batch, and passes
        // 0 after a final flush. Each result URI is appended to the inherited WrittenUri list in
        // batch order.
        int nRet = 0;
        try
        {
            if (operations.size() > 0)
            {
                Logger.d(TAG, "start applyBatch--" + System.currentTimeMillis());
                // All pending operations go to the contacts authority in one call, and the
                // provider resolves back references against earlier results of this same call.
                ContentProviderResult[] counts = cr.applyBatch("com.android.contacts", operations);
                Logger.d(TAG, "end applyBatch--" + System.currentTimeMillis());
                if (counts == null)
                {
                    nRet = 20019;
                    Logger.e(TAG, "Insert Datas failed!");
                }
                for (ContentProviderResult aa : counts)
                {
                    WrittenUri.add(aa.uri);
                }
            }

            // The list is cleared even when nothing was pending, so index numbering for the next
            // batch starts again at 0.
            operations.clear();
            iWriteSizeCount = nSize;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e(TAG, e.getMessage());
            // On failure the queued rows are dropped rather than retried, so the items in them are
            // lost and the caller only sees 20019.
            operations.clear();
            nRet = 20019;
        }

        return nRet;
    }


    /**
     * Queues one contact's rows and returns 0, or 20019 on any failure, or 20034 when some fields
     * had no column and were written into the note. A null item queues nothing and forces a flush
     * of pending rows. bLast requests that the batch be applied after this item.
     */
    @Override
    public int addnewItem(Item objItem, boolean bLast)
    {
        int nRet = 0;
        Logger.d(TAG, "BEGIN TO ADD AN NEW CONTACT!");
        String sNote = "";
        ContentValues nameValues = new ContentValues();

        if (objItem != null)
        {
            // Estimate of rows this item may add; an item with a field count of 3 gives (3 + 2) *
            // 2 = 10.
            int nSize = (objItem.GetFieldCount() + 2) * 2;
            iWriteSizeCount += nSize;

            // Flushing before queuing keeps this item's raw contact and its back-referencing rows
            // in one batch. Example: with an estimate of 595 and nSize 10, the total 605 exceeds
            // 600, so pending rows are applied and the estimate restarts at 10.
            if (iWriteSizeCount > MAX_APPLYBATCH)
            {
                nRet = WriteData(nSize);
                if (nRet == 20019)
                    return 20019;
            }
        }

        // Start of this item's rows, used by the exception handler to remove only what this item
        // queued.
        int nStartIndex = operations.size();
        try
        {
            if (objItem != null)
            {
                boolean b_fristName = false;
                boolean b_lastName = false;
                m_disMatchArr.clear();
                Logger.d(TAG, "have item data");
                // Whether keys 1 and 2 exist decides in putNameValues whether a field with ID 5
                // may supply the given name.
                b_fristName = objItem.m_objFieldArray.containsKey(1);
                b_lastName = objItem.m_objFieldArray.containsKey(2);
                // The raw contact insert must come first because it sets iOrder, which every data
                // row below refers back to.
                putRawContact(operations);
                // add an new contact
                Enumeration<Integer> enmkeys = objItem.m_objFieldArray.keys();
                while (enmkeys.hasMoreElements())
                {
                    Integer nfldID = enmkeys.nextElement();
                    ArrayList<Field> fldArrVal = objItem.m_objFieldArray.get(nfldID);
                    int nCount = fldArrVal.size();
                    for (int n = 0; n < nCount; n++)
                    {
                        // NUL characters are stripped from every field value in place, so the
                        // item's Field objects are changed.
                        fldArrVal.get(n).m_strBuffer = fldArrVal.get(n).m_strBuffer.replaceAll("\0", "");
                    }
                    // name
                    if (nfldID < 99 && nfldID != 3)
                    {
                        // Keys below 99 other than 3 feed the shared nameValues. Key 3 and key 99
                        // match no branch and end in the note text. The name row itself is queued
                        // only after all other rows.
                        if (!this.putNameValues(fldArrVal, b_fristName, b_lastName, nameValues))
                        {
                            nRet = 20019;
                            break;
                        }
                    }
                    // number
                    else if (nfldID > 99 && nfldID <= 999)
                    {
                        // Keys 100 to 999 are phone numbers, and the handler picks the phone type
                        // from each field's own ID.
                        if (!putPhoneNumbersArray(fldArrVal, operations))
                        {
                            nRet = 20019; break;
                        }
                    }
                    // email
                    else if (nfldID > 999 && nfldID <= 1499)
                    {
                        // Keys 1000 to 1499 become email rows.
                        if (!putPhoneEmailsArray(fldArrVal, operations))
                        {
                            nRet = 20019;
                            break;
                        }
                    }
                    else if (nfldID > 1499 && nfldID <= 1999)
                    {
                        // Keys 1500 to 1999 become website rows.
                        if (!putPhoneWebsitesArray(fldArrVal, operations))
                        {
                            nRet = 20019; break;
                        }
                    }
					// nickname
                    else if (nfldID == 4005)
                    {
                        // Key 4005 adds no provider row here; its fields become label text in
                        // m_disMatchArr and so reach the note.
                        if (!putPhoneNickNameArray(fldArrVal, operations))
                        {
                            nRet = 20019; break;
                        }
                    }
					// im
                    else if (nfldID >= 4023 && nfldID <= 4030)
                    {
                        // Keys 4023 to 4030 become IM rows with the protocol taken from each
                        // field's ID.
                        if (!putPhoneIMsArray(fldArrVal, operations))
                        {
                            nRet = 20019; break;
                        }
                    }
                    // organization
                    else if (nfldID >= 4031 && nfldID <= 4036)
                    {
                        // Keys 4031 to 4036 become organization rows, with titles drawn from field
                        // properties.
                        if (!putPhoneOrganizationArray(fldArrVal, operations))
                        {
                            nRet = 20019; break;
                        }
                    }
                    // notes
                    else if (nfldID == 3002)
                    {
                        // Note fields are concatenated with no separator. The result is written
                        // later, together with any unmatched-field text.
                        int m = 0;
                        int mCount = fldArrVal.size();
                        for (; m < mCount; m++)
                        {
                            Field fld = fldArrVal.get(m);
                            if (fld != null)
                                sNote = sNote + fld.m_strBuffer;
                        }
                    }
                    // 5103 is pic
                    else if (nfldID == 5103)
                    {
                        // Only the first field of key 5103 is used, and an empty value queues no
                        // photo row.
                        Field fld = fldArrVal.get(0);
                        if (fld != null)
                        {
                            String sPhotoData = fld.m_strBuffer;
                            if (sPhotoData != null && sPhotoData.length() > 0)
                            {
                                putPhotoData(fld.m_strBuffer, operations);
                            }
                        }
                    }
                    // 5100-5102 address
                    else if ((nfldID >= 5100 && nfldID <= 5102))
                    {
                        // Keys 5100 to 5102 become postal rows, and leftover address parts go to
                        // m_disMatchArr.
                        if (!putPhoneAddressesArray(fldArrVal, operations))
                        {
                            nRet = 20019; break;
                        }
                    }
                    // 4003,4019 event
                    else if (nfldID == 4003 || nfldID == 4019)
                    {
                        // Keys 4003 and 4019 become event rows; values that fail to parse are
                        // skipped without failing the item.
                        if (!putPhoneEventArray(fldArrVal, operations))
                        {
                            nRet = 20019; break;
                        }
                    }
                    else if (nfldID != 9004)
                    {
                        // m_disMatchArr
                        int m = 0;
                        // Any other key except 9004 is kept as "label : value" text, and fields
                        // whose ID has no label or whose value is empty are dropped. Key 9004 is
                        // ignored altogether.
                        int mCount = fldArrVal.size();
                        for (; m < mCount; m++)
                        {
                            Field fld = fldArrVal.get(m);
                            String str = this.SetAddToStringBuf(fld);
                            if (str.length() > 0)
                                m_disMatchArr.add(str);
                        }
                    }
                }

                if (nRet == 0)
                {
                    if (m_disMatchArr != null && m_disMatchArr.size() > 0)
                    {
                        // 20034 still counts as success below; it tells the caller that some
                        // values ended in the note instead of their own columns.
                        nRet = 20034;
                        if (sNote.length() > 0)
                            sNote += "\n";

                        int n = 0;
                        int nCount = m_disMatchArr.size();
                        // Lines are joined with newlines after the note text; note "hi" with lines
                        // "A : x" and "B : y" gives "hi\nA : x\nB : y".
                        for (; n < nCount; n++)
                        {
                            if (n == nCount - 1)
                                sNote += m_disMatchArr.get(n);
                            else
                                sNote += m_disMatchArr.get(n) + "\n";
                        }
                        m_disMatchArr.clear();
                    }
                    // An empty note queues no row. Otherwise CRLF pairs become LF and one note row
                    // is queued, and only a failure there sets 20019.
                    if (sNote == null || sNote.length() == 0 || putPhoneNotesArray(sNote.replace("\r\n", "\n"), operations))
                    {
                    }
                    else
                    {
                        nRet = 20019;
                    }
                }
            }



            // The name row and any flush run on success and on 20034; any other code leads to the
            // removal of this item's rows below.
            if (nRet == 0 || nRet == 20034)
            {
                if (objItem != null)
                {
                    // nameValues stays empty only when no key below 99 other than 3 held fields.
                    // The placeholder given name Unname is then used, so every contact gets a name
                    // row.
                    if (nameValues.size() == 0)
                    {
                        nameValues.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                        nameValues.put(StructuredName.GIVEN_NAME, "Unname");
                    }
                    // The name row is queued last but still refers back to this item's raw contact
                    // through iOrder.
                    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                   .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, iOrder)
                                   .withValues(nameValues)
                                   .build());
                }
                else
                    bLast = true;

                // A null item reaches here with bLast forced true, so passing null flushes
                // whatever earlier items queued. Otherwise the batch is applied once the estimate
                // reaches the limit or the caller marks the last item.
                if (iWriteSizeCount >= MAX_APPLYBATCH || bLast)
                {
                    if (WriteData(0) == 20019)
                        return 20019;
                }
            }
            else if (objItem != null)
            {
                // rows already queued for this failed contact are dropped
                operations.subList(iOrder, operations.size()).clear();
                // Even when this item failed, a last-item call still applies the rows of the
                // earlier items in the batch. Its result is not checked, so nRet stays 20019.
                if (bLast)
                    WriteData(0);
            }

            nameValues.clear();

        }
        catch (Exception e)
        {
            Logger.e(TAG, e.getMessage());
            // Only the rows queued for this item are discarded.
            operations.subList(nStartIndex, operations.size()).clear();
            e.printStackTrace();
            nRet = 20019;
        }
        Logger.d(TAG, "END ADD AN NEW CONTACT!");
        return nRet;
    }

    /**
     * Always returns true. Every field writes the StructuredName MIME type. ID 1 sets the given
     * name, 2 the family name, 3 the middle name, and 5 the given name only when the item has
     * neither key 1 nor key 2. Other IDs add nothing beyond the MIME type. Repeated IDs overwrite,
     * so two ID 1 fields "A" then "B" leave "B", and fields from different keys all accumulate
     * into one row.
     */
    private boolean putNameValues(ArrayList<Field> fldArray, boolean b_fristName, boolean b_lastName, ContentValues values)
    {
        boolean bs = true;
        // name
        int nCount = fldArray.size();
        for (int n = 0; n < nCount; n++)
        {
            Field fld = fldArray.get(n);
            values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            switch(fld.m_nID)
            {
                case 1:
                    values.put(StructuredName.GIVEN_NAME, fld.m_strBuffer.replace("\r\n", "\n"));
                    break;
                case 2:
                    values.put(StructuredName.FAMILY_NAME, fld.m_strBuffer.replace("\r\n", "\n"));
                    break;
                case 3:
                    values.put(StructuredName.MIDDLE_NAME, fld.m_strBuffer.replace("\r\n", "\n"));
                    break;
                case 5:
                    if (!b_fristName && !b_lastName)
                        values.put(StructuredName.GIVEN_NAME, fld.m_strBuffer.replace("\r\n", "\n"));
                    break;
                default:
                    break;
            }
        }
        return bs;
    }

    /**
     * Queues one phone row per field, each back-referencing iOrder. Returns false if any step
     * throws; rows queued before the exception remain, and addnewItem then removes the item's
     * rows. Example: ID 104 with "555\r\n" gives number "555\n" of type mobile.
     */
    private boolean putPhoneNumbersArray(ArrayList<Field> fldArrVal, ArrayList<ContentProviderOperation> operations)
    {
        boolean bs;

        try
        {
            bs = true;
            int nCount = fldArrVal.size();
            for (int n = 0; n < nCount; n++)
            {
                Field fld = fldArrVal.get(n);
                Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(
                    ContactsContract.Data.RAW_CONTACT_ID,
                    iOrder);
                builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                builder.withValue(Phone.NUMBER, fld.m_strBuffer.replace("\r\n", "\n"));

                // IDs with no case, such as 103, 105 and 109, fall to the default and get a custom
                // type.
                switch(fld.m_nID)
                {
                    case 100:
                        builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
                        break;
                    case 101:
                        builder.withValue(Phone.TYPE, Phone.TYPE_WORK_MOBILE);
                        break;
                    case 102:
                        builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
                        break;
                    case 104:
                        builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
                        break;
                    case 106:
                        builder.withValue(Phone.TYPE, Phone.TYPE_PAGER);
                        break;
                    case 107:
                        builder.withValue(Phone.TYPE, Phone.TYPE_WORK_PAGER);
                        break;
                    case 108:
                        builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
                        break;
                    case 110:
                        builder.withValue(Phone.TYPE, Phone.TYPE_OTHER_FAX);
                        break;
                    case 111:
                        builder.withValue(Phone.TYPE, Phone.TYPE_FAX_HOME);
                        break;
                    case 112:
                        builder.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
                        break;
                    case 113:
                        builder.withValue(Phone.TYPE, Phone.TYPE_CALLBACK);
                        break;
                    case 114:
                        builder.withValue(Phone.TYPE, Phone.TYPE_CAR);
                        break;
                    case 115:
                        builder.withValue(Phone.TYPE, Phone.TYPE_ISDN);
                        break;
                    case 116:
                        builder.withValue(Phone.TYPE, Phone.TYPE_COMPANY_MAIN);
                        break;
                    case 117:
                        builder.withValue(Phone.TYPE, Phone.TYPE_ASSISTANT);
                        break;
                    case 118:
                        builder.withValue(Phone.TYPE, Phone.TYPE_MAIN);
                        break;
                    case 119:
                        builder.withValue(Phone.TYPE, Phone.TYPE_RADIO);
                        break;
                    case 120:
                        builder.withValue(Phone.TYPE, Phone.TYPE_TELEX);
                        break;
                    case 121:
                        builder.withValue(Phone.TYPE, Phone.TYPE_TTY_TDD);
                        break;
                    default:
                        // unknown number types keep their field label as a custom label
                        builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
                        // The label comes from the field ID's string resource. A missing table
                        // entry makes the unboxing throw, which the catch turns into a false
                        // result and a failed item.
                        builder.withValue(Phone.LABEL, sysRes.getString(fldIDTB.GetResID(fld.m_nID).intValue()));
                        break;
                }
                operations.add(builder.build());
            }


        }
        catch(Exception e)
        {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            bs = false;
        }
        return bs;
    }


    /**
     * Queues one email row per field: ID 1000 is home, 1001 is work and every other ID is other.
     * Returns false only if building throws.
     */
    private boolean putPhoneEmailsArray(ArrayList<Field> fldArrVal, ArrayList<ContentProviderOperation> operations)
    {
        boolean bs;

        try
        {
            bs = true;
            int nCount = fldArrVal.size();
            for (int n = 0; n < nCount; n++)
            {
                Field fld = fldArrVal.get(n);
                Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, iOrder);
                builder.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                builder.withValue(Email.DATA, fld.m_strBuffer.replace("\r\n", "\n"));

                switch(fld.m_nID)
                {
                    case 1000:
                        builder.withValue(Email.TYPE, Email.TYPE_HOME);
                        break;
                    case 1001:
                        builder.withValue(Email.TYPE, Email.TYPE_WORK);
                        break;
                    default:
                        builder.withValue(Email.TYPE, Email.TYPE_OTHER);
                        break;

                }
                operations.add(builder.build());
            }
        }
        catch(Exception e)
        {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            bs = false;
        }
        return bs;
    }

    /**
     * Follows the email pattern for websites: 1500 is home, 1501 is work and anything else is
     * other.
     */
    private boolean putPhoneWebsitesArray(ArrayList<Field> fldArrVal, ArrayList<ContentProviderOperation> operations)
    {
        boolean bs;


        try
        {
            bs = true;
            int nCount = fldArrVal.size();
            for (int n = 0; n < nCount; n++)
            {
                Field fld = fldArrVal.get(n);
                Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(Website.RAW_CONTACT_ID, iOrder);
                builder.withValue(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                builder.withValue(Website.DATA, fld.m_strBuffer.replace("\r\n", "\n"));
                switch(fld.m_nID)
                {
                    case 1500:
                        builder.withValue(Website.TYPE, Website.TYPE_HOME);
                        break;
                    case 1501:
                        builder.withValue(Website.TYPE, Website.TYPE_WORK);
                        break;
                    default:
                        builder.withValue(Website.TYPE, Website.TYPE_OTHER);
                        break;
                }
                operations.add(builder.build());
            }

        }

        catch(Exception e)
        {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            bs = false;
        }
        return bs;
    }

    /**
     * Queues one IM row per field, with type other and the field text as data.
     */
    private boolean putPhoneIMsArray(ArrayList<Field> fldArrVal, ArrayList<ContentProviderOperation> operations)
    {
        boolean bs;


        try
        {
            bs = true;
            int nCount = fldArrVal.size();
            for (int n = 0; n < nCount; n++)
            {
                Field fld = fldArrVal.get(n);
                Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, iOrder);
                builder.withValue(ContactsContract.Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
                builder.withValue(Im.DATA, fld.m_strBuffer.replace("\r\n", "\n"));
                builder.withValue(Im.TYPE, Im.TYPE_OTHER);

                // The protocol is chosen by field ID over a type already set to other.
                switch(fld.m_nID)
                {
                    case 4023:
                        builder.withValue(Im.PROTOCOL, Im.PROTOCOL_AIM);
                        break;
                    case 4024:
                        builder.withValue(Im.PROTOCOL, Im.PROTOCOL_MSN);
                        break;
                    case 4025:
                        builder.withValue(Im.PROTOCOL, Im.PROTOCOL_YAHOO);
                        break;
                    case 4026:
                        builder.withValue(Im.PROTOCOL, Im.PROTOCOL_SKYPE);
                        break;
                    case 4027:
                        builder.withValue(Im.PROTOCOL, Im.PROTOCOL_QQ);
                        break;
                    case 4028:
                        builder.withValue(Im.PROTOCOL, Im.PROTOCOL_GOOGLE_TALK);
                        break;
                    case 4029:
                        builder.withValue(Im.PROTOCOL, 6);
                        break;
                    case 4030:
                        builder.withValue(Im.PROTOCOL, Im.PROTOCOL_JABBER);
                        break;
                    default:
                        // This path also replaces the type with custom and adds a label from the
                        // field ID's resource, leaving no protocol set.
                        builder.withValue(Im.TYPE, Im.TYPE_CUSTOM);
                        builder.withValue(Im.LABEL, sysRes.getString(fldIDTB.GetResID(fld.m_nID).intValue()));
                        break;
                }
                operations.add(builder.build());
            }

        }

        catch(Exception e)
        {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            bs = false;
        }
        return bs;
    }

    /**
     * Queues one organization row per field, with the field text as the company name. IDs 4031,
     * 4032 and 4033 choose custom, work or other type. Each takes a title from the first property
     * only when that property has the paired ID 4034, 4035 or 4036. Other IDs get a row with the
     * company only.
     */
    private boolean putPhoneOrganizationArray(ArrayList<Field> fldArrVal, ArrayList<ContentProviderOperation> operations)
    {
        boolean bs;

        try
        {
            bs = true;
            int nCount = fldArrVal.size();
            for (int n = 0; n < nCount; n++)
            {
                Field fld = fldArrVal.get(n);
                Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, iOrder);
                builder.withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                builder.withValue(Organization.COMPANY, fld.m_strBuffer.replace("\r\n", "\n"));

                switch(fld.m_nID)
                {
                    case 4031:
                        builder.withValue(Organization.TYPE, Organization.TYPE_CUSTOM);
                        builder.withValue(Organization.LABEL, sysRes.getString(fldIDTB.GetResID(fld.m_nID).intValue()));
                        // Only the first property is checked, and its value is stripped of NUL
                        // characters in place before use.
                        if (fld.m_property.size() > 0)
                        {
                            Field proFld = fld.m_property.get(0);
                            if (proFld.GetID() == 4034)
                            {
                                proFld.m_strBuffer = proFld.m_strBuffer.replaceAll("\0", "");
                                builder.withValue(Organization.TITLE, proFld.m_strBuffer.replace("\r\n", "\n"));
                            }
                        }
                        break;
                    case 4032:
                        builder.withValue(Organization.TYPE, Organization.TYPE_WORK);
                        if (fld.m_property.size() > 0)
                        {
                            Field proFld = fld.m_property.get(0);
                            if (proFld.GetID() == 4035)
                            {
                                proFld.m_strBuffer = proFld.m_strBuffer.replaceAll("\0", "");
                                builder.withValue(Organization.TITLE, proFld.m_strBuffer.replace("\r\n", "\n"));
                            }
                        }
                        break;
                    case 4033:
                        builder.withValue(Organization.TYPE, Organization.TYPE_OTHER);
                        if (fld.m_property.size() > 0)
                        {
                            Field proFld = fld.m_property.get(0);
                            if (proFld.GetID() == 4036)
                            {
                                proFld.m_strBuffer = proFld.m_strBuffer.replaceAll("\0", "");
                                builder.withValue(Organization.TITLE, proFld.m_strBuffer.replace("\r\n", "\n"));
                            }
                        }
                        break;
                    default:
                        break;

                }
                operations.add(builder.build());
            }

        }
        catch(Exception e)
        {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            bs = false;
        }
        return bs;
    }

    /**
     * Builds no provider row: each field becomes a "label : value" line in m_disMatchArr, so the
     * value lands in the note. Fields with no label or an empty value are dropped.
     */
    private boolean putPhoneNickNameArray(ArrayList<Field> fldArrVal, ArrayList<ContentProviderOperation> operations)
    {
        boolean bs;

        try
        {
            bs = true;
            int nCount = fldArrVal.size();
            for (int n = 0; n < nCount; n++)
            {
                Field fld = fldArrVal.get(n);
                String str = this.SetAddToStringBuf(fld);
                if (str.length() > 0)
                    m_disMatchArr.add(str);

            }

        }
        catch(Exception e)
        {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            bs = false;
        }
        return bs;
    }

    /**
     * The Time starts in UTC. A non-null zone clears it and switches to that zone. A parse failure
     * is logged and null is returned.
     */
    private Time String2Time(String strTime, String strTZ)
    {
        Time dttime = new Time(Time.TIMEZONE_UTC);


        if (strTZ != null)
        {
            dttime.clear(strTZ);
        }

        try
        {
            dttime.parse(strTime);
        }
        catch (Exception e)
        {
            Logger.e(TAG, "parse starttime exception", e);
            return null;
        }
        return dttime;
    }

    /**
     * Queues one event row per non-empty field whose date parses, as birthday for 4003,
     * anniversary for 4019 and other for any other ID. Null, empty or unparsable values are
     * skipped, so they never make the method return false.
     */
    private boolean putPhoneEventArray(ArrayList<Field> fldArrVal, ArrayList<ContentProviderOperation> operations)
    {
        boolean bs;
        try
        {
            bs = true;
            int nCount = fldArrVal.size();
            for (int n = 0; n < nCount; n++)
            {
                Field fld = fldArrVal.get(n);
                if(fld.m_strBuffer != null)
                {
                    if(fld.m_strBuffer.length() > 0)
                    {
                        // Dashes and colons are removed so an ISO-style value such as YYYY-MM-DD
                        // becomes the compact YYYYMMDD form that Time.parse reads.
                        String strTime = fld.m_strBuffer.replace("-", "").replace(":", "");
                        Time dttime = this.String2Time(strTime, null);
                        if (dttime != null)
                        {
                            Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, iOrder);
                            builder.withValue(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
                            // format3339(false) writes the full date and time, not a date-only
                            // string.
                            builder.withValue(Event.START_DATE, dttime.format3339(false));
                            switch(fld.m_nID)
                            {
                                case 4003:
                                    builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
                                    break;
                                case 4019:
                                    builder.withValue(Event.TYPE, Event.TYPE_ANNIVERSARY);
                                    break;
                                default:
                                    builder.withValue(Event.TYPE, Event.TYPE_OTHER);
                                    break;
                            }
                            operations.add(builder.build());
                        }
                    }
                }
            }

        }
        catch(Exception e)
        {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            bs = false;
        }
        return bs;
    }

    /**
     * Queues one photo row marked super primary, holding bytes decoded from the Base64 text.
     * Returns false if building throws.
     */
    private boolean putPhotoData (String csPhotoData, ArrayList<ContentProviderOperation> operations)
    {
        boolean bs = true;

        try
        {
            Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, iOrder);

            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
            // Commons Codec turns the Base64 text into the raw bytes stored in the PHOTO column.
            byte[] data = Base64.decodeBase64(csPhotoData.getBytes());

            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, data);
            builder.withValues(values);
            operations.add(builder.build());
        }
        catch (Exception e)
        {
            Logger.e(TAG, "Write Photo Data Failed !", e);
            bs = false;
        }

        return bs;
    }


    /**
     * Queues the item's single note row, holding the typed notes and unmatched-field text that
     * addnewItem has already joined.
     */
    private boolean putPhoneNotesArray(String csNotes, ArrayList<ContentProviderOperation> operations)
    {
        boolean bs;

        try
        {
            bs = true;
            Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, iOrder);
            builder.withValue(ContactsContract.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
            builder.withValue(Note.NOTE, csNotes);
            operations.add(builder.build());
        }
        catch(Exception e)
        {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            bs = false;
        }
        return bs;
    }


    /**
     * Builds "label : value", with the label taken from the field ID's string resource and CRLF in
     * the value turned to LF; label "Title" with value "a\r\nb" gives "Title : a\nb". Returns an
     * empty string when the ID has no resource, the label is empty or the value is empty, and
     * callers skip empty results.
     */
    private String SetAddToStringBuf(Field profld)
    {
        Integer ntmpfldId = fldIDTB.GetResID(profld.m_nID);
        String strLabel = null;
        StringBuffer csBuffer = new StringBuffer("");

        if (ntmpfldId != null)
            strLabel = sysRes.getString(ntmpfldId.intValue());
        if (strLabel == null || strLabel.length() == 0)
            return csBuffer.toString();

        if (profld.m_strBuffer.length() > 0)
        {
            csBuffer.append(strLabel);
            csBuffer.append(" : ");
            csBuffer.append(profld.m_strBuffer.replace("\r\n", "\n"));
        }
        return csBuffer.toString();
    }


    /**
     * Queues one postal row per field, typed home, work or other by ID 5100, 5101 or 5102. Any
     * other ID returns false at once, leaving earlier rows of this call queued for addnewItem to
     * remove. Each field's properties supply the columns, and leftovers become one text block in
     * m_disMatchArr.
     */
    private boolean putPhoneAddressesArray(ArrayList<Field> fldArrVal, ArrayList<ContentProviderOperation> operations)
    {
        boolean bs;

        try
        {
            bs = true;
            for (int n = 0; n < fldArrVal.size(); n++)
            {
                Field fld = fldArrVal.get(n);
                Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, iOrder);
                builder.withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

                if (fld.m_nID == 5100)
                    builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
                else if (fld.m_nID == 5101)
                    builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
                else if (fld.m_nID == 5102)
                    builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER);
                else
                    return false;

                StringBuffer csBuffer = new StringBuffer();
                boolean bSTREET1 = false;
                boolean bCITY = false;
                boolean bSTATE = false;
                boolean bZIP = false;
                boolean bCOUNTRY = false;
                for (int i = 0; i < fld.m_property.size(); i++)
                {
                    Field profld = fld.m_property.get(i);
                    // For street, city, region, postcode and country, the first matching property
                    // fills the column and later ones become label lines. Example: two street
                    // properties put the first in STREET and the second in the text block.
                    switch(profld.m_nID)
                    {
                        case 2002:
                        case 2010:
                        case 2032:
                            if (bSTREET1 == false)
                            {
                                builder.withValue(StructuredPostal.STREET, profld.m_strBuffer.replace("\r\n", "\n"));
                                bSTREET1 = true;
                            }
                            else
                            {
                                String str = this.SetAddToStringBuf(profld);
                                if (str != null && str.length() > 0)
                                {
                                    csBuffer.append(str);
                                    csBuffer.append("\n");
                                }
                            }
                            break;
                        case 2004:
                        case 2012:
                        case 2034:
                            if (bCITY == false)
                            {
                                builder.withValue(StructuredPostal.CITY, profld.m_strBuffer.replace("\r\n", "\n"));
                                bCITY = true;
                            }
                            else
                            {
                                String str = this.SetAddToStringBuf(profld);
                                if (str != null && str.length() > 0)
                                {
                                    csBuffer.append(str);
                                    csBuffer.append("\n");
                                }
                            }
                            break;
                        case 2005:
                        case 2007:
                        case 2013:
                        case 2015:
                        case 2035:
                        case 2037:
                            if (bSTATE == false)
                            {
                                builder.withValue(StructuredPostal.REGION, profld.m_strBuffer.replace("\r\n", "\n"));
                                bSTATE = true;
                            }
                            else
                            {
                                String str = this.SetAddToStringBuf(profld);
                                if (str != null && str.length() > 0)
                                {
                                    csBuffer.append(str);
                                    csBuffer.append("\n");
                                }
                            }
                            break;
                        case 2006:
                        case 2014:
                        case 2036:
                            if (bZIP == false)
                            {
                                builder.withValue(StructuredPostal.POSTCODE, profld.m_strBuffer.replace("\r\n", "\n"));
                                bZIP = true;
                            }
                            else
                            {
                                String str = this.SetAddToStringBuf(profld);
                                if (str != null && str.length() > 0)
                                {
                                    csBuffer.append(str);
                                    csBuffer.append("\n");
                                }
                            }
                            break;
                        case 2008:
                        case 2016:
                        case 2038:
                            if (bCOUNTRY == false)
                            {
                                builder.withValue(StructuredPostal.COUNTRY, profld.m_strBuffer.replace("\r\n", "\n"));
                                bCOUNTRY = true;
                            }
                            else
                            {
                                String str = this.SetAddToStringBuf(profld);
                                if (str != null && str.length() > 0)
                                {
                                    csBuffer.append(str);
                                    csBuffer.append("\n");
                                }
                            }
                            break;

                        // These IDs, like any unlisted ID, never fill a column and only become
                        // label lines.
                        case 2003:
                        case 2011:
                        case 2020:
                        case 2022:
                        case 2031:
                        case 2033:
                        case 2019:
                        case 2021:
                        case 2030:
                            String str = this.SetAddToStringBuf(profld);
                            if (str != null && str.length() > 0)
                            {
                                csBuffer.append(str);
                                csBuffer.append("\n");
                            }
                            break;

                        default:
                            str = this.SetAddToStringBuf(profld);
                            if (str != null && str.length() > 0)
                            {
                                csBuffer.append(str);
                                csBuffer.append("\n");
                            }
                            break;
                    }
                }
                if (csBuffer.length() > 0)
                {
                    // fields that do not fit the postal row are kept as text for the note
                    String csInfo = sysRes.getString(fldIDTB.GetResID(fld.m_nID).intValue()) + "\n";
                    // substring drops the newline left by the last appended line; with lines L1
                    // and L2 the entry reads label, newline, L1, newline, L2, and it is added as
                    // one entry.
                    csInfo += csBuffer.substring(0, csBuffer.length() - 1).toString();
                    m_disMatchArr.add(csInfo);
                }
                // The postal row is queued even when every property went to the text block.
                operations.add(builder.build());
            }

        }
        catch(Exception e)
        {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            bs = false;
        }
        return bs;
    }

    /**
     * Queues the raw contact insert that starts each item, with an empty primary display name, and
     * points iOrder at it before adding it. Returns false only if building throws.
     */
    private boolean putRawContact(ArrayList<ContentProviderOperation> operations)
    {
        boolean bs = true;
        try
        {
            Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
            builder.withValue(RawContacts.DISPLAY_NAME_PRIMARY, "");

            // later rows refer back to this raw contact by its index in the batch
            iOrder = operations.size();


            operations.add(builder.build());
        }
        catch(Exception e)
        {
            Logger.d(TAG, e.getMessage());
            e.printStackTrace();
            bs = false;
        }
        return bs;
    }
}
