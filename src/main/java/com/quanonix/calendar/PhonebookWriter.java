/*
 * Writes contact records into the Android contacts provider as batched ContentProviderOperation
 * lists for one account. process receives items one at a time. addItem turns each item into one
 * raw contact insert plus data rows, either from numbered field types or from a JSON contact
 * export. All rows go into the shared operations list until the estimated row count or byte budget
 * is reached or the last item arrives, and then applyPendingOperations sends them in one
 * applyBatch call. When a batch fails on size, a limit is lowered and reWriteFailedItem replays
 * the pending items from their serialized files. The rest of the class counts, deletes and reads
 * raw contacts.
 */
package com.quanonix.calendar;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.TransactionTooLargeException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.format.Time;
import android.util.Base64;

import com.quanonix.R;
import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;
import com.quanonix.data.ItemSerializer;
import com.quanonix.log.Logger;
import com.quanonix.parser.androidParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "UseSparseArrays", "DefaultLocale" })
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PhonebookWriter extends BaseSyncSource {
	// SQL selection for raw contacts of this account type that are not flagged deleted; only
	// getItemCount uses it.
	String queryCondition = null;
	// Created by getFlags. init and getVersion both dereference it, so getFlags must run before
	// either of them.
	private ContactReader session = null;
	// Static, so it is shared by every instance. process clears it on entry and sets it only after
	// a flush that ends with 0.
	public static boolean completed = false;

	private Resources resources = null;
	// resources and typeMap work as a pair: a field type code maps to a string resource id, which
	// becomes the localized label used in note lines and custom phone or IM labels.
	private TypeResourceMap typeMap = null;
	// Note text gathered on the JSON path as "Title : value\n" lines. addNewItemFromAndroid resets
	// it per contact, and putNoteFromAndroid adds it to the note row.
	String noteText = "";

	// Needs a Context for both the base class and the resources used for labels. The selection
	// below reads the accountType the base constructor leaves in place.
	public PhonebookWriter(Context context) {
		super(context);
		resources = context.getResources();
		typeMap = TypeResourceMap.getInstance();
		operations.clear();
		// Built from accountType at construction and rebuilt by setAccount.
		queryCondition = String.format("account_Type = '%s' and deleted = 0", accountType);
		Logger.debug(logTag, "account type: " + accountType);
		Logger.debug(logTag, "account name: " + accountName);
		Logger.debug(logTag, "query condition: " + queryCondition);
	}

	// Replays the items of a batch that failed on size, using the lowered limits. Each item is
	// reloaded from its serialized file and queued. A flush happens when a limit is reached or on
	// the last item. After a successful flush, the serialized files for the flushed items are
	// deleted. If a flush fails on size again, the limit is lowered once more and the method
	// recurses on the items gathered since the last flush; a single item that still fails is
	// given up and the rest go on.
	// It returns 20019 as soon as an item cannot be built.
	private int reWriteFailedItem(FieldSetList objItemList) {
		Logger.debug(logTag, "enter function ReWriteFailedItem");
		int nRet = 0;
		String strFailedItemName;
		ColumnSlot nNeededSlots;
		int nTotalUsedColumns = 0;
		int nTotalUsedBytes = 0;
		FieldSetList objTempItemList = new FieldSetList();
		boolean bReachEndFlag;

		int nSize = objItemList.size();
		for (int i = 0; i < nSize; i++) {
			if (i == nSize - 1) {
				bReachEndFlag = true;
			} else {
				bReachEndFlag = false;
			}

			// A fresh slot for each item, so the counts added below are that item's own estimate
			// and not a running total.
			nNeededSlots = new ColumnSlot(this);

			FieldSet objItem = objItemList.get(i);
			// The list keeps the original entry, because its name and label are the serialized
			// file names deleted after a successful flush. The copy reloaded from the file only
			// feeds addItem.
			objTempItemList.addSet(objItem);
			if (objItem.name.length() > 0) {
				strFailedItemName = objItem.name;
				objItem = ItemSerializer.readFieldSet(context, strFailedItemName);

			}

			nRet = addItem(objItem, nNeededSlots);
			nTotalUsedColumns += nNeededSlots.index;
			nTotalUsedBytes = nTotalUsedBytes + nNeededSlots.length;
			// Returns at once. Any limits lowered by earlier failures stay lowered in the fields
			// for later batches.
			if (nRet == 20019) {
				Logger.debug(logTag, "fail in calling function addnewItemV2");
				return nRet;
			}

			// Same flush rule as in process, applied to the local totals. For example, with
			// maxBatchCount at 400 and items estimated at 150 rows each, the totals go 150, 300,
			// 450, and the third item triggers the flush.
			if (nTotalUsedColumns >= maxBatchCount || nTotalUsedBytes >= maxBatchBytes || bReachEndFlag) {
				// applyPendingOperations clears operations whatever the outcome, so a retry has to
				// rebuild rows from the serialized files.
				nRet = applyPendingOperations(0);
				if (nRet == 0) {
					Logger.debug(logTag, "remove serialized item file after writting data sucessfully");
					for (int j = 0; j < objTempItemList.size(); j++) {
						FieldSet tempObject = objTempItemList.get(j);
						if (!tempObject.name.isEmpty()) {
							ItemSerializer.deleteItemFile(context, tempObject.name);
						}
						if (!tempObject.label.isEmpty()) {
							ItemSerializer.deleteItemFile(context, tempObject.label);
						}
					}
					objTempItemList.clear();
					nTotalUsedColumns = 0;
					nTotalUsedBytes = 0;
				} else if (nRet == 20035) {
					// A batch of one item that is still too large cannot be split further. It is
					// dropped, its serialized files stay on disk, the counters are reset and the
					// loop moves on.
					if (objTempItemList.size() <= 1) {
						objTempItemList.clear();
						nTotalUsedColumns = 0;
						nTotalUsedBytes = 0;
						continue;
					}
					// Lowers the byte limit by batchBytesStep. From the starting values, 1892352
					// becomes 1789952. The new limit stays in the field for all later batches too.
					maxBatchBytes -= batchBytesStep;
					// The recursive call replays only the items gathered since the last flush.
					// Each nested size failure lowers a limit again, so every level tries smaller
					// batches.
					nRet = reWriteFailedItem(objTempItemList);
					if (nRet == 20019) {
						Logger.debug(logTag, "ReWriteFailedItem returns DERR_WRITEDATA");
						break;
					}
					if (nRet == 0) {
						objTempItemList.clear();
						nTotalUsedColumns = 0;
						nTotalUsedBytes = 0;
					}
				} else if (nRet == 20036) {
					if (objTempItemList.size() <= 1) {
						objTempItemList.clear();
						nTotalUsedColumns = 0;
						nTotalUsedBytes = 0;
						continue;
					}
					// Lowers the row limit by batchCountStep. From the starting values, 450
					// becomes 400.
					maxBatchCount -= batchCountStep;
					nRet = reWriteFailedItem(objTempItemList);
					if (nRet == 20019) {
						Logger.debug(logTag, "ReWriteFailedItem returns DERR_WRITEDATA");
						break;
					}
					if (nRet == 0) {
						objTempItemList.clear();
						nTotalUsedColumns = 0;
						nTotalUsedBytes = 0;
					}
				}
			}
		}

		Logger.debug(logTag, "exit function ReWriteFailedItem, iRet = " + nRet);
		return nRet;
	}

	// Queues the rows for one contact and fills aNeededSlots with its row and byte estimate.
	// Possible results: 0 on success; 20034 on success when extra fields were folded into the
	// note; 20004 when key 9006 is present, with nothing queued; 20019 on failure, after this
	// item's rows have been removed from operations.
	private int addItem(FieldSet objItem, ColumnSlot aNeededSlots) {
		Logger.info(logTag, "BEGIN TO ADD AN NEW CONTACT!");
		int nRet;
		// key 10000 carries a whole contact exported as JSON
		if (objItem != null && objItem.fieldsByType.containsKey(10000)) {
			nRet = addNewItemFromAndroid(objItem, aNeededSlots);
		} else {
			String strNote = "";
			// Marks where this item's rows start in the shared batch, so a rollback removes only
			// them and keeps earlier items' rows.
			int nStartIndex = operations.size();
			if (objItem != null) {
				Logger.debug(logTag, "item size before:" + pendingBytes);
				aNeededSlots.length = objItem.getDataLength();
				Logger.debug(logTag, "item size end:" + pendingBytes);
				// The +2 matches the raw contact row and the name row that every item gets. For
				// example, an item with 5 fields is estimated at 7 rows.
				aNeededSlots.index = objItem.getFieldCount() + 2;
			}
			ContentValues values = new ContentValues();
			currentBuilder = null;
			ArrayList companies = new ArrayList();
			ArrayList titles = new ArrayList();
			try {
				if (objItem != null) {
					// Checked before any row is queued, so nothing has to be rolled back on this
					// return.
					if (objItem.fieldsByType.containsKey(9006)) {
						return 20004;
					}
					// Helpers append label lines to pendingNotes throughout the loop, so lines
					// left over from a previous item must go first.
					pendingNotes.clear();
					Logger.info(logTag, "have item data");
					boolean hasFirstName = objItem.fieldsByType.containsKey(1);
					boolean hasLastName = objItem.fieldsByType.containsKey(2);
					// Must be queued before any data row, because it sets rawContactIndex, which
					// every later row back-references.
					addRawContactOperation(operations);
					Enumeration keys = objItem.fieldsByType.keys();
					boolean bResult = true;
					nRet = 0;
					while (keys.hasMoreElements()) {
						Integer key = (Integer) keys.nextElement();
						ArrayList fields = (ArrayList) objItem.fieldsByType.get(key);
						int iCount = fields.size();
						for (int i = 0; i < iCount; i++) {
							((Field) fields.get(i)).value = ((Field) fields.get(i)).value.replaceAll("\0", "");
						}
						int nKey = key.intValue();
						// Dispatches on key ranges: below 99 name parts, 100 to 999 phones, 1000
						// to 1499 emails, 1500 to 1999 websites. Key 99 matches none of these and
						// ends in the generic note branch at the bottom.
						if (nKey < 99) {
							bResult = addNameValues(fields, hasFirstName, hasLastName, values);
						} else if (nKey > 99 && nKey <= 999) {
							bResult = addPhoneOperations(fields, operations);
						} else if (nKey > 999 && nKey <= 1499) {
							bResult = addEmailOperations(fields, operations);
						} else if (nKey > 1499 && nKey <= 1999) {
							bResult = addWebsiteOperations(fields, operations);
						} else if (nKey > 1999 && nKey <= 2999) {
							// Fields in this range get no row of their own. Each becomes a "Label
							// : value" note line, and types without a label are dropped.
							int nFieldCount = fields.size();
							for (int i = 0; i < nFieldCount; i++) {
								String strLabeledValue = buildLabeledValue((Field) fields.get(i));
								if (strLabeledValue.length() > 0) {
									pendingNotes.add(strLabeledValue);
								}
							}
						} else if (nKey == 4005) {
							bResult = addNotesFromList(fields, operations);
						} else if (nKey >= 4022 && nKey <= 4030) {
							bResult = addImOperations(fields, operations);
						} else if (nKey >= 4031 && nKey <= 4033) {
							// Companies and titles are collected across keys and written together
							// after the loop, one Organization row per index.
							companies.addAll(fields);
						} else if (nKey == 4015) {
							titles.addAll(fields);
						} else if (nKey == 3002) {
							int nFieldCount = fields.size();
							for (int i = 0; i < nFieldCount; i++) {
								Field objNoteField = (Field) fields.get(i);
								// Values under key 3002 are joined with no separator to form the
								// start of the note.
								strNote = objNoteField != null ? strNote + objNoteField.value : strNote;
							}
						} else if (nKey == 5103) {
							// Only the first field is used. Its value names a serialized file that
							// holds the Base64 photo data.
							Field objPhotoField = (Field) fields.get(0);
							if (objPhotoField != null) {
								String strPhotoName = objPhotoField.value;
								if (strPhotoName != null && strPhotoName.length() > 0) {
									addPhotoOperation(ItemSerializer.readString(context, strPhotoName), operations);
								}
							}
						} else if (nKey >= 5100 && nKey <= 5102) {
							bResult = addPostalOperations(fields, operations);
						} else if (nKey == 4003 || nKey == 4019) {
							bResult = addEventOperations(fields, operations);
						} else if (nKey != 9004) {
							if (nKey >= 4201 && nKey <= 4203) {
								bResult = addSipAddressOperations(fields, operations);
							} else {
								int nFieldCount = fields.size();
								for (int i = 0; i < nFieldCount; i++) {
									String strLabeledValue = buildLabeledValue((Field) fields.get(i));
									if (strLabeledValue.length() > 0) {
										pendingNotes.add(strLabeledValue);
									}
								}
							}
						}
						// The first helper that fails stops the loop. The 20019 result then
						// triggers the rollback below.
						if (!bResult) {
							nRet = 20019;
							break;
						}
					}
					if (nRet == 0) {
						// Runs after the loop and before the note is joined, so note lines that
						// addDisplayValue builds from company children are still included.
						if (addOrganizationOperations(companies, titles, operations)) {
							nRet = 0;
						} else {
							nRet = 20019;
						}
					}
					if (nRet == 0) {
						// Joins the extra lines after the 3002 text. For example, "A" with pending
						// lines "X : 1" and "Y : 2" becomes "A\nX : 1\nY : 2".
						if (pendingNotes != null && pendingNotes.size() > 0) {
							if (strNote.length() > 0) {
								strNote = strNote + "\n";
							}
							int nNoteCount = pendingNotes.size();
							for (int i = 0; i < nNoteCount; i++) {
								if (i == nNoteCount - 1) {
									strNote = strNote + (String) pendingNotes.get(i);
								} else {
									strNote = strNote + (String) pendingNotes.get(i) + "\n";
								}
							}
							pendingNotes.clear();
							// 20034 marks that the note was built from extra fields. It counts as
							// success in the checks below and in process.
							nRet = 20034;
						}
						if (strNote != null && strNote.length() != 0 && !addNoteOperation(strNote.replace("\r\n", "\n"), operations)) {
							nRet = 20019;
						}
					}
				} else {
					nRet = 0;
				}
				if (nRet == 20019) {
					// Removes every row this item queued, including the raw contact insert, so no
					// orphan data rows go into the batch.
					operations.subList(nStartIndex, operations.size()).clear();
				}
				if ((nRet == 0 || nRet == 20034) && objItem != null) {
					// Without any name part, the contact still gets a name row, with the
					// placeholder given name "Unname".
					if (values.size() == 0) {
						values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
						values.put(StructuredName.GIVEN_NAME, "Unname");
					}
					// The name row is queued last. All name parts gathered in values go into this
					// single row.
					operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex).withValues(values).build());
				}
				values.clear();
			} catch (Exception e) {
				Logger.error(logTag, e.getMessage());
				// On an exception only the rows queued for this item are discarded.
				operations.subList(nStartIndex, operations.size()).clear();
				e.printStackTrace();
				nRet = 20019;
			}
			Logger.info(logTag, "END ADD AN NEW CONTACT!");
		}
		return nRet;
	}

	// Builds "Label : value" with CRLF turned into LF. It returns an empty string when the type
	// has no resource id, the label is empty or the value is empty, and callers skip empty
	// results. Exceptions are caught and whatever was built so far is returned.
	private String buildLabeledValue(Field aField) {
		String strReturn = "";
		Field objField = aField;

		Integer typeResId = typeMap.getResourceId(objField.type);
		String typeName = null;
		StringBuffer objStrBuffer = new StringBuffer("");
		try {
			if (typeResId != null) {
				typeName = resources.getString(typeResId.intValue());
			}
			if (typeName != null && typeName.length() != 0) {
				if (objField.value.length() > 0) {
					objStrBuffer.append(typeName);
					objStrBuffer.append(" : ");
					objStrBuffer.append(objField.value.replace("\r\n", "\n"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		strReturn = objStrBuffer.toString();
		return strReturn;
	}

	// Note lines gathered from field-coded items. addItem clears it at the start and joins it into
	// the note row at the end.
	private ArrayList pendingNotes = new ArrayList();

	// Appends "Title : value\n" to noteText when the title resource resolves to a non-empty
	// string. Resource lookup errors are caught and the line is skipped.
	private void appendNote(int nTitle, String strValue) {
		try {
			String strNote = resources.getString(nTitle);
			if (strNote != null && !strNote.isEmpty()) {
				noteText = noteText + strNote + " : " + strValue + "\n";
			}
		}

		catch (Exception e) {

			e.printStackTrace();
		}
	}

	// Writes the value into data1, which for the Organization rows built here is the company
	// column. If the first child has type 4002, its labeled form goes to pendingNotes. Returns
	// false only when an exception is thrown.
	private boolean addDisplayValue(Field aField, ContentProviderOperation.Builder aBuilder) {

		Field objField = aField;
		boolean bReturn = true;

		try {
			if (aField != null) {
				aBuilder.withValue("data1", objField.value.replace("\r\n", "\n"));
				switch (objField.type) {
				default:
					if (objField.children.size() > 0) {
						Field objNoteField = objField.children.get(0);
						if (objNoteField.getType().intValue() == 4002) {
							// NULs and CRLF are stripped from the child in place before it is
							// labeled.
							objNoteField.value = objNoteField.value.replaceAll("\0", "").replaceAll("\r\n", "\n");
							String strLabeledValue = buildLabeledValue(objNoteField);

							if (strLabeledValue != null && strLabeledValue.length() > 0) {
								pendingNotes.add(strLabeledValue);

							}
						}
					}
					break;
				}
			}
		} catch (Exception ex) {
			Logger.error("G2Phonebook", ex.getMessage());
			ex.printStackTrace();
			bReturn = false;
		}
		return bReturn;

	}

	// Base64-decodes the photo and queues it as the super-primary photo row. Malformed Base64
	// makes decode throw, which is caught and reported as false.
	private boolean addPhotoOperation(String aPhotoBase64Data, ArrayList aOperationsList) {
		boolean bReturn = true;

		try {
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, rawContactIndex);
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.IS_SUPER_PRIMARY, 1);
			values.put(Photo.PHOTO, Base64.decode(aPhotoBase64Data, Base64.DEFAULT));
			builder.withValues(values);
			aOperationsList.add(builder.build());
		} catch (Exception ex) {

			ex.printStackTrace();
			Logger.logException("G2Phonebook", "Write Photo Data Failed !", ex);
			bReturn = false;

		}

		return bReturn;
	}

	// Position in operations of the current contact's raw contact insert. applyBatch resolves back
	// references by index within the same batch, so the value only holds until operations is
	// cleared.
	private int rawContactIndex;
	private ContentProviderOperation.Builder currentBuilder = null;

	// Records the index before adding, so it equals the position the new row gets. The display
	// name starts empty.
	private boolean addRawContactOperation(ArrayList aOperationsList) {

		boolean bReturn = true;
		try {

			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, accountType).withValue(RawContacts.ACCOUNT_NAME, accountName).withValue(RawContacts.DISPLAY_NAME_PRIMARY, "");
			rawContactIndex = aOperationsList.size();
			aOperationsList.add(builder.build());

		} catch (Exception ex) {
			Logger.error("G2Phonebook", ex.getMessage());
			ex.printStackTrace();
			bReturn = false;
		}

		return bReturn;
	}

	// Builds one StructuredPostal row per address field. An address type other than 5100 to 5102
	// returns false, and addItem then rolls back the whole item.
	private boolean addPostalOperations(ArrayList aPostal, ArrayList aOperationsList) {
		boolean bReturn = true;

		try {

			for (int i = 0; i < aPostal.size(); i++) {
				Field objPostalField = (Field) aPostal.get(i);
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, rawContactIndex);
				builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
				// Maps 5100, 5101 and 5102 to postal TYPE 1, 2 and 3, which are the provider's
				// home, work and other constants.
				if (objPostalField.type.intValue() == 5100) {
					builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, 1);
				} else if (objPostalField.type.intValue() == 5101) {
					builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, 2);
				} else if (objPostalField.type.intValue() == 5102) {
					builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, 3);
				} else {
					return false;
				}
				StringBuffer tempBuffer = new StringBuffer();
				// One flag per column. The first child of a kind fills the column; later children
				// of the same kind, and unknown kinds, become labeled lines in the buffer.
				boolean data4status = false;
				boolean data7status = false;
				boolean data8status = false;
				boolean data9status = false;
				boolean data10status = false;

				Field tempField = null;
				for (int j = 0; j < objPostalField.children.size(); j++) {
					tempField = objPostalField.children.get(j);
					String strLabeledValue = "";
					switch (tempField.type) {
					case 2002:
					case 2010:
					case 2032:
						if (!data4status) {
							builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, tempField.value.replace("\r\n", "\n"));
							data4status = true;
						} else {
							strLabeledValue = buildLabeledValue(tempField);
							if (strLabeledValue != null && strLabeledValue.length() > 0) {
								tempBuffer.append(strLabeledValue);
								tempBuffer.append("\n");
							}
						}
						break;
					case 2004:
					case 2012:
					case 2034:
						if (!data7status) {
							builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, tempField.value.replace("\r\n", "\n"));
							data7status = true;
						} else {
							strLabeledValue = buildLabeledValue(tempField);
							if (strLabeledValue != null && strLabeledValue.length() > 0) {
								tempBuffer.append(strLabeledValue);
								tempBuffer.append("\n");
							}
						}
						break;
					case 2005:
					case 2007:
					case 2013:
					case 2015:
					case 2035:
					case 2037:
						if (!data8status) {
							builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, tempField.value.replace("\r\n", "\n"));
							data8status = true;
						} else {
							strLabeledValue = buildLabeledValue(tempField);
							if (strLabeledValue != null && strLabeledValue.length() > 0) {
								tempBuffer.append(strLabeledValue);
								tempBuffer.append("\n");
							}
						}
						break;
					case 2006:
					case 2014:
					case 2036:
						if (!data9status) {
							builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, tempField.value.replace("\r\n", "\n"));
							data9status = true;
						} else {
							strLabeledValue = buildLabeledValue(tempField);
							if (strLabeledValue != null && strLabeledValue.length() > 0) {
								tempBuffer.append(strLabeledValue);
								tempBuffer.append("\n");
							}
						}
						break;
					case 2008:
					case 2016:
					case 2038:
						if (!data10status) {
							builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, tempField.value.replace("\r\n", "\n"));
							data10status = true;
						} else {
							strLabeledValue = buildLabeledValue(tempField);
							if (strLabeledValue != null && strLabeledValue.length() > 0) {
								tempBuffer.append(strLabeledValue);
								tempBuffer.append("\n");
							}
						}
						break;
					default:
						strLabeledValue = buildLabeledValue(tempField);
						if (strLabeledValue != null && strLabeledValue.length() > 0) {
							tempBuffer.append(strLabeledValue);
							tempBuffer.append("\n");
						}
						break;
					}

				}
				// Leftover lines become one note entry headed by the address type's label, with
				// the trailing newline trimmed. For example, two street children produce a STREET
				// value plus a note "Title\nStreetLabel : second street".
				if (tempBuffer.length() > 0) {
					String tempTitle = resources.getString(typeMap.getResourceId(objPostalField.type).intValue()) + "\n";
					String strNote = (tempTitle + tempBuffer.substring(0, tempBuffer.length() - 1).toString());
					pendingNotes.add(strNote);
				}
				// The row is queued even when no child filled any column.
				aOperationsList.add(builder.build());
			}
		} catch (Exception ex) {
			Logger.error("G2Phonebook", ex.getMessage());
			ex.printStackTrace();
			bReturn = false;
		}
		return bReturn;
	}

	// One Phone row per field, with CRLF normalized and every hyphen removed, so "12-34" is stored
	// as "1234".
	private boolean addPhoneOperations(ArrayList aPhones, ArrayList aOperationsList) {
		boolean bReturn = true;

		try {
			int iCount;
			iCount = aPhones.size();
			ContentProviderOperation.Builder objBuilder;
			for (int i = 0; i < iCount; i++) {
				Field objItem = (Field) aPhones.get(i);
				objBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				objBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
				objBuilder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

				objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, objItem.value.replace("\r\n", "\n").replace("-", ""));

				switch (objItem.type) {
				case 100:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
					break;
				case 101:
				case 122:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
					break;
				case 102:
				case 103:
				case 123:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
					break;
				case 104:
				case 105:
				case 124:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
					break;
				case 106:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);
					break;
				case 107:
				case 131:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER);
					break;
				case 108:
				case 109:
				case 132:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
					break;
				case 110:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX);
					break;
				case 111:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
					break;
				case 112:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
					break;
				case 113:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK);
					break;
				case 114:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CAR);
					break;
				case 115:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_ISDN);
					break;
				case 116:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN);
					break;
				case 117:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT);
					break;
				case 118:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
					break;
				case 119:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_RADIO);
					break;
				case 120:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_TELEX);
					break;
				case 121:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD);
					break;
				case 136:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MMS);
					break;

				// TYPE 0 is the provider's custom type, so the label comes from the resource
				// mapped to the field type. A type with no mapping makes the unboxing throw, and
				// the method returns false.
				default:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 0);

					objBuilder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, resources.getString(typeMap.getResourceId(objItem.type).intValue()));
					break;
				}

				aOperationsList.add(objBuilder.build());
			}
		} catch (Exception ex) {
			Logger.error("G2Phonebook", ex.getMessage());
			ex.printStackTrace();
			bReturn = false;
		}
		return bReturn;

	}

	// Row estimate for a JSON contact: the number of top-level keys, plus the entries in each
	// known array, plus one when the photo string is longer than 10 characters. For example, keys
	// starred, number (2 entries) and email (1 entry) give 3 + 2 + 1 = 6. A JSON error gives 0.
	public int countJsonItems(JSONObject jobj) {
		int ncount = 0;
		try {
			ncount = jobj.length() + 0;
			if (jobj.has("number")) {
				JSONArray numbers = jobj.getJSONArray("number");
				ncount += numbers.length();
			}
			if (jobj.has("email")) {
				JSONArray emails = jobj.getJSONArray("email");
				ncount += emails.length();
			}
			if (jobj.has("website")) {
				JSONArray websites = jobj.getJSONArray("website");
				ncount += websites.length();
			}
			if (jobj.has("im")) {
				JSONArray IMs = jobj.getJSONArray("im");
				ncount += IMs.length();
			}
			if (jobj.has("structuredpostal")) {
				JSONArray postalAddresses = jobj.getJSONArray("structuredpostal");
				ncount += postalAddresses.length();
			}
			if (jobj.has("organization")) {
				JSONArray organizations = jobj.getJSONArray("organization");
				ncount += organizations.length();
			}

			if (jobj.has("sipaddress")) {
				JSONArray sipAddresses = jobj.getJSONArray("sipaddress");
				ncount += sipAddresses.length();
			}

			if (jobj.has("event")) {
				JSONArray events = jobj.getJSONArray("event");
				ncount += events.length();
			}

			if (jobj.has("data15")) {
				String strPhoto = jobj.getString("data15");
				if (strPhoto.length() > 10) {
					ncount++;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ncount = 0;
		}
		return ncount;
	}

	// Queues the photo row from the JSON "data15" value. Absent data15 still returns true, and
	// exceptions return false.
	private boolean putPhotoFromAndroid(JSONObject jsonObj, ColumnSlot aNeededSlots) {
		try {
			if (jsonObj.has("data15")) {
				String strPhoto = jsonObj.getString("data15");
				byte[] objData = null;
				// A value with this prefix names a serialized file whose content is Base64 photo
				// data.
				if (strPhoto.startsWith("fditem_")) {
					String strCache = ItemSerializer.readString(context, strPhoto);
					objData = Base64.decode(strCache, Base64.DEFAULT);

				} else {

					// Otherwise the value is inline Base64 image data. It is decoded, passed
					// through decodeBitmap with 360 by 360, and re-encoded as PNG.
					Bitmap bitmap = androidParser.decodeBitmap(Base64.decode(strPhoto, Base64.DEFAULT), 360, 360);
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
					bao.flush();
					bao.close();
					objData = bao.toByteArray();
				}

				if (objData != null && objData.length > 0) {
					// Adds the real photo size to the byte estimate already set from the JSON
					// length, so large photos count toward the byte budget.
					aNeededSlots.length += objData.length;
					ContentProviderOperation.Builder objBuilder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
					objBuilder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex);
					ContentValues values = new ContentValues();
					values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
					values.put(Photo.IS_SUPER_PRIMARY, 1);
					values.put(Photo.PHOTO, objData);
					objBuilder.withValues(values);
					operations.add(objBuilder.build());
				}
			}

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Logger.error("G2Phonebook", "putPhotoFromAndroid,Exception");
		return false;
	}

	// One Email row per field. 1001 and 1004 map to home, 1002 and 1005 to work, 1403 to mobile,
	// and any other type to other.
	private boolean addEmailOperations(ArrayList aEmails, ArrayList aOperationsList) {
		boolean bReturn = true;
		try {
			int iCount;
			iCount = aEmails.size();
			ContentProviderOperation.Builder objBuilder;
			for (int i = 0; i < iCount; i++) {
				Field objItem = (Field) aEmails.get(i);
				objBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				objBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
				objBuilder.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				objBuilder.withValue(ContactsContract.CommonDataKinds.Email.DATA, objItem.value.replace("\r\n", "\n"));
				switch (objItem.type) {
				case 1001:
				case 1004:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
					break;
				case 1002:
				case 1005:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
					break;
				case 1403:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
					break;
				default:
					objBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
					break;
				}
				aOperationsList.add(objBuilder.build());
			}
		} catch (Exception ex) {
			Logger.error("G2Phonebook", ex.getMessage());
			ex.printStackTrace();
			bReturn = false;
		}
		return bReturn;
	}

	// Website TYPE 4, 5 and 7 are the provider's home, work and other constants. 1500 maps to
	// home, 1501 to work, and everything else to other.
	private boolean addWebsiteOperations(ArrayList aWebsites, ArrayList aOperationsList) {
		boolean bReturn = true;
		ContentProviderOperation.Builder builder;

		try {
			int iCount;
			iCount = aWebsites.size();

			for (int i = 0; i < iCount; i++) {
				Field objWebsiteField = (Field) aWebsites.get(i);
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
				builder.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Website.DATA1, objWebsiteField.value.replace("\r\n", "\n"));
				switch (objWebsiteField.type) {
				case 1500:
					builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, 4);
					break;
				case 1501:
					builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, 5);
					break;
				default:
					builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, 7);
					break;
				}
				aOperationsList.add(builder.build());
			}
		} catch (Exception ex) {
			Logger.error("G2Phonebook", ex.getMessage());
			ex.printStackTrace();
			bReturn = false;
		}
		return bReturn;
	}

	// Every row starts as TYPE_OTHER, and the protocol comes from the field type. In the default
	// case, for example type 4022, TYPE is overwritten with 0 and a custom label is set, since a
	// later withValue replaces an earlier one for the same key.
	private boolean addImOperations(ArrayList aIMs, ArrayList aOperationsList) {
		boolean bReturn = true;
		ContentProviderOperation.Builder builder;

		try {
			int iCount;

			iCount = aIMs.size();
			for (int i = 0; i < iCount; i++) {
				Field objIMField = (Field) aIMs.get(i);
				String stringNumber = objIMField.value.replace("\r\n", "\n");
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
				builder.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Im.DATA, stringNumber);
				builder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, ContactsContract.CommonDataKinds.Im.TYPE_OTHER);
				switch (objIMField.type) {
				case 4023:
					builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM);
					break;
				case 4024:
					builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN);
					break;
				case 4025:
					builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO);
					break;
				case 4026:
					builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE);
					break;
				case 4027:
					builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
					break;
				case 4028:
					builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK);
					break;
				case 4029:
					builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ);
					break;
				case 4030:
					builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER);
					break;
				default:
					builder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, 0);

					builder.withValue(ContactsContract.CommonDataKinds.Im.LABEL, resources.getString(typeMap.getResourceId(objIMField.type).intValue()));
					break;
				}
				aOperationsList.add(builder.build());
			}
		} catch (Exception ex) {
			Logger.error("G2Phonebook", ex.getMessage());
			ex.printStackTrace();
			bReturn = false;
		}
		return bReturn;
	}

	// 4201 maps to home, 4202 to work, and 4203 or any other type to other.
	private boolean addSipAddressOperations(ArrayList aSipAddresses, ArrayList aOperationsList) {
		boolean bReturn = true;
		ContentProviderOperation.Builder builder;

		try {
			int iCount;
			iCount = aSipAddresses.size();

			for (int i = 0; i < iCount; i++) {
				Field objSipField = (Field) aSipAddresses.get(i);
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
				builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.SipAddress.DATA, objSipField.value.replace("\r\n", "\n"));
				switch (objSipField.type) {
				case 4201:
					builder.withValue(ContactsContract.CommonDataKinds.SipAddress.TYPE, ContactsContract.CommonDataKinds.SipAddress.TYPE_HOME);
					break;
				case 4202:
					builder.withValue(ContactsContract.CommonDataKinds.SipAddress.TYPE, ContactsContract.CommonDataKinds.SipAddress.TYPE_WORK);
					break;
				default:
					builder.withValue(ContactsContract.CommonDataKinds.SipAddress.TYPE, ContactsContract.CommonDataKinds.SipAddress.TYPE_OTHER);
					break;
				}
				aOperationsList.add(builder.build());
			}
		} catch (Exception ex) {
			Logger.error("G2Phonebook", ex.getMessage());
			ex.printStackTrace();
			bReturn = false;
		}
		return bReturn;
	}

	// JSON keys data1, data2 and data3 map to Email DATA, TYPE and LABEL. A missing key gives ""
	// or 0. A data2 that is not an integer makes the cast throw, and the method returns false.
	private boolean putEmailFromAndroid(JSONObject aJsonObject) {

		try {
			JSONArray email = null;
			String strData = "";
			String strType = "";
			int nType = 0;
			if (aJsonObject.has("email")) {
				email = aJsonObject.getJSONArray("email");

				for (int i = 0; i < email.length(); i++) {
					JSONObject emailJObj = (JSONObject) email.get(i);
					nType = 0;
					strData = "";
					strType = "";
					if (emailJObj.has("data2")) {
						nType = (Integer) emailJObj.get("data2");
					}
					if (emailJObj.has("data1")) {
						strData = (String) emailJObj.get("data1");
					}
					if (emailJObj.has("data3")) {
						strType = (String) emailJObj.get("data3");
					}

					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
					builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
					builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, strData);
					builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, nType);
					builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, strType);
					operations.add(builder.build());
				}

			}
			return true;
		} catch (Exception ex) {
			Logger.error("G2Phonebook", "putEmailFromAndroid,Exception");
			ex.printStackTrace();
		}
		return false;
	}

	// Same layout as the email entries, plus data5 for the protocol number and data6 for a custom
	// protocol name.
	private boolean putImFromAndroid(JSONObject aJsonObject) {

		try {
			JSONArray IM = null;
			String strData = "";
			String strType = "";
			String strProtocol = "";
			int nType = 0;
			int nProtocol = 0;
			if (aJsonObject.has("im")) {
				IM = aJsonObject.getJSONArray("im");

				for (int i = 0; i < IM.length(); i++) {
					JSONObject IMJobj = (JSONObject) IM.get(i);
					nType = 0;
					nProtocol = 0;
					strData = "";
					strType = "";
					strProtocol = "";
					if (IMJobj.has("data2")) {
						nType = (Integer) IMJobj.get("data2");
					}
					if (IMJobj.has("data5")) {
						nProtocol = (Integer) IMJobj.get("data5");
					}

					if (IMJobj.has("data1")) {
						strData = IMJobj.getString("data1");
					}
					if (IMJobj.has("data3")) {
						strType = IMJobj.getString("data3");
					}

					if (IMJobj.has("data6")) {
						strProtocol = IMJobj.getString("data6");
					}

					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
					builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
					builder.withValue(ContactsContract.CommonDataKinds.Im.DATA, strData);
					builder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, nType);
					builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, nProtocol);
					builder.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, strProtocol);
					builder.withValue(ContactsContract.CommonDataKinds.Im.LABEL, strType);
					operations.add(builder.build());
				}

			}
			return true;
		} catch (Exception ex) {
			Logger.error("G2Phonebook", "putImFromAndroid,Exception");
			ex.printStackTrace();
		}
		return false;
	}

	// Copies each website entry's data1, data2 and data3 into DATA, TYPE and LABEL.
	private boolean putWebsiteFromAndroid(JSONObject aJsonObject) {

		try {
			JSONArray website = null;
			String strData = "";
			String strType = "";
			int nType = 0;
			if (aJsonObject.has("website")) {
				website = aJsonObject.getJSONArray("website");

				for (int i = 0; i < website.length(); i++) {
					JSONObject websiteJObj = (JSONObject) website.get(i);
					nType = 0;
					strData = "";
					strType = "";
					if (websiteJObj.has("data2")) {
						nType = (Integer) websiteJObj.get("data2");
					}
					if (websiteJObj.has("data1")) {
						strData = (String) websiteJObj.get("data1");
					}
					if (websiteJObj.has("data3")) {
						strType = (String) websiteJObj.get("data3");
					}

					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
					builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
					builder.withValue(ContactsContract.CommonDataKinds.Website.LABEL, strType);
					builder.withValue(ContactsContract.CommonDataKinds.Website.DATA, strData);
					builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, nType);
					operations.add(builder.build());
				}

			}
			return true;
		} catch (Exception ex) {
			Logger.error("G2Phonebook", "putWebsiteFromAndroid,Exception");
			ex.printStackTrace();
		}
		return false;
	}

	// Copies each number entry, removing hyphens from data1 as the field-coded path also does.
	private boolean putNumberFromAndroid(JSONObject aJsonObject) {

		try {
			JSONArray number = null;
			String strData = "";
			String strType = "";
			int nType = 0;
			if (aJsonObject.has("number")) {
				number = aJsonObject.getJSONArray("number");

				for (int i = 0; i < number.length(); i++) {
					JSONObject numberJObj = (JSONObject) number.get(i);
					nType = 0;
					strData = "";
					strType = "";
					if (numberJObj.has("data2")) {
						nType = (Integer) numberJObj.get("data2");
					}
					if (numberJObj.has("data3")) {
						strType = (String) numberJObj.get("data3");
					}
					if (numberJObj.has("data1")) {
						strData = ((String) numberJObj.get("data1")).replace("-", "");
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
					builder.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					builder.withValue(Phone.NUMBER, strData);
					builder.withValue(Phone.TYPE, nType);
					builder.withValue(Phone.LABEL, strType);
					operations.add(builder.build());
				}

			}
			return true;
		} catch (Exception ex) {
			Logger.error("G2Phonebook", "putNumberFromAndroid,Exception");
			ex.printStackTrace();
		}
		return false;
	}

	// The nickname gets no row of its own. It becomes a note line, so this step must run before
	// putNoteFromAndroid.
	private boolean putNicknameFromAndroid(JSONObject jsonObj) {
		try {
			if (jsonObj.has("nickname")) {

				JSONObject strNickNameObj = jsonObj.getJSONObject("nickname");
				String nickName = strNickNameObj.getString("data1");
				appendNote(R.string.IDS_NICKNAME, nickName);
			}
			return true;
		} catch (Exception ex) {
			Logger.error("G2Phonebook", "putNickNameFromAndroid,Exception");
			ex.printStackTrace();
		}
		return false;
	}

	// The note row combines the contact's top-level "data1" with the lines gathered in noteText.
	// For example, "hi" and "Nick : Bo\n" give "hi\nNick : Bo\n". No row is queued when both are
	// empty.
	private boolean putNoteFromAndroid(JSONObject jsonObj) {

		try {
			String noteStr = "";
			if (jsonObj.has("data1")) {
				noteStr = (String) jsonObj.get("data1");
			}
			if (noteText.length() > 0) {
				String tmp = "";
				if (noteStr.length() > 0) {
					tmp = "\n";
				}
				noteStr = noteStr + tmp + noteText;
			}
			if (noteStr.length() > 0) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
				builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.Data.DATA1, noteStr);
				operations.add(builder.build());
			}
			return true;
		} catch (Exception e) {
			Logger.error("G2Phonebook", "putNoteFromAndroid,Exception");
			e.printStackTrace();
		}
		return false;
	}

	// All entries merge into one ContentValues, so a later entry overwrites the same column from
	// an earlier one. Phonetic parts go to noteText instead of columns. The row is queued even for
	// an empty array, then holding only the mimetype.
	private boolean putStructuredNameFromAndroid(JSONObject jsonObj) {
		try {

			if (jsonObj.has("structuredname")) {
				JSONArray structuredName = jsonObj.getJSONArray("structuredname");
				ContentProviderOperation.Builder builder = null;
				ContentValues values = new ContentValues();
				values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				for (int k = 0; k < structuredName.length(); k++) {
					JSONObject nameJObj = (JSONObject) structuredName.get(k);
					if (nameJObj.has("data1")) {
						values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, (String) nameJObj.get("data1"));

					}

					if (nameJObj.has("data2")) {
						values.put(CommonDataKinds.StructuredName.GIVEN_NAME, (String) nameJObj.get("data2"));

					}

					if (nameJObj.has("data3")) {
						values.put(CommonDataKinds.StructuredName.FAMILY_NAME, (String) nameJObj.get("data3"));

					}

					if (nameJObj.has("data4")) {
						values.put(CommonDataKinds.StructuredName.PREFIX, (String) nameJObj.get("data4"));

					}
					if (nameJObj.has("data5")) {
						values.put(CommonDataKinds.StructuredName.MIDDLE_NAME, (String) nameJObj.get("data5"));

					}
					if (nameJObj.has("data6")) {
						values.put(CommonDataKinds.StructuredName.SUFFIX, (String) nameJObj.get("data6"));

					}
					if (nameJObj.has("data7")) {
						appendNote(R.string.IDS_PHONETIC_FIRST_NAME, (String) nameJObj.get("data7"));

					}
					if (nameJObj.has("data8")) {
						appendNote(R.string.IDS_PHONETIC_MIDDLE_NAME, (String) nameJObj.get("data8"));

					}
					if (nameJObj.has("data9")) {
						appendNote(R.string.IDS_PHONETIC_LAST_NAME, (String) nameJObj.get("data9"));

					}
				}
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
				builder.withValues(values);
				operations.add(builder.build());
			}
			return true;
		} catch (Exception e) {
			Logger.error("G2Phonebook", "putStructuredNameFromAndroid,Exception");
			e.printStackTrace();
		}
		return true;
	}

	// TYPE starts as work and is replaced when the entry has data2.
	private boolean putOrganizationFromAndroid(JSONObject jsonObj) {
		try {
			if (jsonObj.has("organization")) {
				JSONArray organization = jsonObj.getJSONArray("organization");
				ContentProviderOperation.Builder builder = null;
				for (int k = 0; k < organization.length(); k++) {
					JSONObject obj = (JSONObject) organization.get(k);
					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
					builder.withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
					builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);

					if (obj.has("data1")) {

						builder.withValue(ContactsContract.CommonDataKinds.Organization.DATA, (String) obj.get("data1"));
					}

					if (obj.has("data2")) {

						builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, (Integer) obj.get("data2"));
					}

					if (obj.has("data3")) {
						builder.withValue(ContactsContract.CommonDataKinds.Organization.LABEL, (String) obj.get("data3"));
					}
					if (obj.has("data4")) {

						builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, (String) obj.get("data4"));
					}
					if (obj.has("data5")) {

						builder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, (String) obj.get("data5"));
					}
					if (obj.has("data6")) {

						builder.withValue(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, (String) obj.get("data6"));
					}
					if (obj.has("data7")) {

						builder.withValue(ContactsContract.CommonDataKinds.Organization.SYMBOL, (String) obj.get("data7"));
					}
					if (obj.has("data8")) {

						builder.withValue(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME, (String) obj.get("data8"));
					}
					if (obj.has("data9")) {

						builder.withValue(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION, (String) obj.get("data9"));
					}
					operations.add(builder.build());
				}
			}
			return true;
		} catch (Exception e) {
			Logger.error("G2Phonebook", "putOrganizationFromAndroid,Exception");
			e.printStackTrace();
		}
		return false;
	}

	// START_DATE is copied as stored in the JSON, unlike addEventOperations, which parses and
	// reformats the date.
	private boolean putEventFromAndroid(JSONObject jsonObj) {
		try {
			if (jsonObj.has("event")) {
				JSONArray event = jsonObj.getJSONArray("event");
				ContentProviderOperation.Builder builder = null;
				String strData = "";
				String strType = "";
				int nType = 0;

				for (int i = 0; i < event.length(); i++) {
					JSONObject eventJObj = (JSONObject) event.get(i);
					nType = 0;
					strData = "";
					strType = "";
					if (eventJObj.has("data2")) {
						nType = (Integer) eventJObj.get("data2");
					}
					if (eventJObj.has("data1")) {
						strData = (String) eventJObj.get("data1");
					}
					if (eventJObj.has("data3")) {
						strType = (String) eventJObj.get("data3");
					}
					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
					builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
					builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, strData);
					builder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, strType);
					builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, nType);
					operations.add(builder.build());
				}
			}
			return true;
		} catch (Exception e) {
			Logger.error("G2Phonebook", "putEventFromAndroid,Exception");
			e.printStackTrace();
		}
		return false;
	}

	private boolean putSipaddressFromAndroid(JSONObject jsonObj) {
		try {
			if (jsonObj.has("sipaddress")) {
				JSONArray sipaddress = jsonObj.getJSONArray("sipaddress");
				ContentProviderOperation.Builder builder = null;
				String data3 = "";
				String data1 = "";
				int data2 = 0;
				for (int i = 0; i < sipaddress.length(); i++) {
					JSONObject data = (JSONObject) sipaddress.get(i);
					data2 = 0;
					data3 = "";
					data1 = "";
					if (data.has("data2")) {
						data2 = (Integer) data.get("data2");
					}
					if (data.has("data3")) {
						data3 = (String) data.get("data3");
					}
					if (data.has("data1")) {
						data1 = (String) data.get("data1");
					}

					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

					builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
					builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
					builder.withValue(ContactsContract.CommonDataKinds.SipAddress.TYPE, data2);
					builder.withValue(ContactsContract.CommonDataKinds.SipAddress.LABEL, data3);
					builder.withValue(ContactsContract.CommonDataKinds.SipAddress.DATA, data1);
					operations.add(builder.build());
				}

			}
			return true;
		} catch (Exception e) {
			Logger.error("G2Phonebook", "putSipaddressFromAndroid,Exception");
			e.printStackTrace();
		}
		return true;
	}

	// Copies data2 to data10 of each entry into the matching StructuredPostal columns. Absent keys
	// leave their columns unset.
	private boolean putStructuredPostalFromAndroid(JSONObject jsonObj) {
		try {
			if (jsonObj.has("structuredpostal")) {
				JSONArray StructuredPostal = jsonObj.getJSONArray("structuredpostal");
				ContentProviderOperation.Builder builder = null;

				for (int i = 0; i < StructuredPostal.length(); i++) {
					JSONObject data = (JSONObject) StructuredPostal.get(i);
					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
					builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
					if (data.has("data2")) {
						builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, (Integer) data.get("data2"));
					}
					if (data.has("data3")) {
						builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, (String) data.get("data3"));
					}
					if (data.has("data4")) {
						builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, (String) data.get("data4"));
					}
					if (data.has("data5")) {
						builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, (String) data.get("data5"));
					}
					if (data.has("data6")) {
						builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, (String) data.get("data6"));
					}
					if (data.has("data7")) {
						builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, (String) data.get("data7"));
					}
					if (data.has("data8")) {
						builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, (String) data.get("data8"));
					}
					if (data.has("data9")) {
						builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, (String) data.get("data9"));
					}
					if (data.has("data10")) {
						builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, (String) data.get("data10"));
					}

					operations.add(builder.build());
				}
			}
			return true;
		} catch (Exception e) {
			Logger.error("G2Phonebook", "putStructuredPostalFromAndroid,Exception");
			e.printStackTrace();
		}
		return false;
	}

	// Returns the title of the group with this id for the current account type, or null when no
	// non-deleted group matches.
	protected String getGroupTitle(String aGroupID) {
		String strGroupName = null;
		String deleteFlag = "0";
		String accountTypeDel = accountType;
		Cursor cursor = null;
		Uri uri = ContactsContract.Groups.CONTENT_URI;
		String[] projection = { Groups.TITLE };
		String selection = Groups._ID + "=? and " + Groups.DELETED + "=? and (" + Groups.ACCOUNT_TYPE + "=?)";
		String[] selectionArgs = { aGroupID, deleteFlag, accountTypeDel };

		cursor = resolver.query(uri, projection, selection, selectionArgs, null);

		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					strGroupName = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			System.gc();
		}
		return strGroupName;
	}

	// Adds the labeled form of the field to pendingNotes, skipping fields that have no label.
	private void appendFormattedNote(Field aField) {
		String strLabeledValue = buildLabeledValue(aField);
		if (strLabeledValue != null && strLabeledValue.length() > 0) {
			pendingNotes.add(strLabeledValue);
		}

	}

	// Queues a single Note row back-referenced to the current raw contact.
	private boolean addNoteOperation(String contactNote, ArrayList ops) {
		boolean bReturn = true;

		try {
			ContentProviderOperation.Builder objBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			objBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
			objBuilder.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			objBuilder.withValue(ContactsContract.Data.DATA1, contactNote);
			ops.add(objBuilder.build());
		} catch (Exception e) {
			Logger.error("G2Phonebook", e.getMessage());
			e.printStackTrace();
			bReturn = false;
		}

		return bReturn;
	}

	// Writes the value into Organization.TITLE of the given builder. A null field leaves the
	// builder unchanged.
	private boolean addNicknameValue(Field aField, ContentProviderOperation.Builder aBuilder) {

		boolean bReturn = true;

		try {
			if (aField != null) {
				aBuilder.withValue(CommonDataKinds.Organization.TITLE, aField.value.replace("\r\n", "\n"));
			}
		} catch (Exception e) {
			Logger.error("G2Phonebook", e.getMessage());
			e.printStackTrace();
			bReturn = false;
		}

		return bReturn;
	}

	// addItem passes companies first and titles second, so entries of the first list fill data1
	// and entries of the second fill TITLE. Rows are paired by index up to the longer list. For
	// example, 2 companies and 1 title give 2 rows, the second without a title.
	private boolean addOrganizationOperations(ArrayList aTitles, ArrayList aNicknameArray, ArrayList aOperationsList) {
		boolean bReturn = true;

		ContentProviderOperation.Builder builder;
		try {
			for (int i = 0; i < aTitles.size() || i < aNicknameArray.size(); i++) {
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
				builder.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
				Field tmpDisplayField = null;
				Field tmpNicknameField = null;
				if (i < aTitles.size()) {
					tmpDisplayField = (Field) aTitles.get(i);

				}
				if (i < aNicknameArray.size()) {

					tmpNicknameField = (Field) aNicknameArray.get(i);
				}
				addDisplayValue(tmpDisplayField, builder);
				addNicknameValue(tmpNicknameField, builder);
				aOperationsList.add(builder.build());
			}
		} catch (Exception ex) {

		}
		return bReturn;
	}

	// Key 4005 fields produce no rows here. Each becomes a labeled line in pendingNotes, and the
	// list argument is not written to.
	private boolean addNotesFromList(ArrayList aNotes, ArrayList aOperationsList) {
		boolean bReturn = true;
		try {

			for (int i = 0; i < aNotes.size(); i++) {
				appendFormattedNote((Field) aNotes.get(i));
			}
		} catch (Exception e) {
			bReturn = false;
		}
		return bReturn;
	}

	// Fills the shared name ContentValues that addItem turns into one row. Types 8, 9 and 10 go to
	// pendingNotes, and other types are ignored.
	private boolean addNameValues(ArrayList aNamesArray, boolean hasFirstName, boolean hasLastName, ContentValues values) {
		int j, x;
		j = aNamesArray.size();
		for (x = 0; x < j; x++) {

			Field tmpFld = (Field) aNamesArray.get(x);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

			switch (tmpFld.type) {

			case 1:
				values.put(CommonDataKinds.StructuredName.GIVEN_NAME, tmpFld.value.replace("\r\n", "\n"));
				break;
			case 2:
				values.put(CommonDataKinds.StructuredName.FAMILY_NAME, tmpFld.value.replace("\r\n", "\n"));
				break;
			case 3:
				values.put(CommonDataKinds.StructuredName.MIDDLE_NAME, tmpFld.value.replace("\r\n", "\n"));
				break;
			case 5:
				// Type 5 fills the given name only when the item has neither key 1 nor key 2. The
				// flags describe the whole item, not just this list.
				if (!hasFirstName && !hasLastName) {
					values.put(StructuredName.GIVEN_NAME, tmpFld.value.replace("\r\n", "\n"));
				}
				break;
			case 6:
				values.put(CommonDataKinds.StructuredName.PREFIX, tmpFld.value.replace("\r\n", "\n"));
				break;
			case 7:
				values.put(CommonDataKinds.StructuredName.SUFFIX, tmpFld.value.replace("\r\n", "\n"));
				break;
			case 8:
			case 9:
			case 10:
				appendFormattedNote(tmpFld);
				break;
			default:
				break;
			}

		}
		return true;
	}

	// Parses each non-empty value into a date and writes it in RFC 3339 form. 4003 maps to
	// birthday, 4019 to anniversary, and other types to other.
	private boolean addEventOperations(ArrayList aObjEvents, ArrayList aOperationsList) {

		boolean bReturn = true;
		int iCount;
		ContentProviderOperation.Builder builder;
		try {
			iCount = aObjEvents.size();

			for (int i = 0; i < iCount; i++) {
				Field objField = (Field) aObjEvents.get(i);
				if (objField.value == null || objField.value.length() == 0) {
					continue;
				}

				// Separators are removed so the value fits parseTime's layout. A "yyyy-MM-dd"
				// value becomes 8 characters, and "yyyy-MM-ddTHH:mm:ss" becomes 15 with the 'T' at
				// index 8, the position parseTime skips.
				String tmp = objField.value.replace("-", "").replace(":", "");
				Time objTime = parseTime(tmp, null);

				// parseTime in this class returns null when a date string fails to parse, and no
				// row is written then.
				if (objTime != null) {

					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
					builder.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE);
					// With allDay false, the formatted value includes the time of day.
					String dtValue = objTime.format3339(false);
					builder.withValue(CommonDataKinds.Event.START_DATE, dtValue);

					switch (objField.type) {
					case 4003:
						builder.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY);
						break;
					case 4019:
						builder.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_ANNIVERSARY);
						break;
					default:
						builder.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_OTHER);
						break;
					}
					aOperationsList.add(builder.build());
				}
			}
		} catch (Exception e) {
			Logger.error("G2Phonebook", e.getMessage());
			e.printStackTrace();
			bReturn = false;
		}

		return bReturn;
	}

	// Returns the id of the first non-deleted group with this title for the account type. It
	// returns "" when there is no match or no cursor, and null only if reading the cursor throws.
	private String findGroupId(String name) {

		String groupId = null;

		Cursor cursor = null;
		Uri uri = ContactsContract.Groups.CONTENT_URI;
		String deleteFlag = "0";
		String accountTypeDel = accountType;
		String[] projection = { Groups._ID };
		String selection = Groups.TITLE + "=? and " + Groups.DELETED + "=? and (" + Groups.ACCOUNT_TYPE + "=?)";
		String[] selectionArgs;

		selectionArgs = new String[] { name, deleteFlag, accountTypeDel };

		cursor = resolver.query(uri, projection, selection, selectionArgs, null);
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					groupId = cursor.getString(0);
				} else {
					groupId = "";
				}
			} else {
				groupId = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			System.gc();
		}
		return groupId;
	}

	// Inserts the group directly rather than through the batch, so findGroupId can find it right
	// away, whether or not the contact batch later succeeds.
	private boolean createGroup(String name) {
		boolean bReturn = true;
		Uri uri = ContactsContract.Groups.CONTENT_URI;
		try {
			ContentValues values = new ContentValues();
			values.put(Groups.ACCOUNT_NAME, accountName);
			values.put(Groups.ACCOUNT_TYPE, accountType);
			values.put(Groups.TITLE, name);
			values.put(Groups.NOTES, name);
			resolver.insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
			bReturn = false;
		}
		return bReturn;

	}

	// Resolves each group title to an id, creating the group when none is found, then queues one
	// GroupMembership row per id.
	private boolean putGroupsFromAndroid(JSONObject aJsonObject) {
		boolean bReturn = true;
		try {
			String group = "";
			if (aJsonObject.has("groups")) {
				JSONArray groups = aJsonObject.getJSONArray("groups");
				// an entry without a title reuses the title read before it
				String strDisTitle = "";
				for (int i = 0; i < groups.length(); i++) {
					JSONObject groupJObj = (JSONObject) groups.get(i);
					if (groupJObj.has("title")) {
						strDisTitle = (String) groupJObj.get("title");
					}

					if (strDisTitle.length() == 0) {
						Logger.error("G2Phonebook", "putGroupsFromAndroid,cannot get the group's title");
						continue;
					}

					group = findGroupId(strDisTitle);
					if (group != null) {
						if (group.length() == 0) {
							if (createGroup(strDisTitle)) {
								group = findGroupId(strDisTitle);
							} else {

								Logger.error("G2Phonebook", "putGroupsFromAndroid,create group id failed");
							}
						}
					} else {

						if (createGroup(strDisTitle)) {
							group = findGroupId(strDisTitle);
						} else {

							Logger.error("G2Phonebook", "putGroupsFromAndroid,create group id failed");
						}
					}

					// Ids are not de-duplicated, so two entries that resolve to the same group
					// give two membership rows.
					if (group.length() > 0) {
						groupIds.add(group);
					}
				}

			} else {

				Logger.error("G2Phonebook", "putGroupsFromAndroid,did not find groups info in jsonObject");
			}

			// groupIds is cleared at the start of addNewItemFromAndroid, so only this contact's
			// groups are linked here.
			try {
				String id = "";
				for (int i = 0; i < groupIds.size(); i++) {
					id = (String) groupIds.get(i);
					ContentProviderOperation.Builder objBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					objBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex);
					objBuilder.withValue(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
					objBuilder.withValue(GroupMembership.GROUP_ROW_ID, id);
					operations.add(objBuilder.build());
				}
			} catch (Exception e) {
				Logger.error("G2Phonebook", e.getMessage());
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
			bReturn = false;
		}
		return bReturn;
	}

	// Sends the whole pending batch in one applyBatch call. The result is 0 on success, 20035 for
	// TransactionTooLargeException, 20036 for OperationApplicationException, and 20019 for any
	// other error or an empty result.
	int applyPendingOperations(int flags) {
		int nRet = 0;
		long tmp;
		ContentProviderResult[] results;
		try {
			if (operations.size() > 0) {
				tmp = System.currentTimeMillis();
				Logger.info(logTag, "start applyBatch--" + tmp);

				results = resolver.applyBatch(ContactsContract.AUTHORITY, operations);

				tmp = System.currentTimeMillis();
				Logger.info(logTag, "end applyBatch--" + tmp);
				if (results == null || results.length == 0) {
					Logger.warn(logTag, "Insert Datas failed!");
					nRet = 20019;

				}
				// Each result URI is added to items, in the same order as the operations.
				for (final ContentProviderResult result : results) {
					items.add(result.uri);
				}

			}

		} catch (TransactionTooLargeException e) {

			e.printStackTrace();
			Logger.error(logTag, "WriteData,Exception");
			nRet = 20035;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			Logger.error(logTag, "WriteData,Exception");
			nRet = 20036;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(logTag, "WriteData,Exception");
			nRet = 20019;
		}

		// Runs on success and failure alike, so a failed batch is gone and can only be rebuilt
		// from the serialized item files.
		operations.clear();
		return nRet;
	}

	// Builds a contact from the JSON stored under key 10000. The steps are chained with &&, so the
	// first failure skips the rest and rolls back this contact's rows. A null item returns 0, and
	// a missing key 10000 list returns 20019.
	@SuppressLint("NewApi")
	public int addNewItemFromAndroid(FieldSet tmpItem, ColumnSlot aNeededSlots) {
		groupIds.clear();
		int nRet = 0;

		if (tmpItem != null) {

			ArrayList list = (ArrayList) tmpItem.fieldsByType.get(Integer.valueOf(10000));
			if (list != null) {
				Field jsonField = (Field) list.get(0);
				String jsonStr = jsonField.value;
				try {

					JSONObject jsonObj = new JSONObject(jsonStr);
					// The byte estimate is twice the JSON length, so a 500-character string counts
					// as 1000. The photo step adds the decoded photo size to this.
					aNeededSlots.length = jsonStr.length() * 2;
					aNeededSlots.index = countJsonItems(jsonObj) + 2;

					// Reset before the steps that append to it, so lines from the previous contact
					// do not carry over.
					noteText = "";

					int nStartIndex = operations.size();
					// Must come first, since it sets rawContactIndex for every later row.
					boolean bResult = putRawContactFromAndroid(jsonObj);

					bResult = bResult && putGroupsFromAndroid(jsonObj);

					bResult = bResult && putStructuredNameFromAndroid(jsonObj);

					bResult = bResult && putNicknameFromAndroid(jsonObj);

					bResult = bResult && putPhotoFromAndroid(jsonObj, aNeededSlots);

					bResult = bResult && putNumberFromAndroid(jsonObj);

					bResult = bResult && putEmailFromAndroid(jsonObj);

					bResult = bResult && putWebsiteFromAndroid(jsonObj);

					bResult = bResult && putStructuredPostalFromAndroid(jsonObj);

					bResult = bResult && putImFromAndroid(jsonObj);

					bResult = bResult && putOrganizationFromAndroid(jsonObj);

					bResult = bResult && putEventFromAndroid(jsonObj);

					bResult = bResult && putSipaddressFromAndroid(jsonObj);

					// Runs last so the note includes lines appended by the nickname and structured
					// name steps.
					bResult = bResult && putNoteFromAndroid(jsonObj);

					System.gc();

					if (bResult) {
						nRet = 0;
					} else {
						operations.subList(nStartIndex, operations.size()).clear();
						nRet = 20019;
					}
				} catch (Exception e) {
					Logger.error("G2Phonebook", "addNewItemFromAndroid,Exception");
					e.printStackTrace();
					nRet = 20019;
				}

			} else {
				nRet = 20019;
			}

		}

		return nRet;
	}

	// Queues the raw contact insert with starred and custom ringtone taken from the JSON. Both
	// must be JSON strings when present, because the casts throw otherwise and the method returns
	// false.
	private boolean putRawContactFromAndroid(JSONObject aJsonObject) {

		boolean bReturn = false;

		try {
			ContentProviderOperation.Builder builder = null;
			String starred = "0";
			String ringtone = "";
			if (aJsonObject.has("starred")) {
				starred = (String) (aJsonObject.get("starred"));
			}
			if (aJsonObject.has("custom_ringtone")) {
				ringtone = (String) (aJsonObject.get("custom_ringtone"));
			}

			builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, accountType).withValue(RawContacts.ACCOUNT_NAME, accountName)
					.withValue(RawContacts.STARRED, starred).withValue(RawContacts.CUSTOM_RINGTONE, ringtone).withValue(RawContacts.DISPLAY_NAME_PRIMARY, "");
			// The index is taken before adding, so it is the new row's position in the batch.
			rawContactIndex = operations.size();
			operations.add(builder.build());
			bReturn = true;
		} catch (Exception e) {
			Logger.error("G2Phonebook", e.getMessage());
			e.printStackTrace();

		}
		return bReturn;
	}

	// Feeds one item into the current batch. A null item means no more items and forces a flush.
	// aIsLast also forces a flush. Returns the addItem code when the item fails, 20034 when it was
	// queued without a flush, and otherwise the flush or replay result.
	@Override
	public int process(FieldSet aFieldSetItem, boolean aIsLast) {

		int nRet = 0;
		Logger.debug(logTag, "enter function addnewItem");
		completed = false;
		FieldSet tmpItem = aFieldSetItem;
		boolean bReachEndFlag = aIsLast;
		String strFailedItemName;
		ColumnSlot nNeededSlots = new ColumnSlot(this);

		if (tmpItem == null) {
			Logger.debug(logTag, "objItem is null, regard it as an end signal");
			nRet = 0;
			bReachEndFlag = true;
		} else {

			// The original entry is kept so that its file names can be deleted or replayed later.
			// The reloaded copy is what gets converted.
			itemList.addSet(tmpItem);

			if (tmpItem.name.length() > 0) {
				strFailedItemName = tmpItem.name;
				tmpItem = ItemSerializer.readFieldSet(context, strFailedItemName);

			}

			nRet = addItem(tmpItem, nNeededSlots);

			// Running totals since the last flush, checked against the limits below.
			pendingCount += nNeededSlots.index;
			pendingBytes = pendingBytes + nNeededSlots.length;
		}

		if (nRet == 20019) {
			Logger.debug(logTag, "fail in calling function addnewItemV2");
		} else {

			// For example, with limits 450 and 1892352, items estimated at 200 rows each flush
			// when the total reaches 400 + 200 = 600, unless the byte total or the last item
			// triggers it first.
			if (pendingCount >= maxBatchCount || pendingBytes >= maxBatchBytes || bReachEndFlag) {

				nRet = applyPendingOperations(0);

				if (nRet == 0) {
					Logger.debug(logTag, "remove serialized item file after writting data sucessfully");
					FieldSet tempObject = null;
					for (int j = 0; j < itemList.size(); j++) {
						tempObject = itemList.get(j);

						if (!tempObject.name.isEmpty()) {
							ItemSerializer.deleteItemFile(context, tempObject.name);
						}
						if (!tempObject.label.isEmpty()) {
							ItemSerializer.deleteItemFile(context, tempObject.label);
						}
					}

					itemList.clear();
					pendingCount = 0;
					pendingBytes = 0;
				} else if (nRet == 20035) {
					// Lowers the byte limit and replays every pending item from its serialized
					// file in smaller batches.
					maxBatchBytes -= batchBytesStep;
					nRet = reWriteFailedItem(itemList);

				} else if (nRet == 20036) {
					maxBatchCount -= batchCountStep;
					nRet = reWriteFailedItem(itemList);
				}

				// Only a fully successful flush or replay marks completion and resets the pending
				// state.
				if (nRet == 0) {
					completed = true;
					itemList.clear();
					pendingCount = 0;
					pendingBytes = 0;
				}
			}

			Logger.debug(logTag, "exit function addnewItem, nRet = " + String.valueOf(nRet));
		}

		return nRet;

	}

	// Items queued since the last successful flush, kept so a size failure can replay them.
	private FieldSetList itemList = new FieldSetList();
	// Flush threshold for the summed byte estimates. It is lowered by batchBytesStep (102400)
	// after each TransactionTooLargeException, and the shown code never raises it.
	private int maxBatchBytes = 1892352;
	private int batchBytesStep = 100 * 1024;
	// Static, so the running byte total is shared by all instances, unlike pendingCount.
	private static int pendingBytes = 0;
	private int pendingCount = 0;
	// Flush threshold for summed row estimates, lowered by batchCountStep after each
	// OperationApplicationException.
	private int maxBatchCount = 450;
	private int batchCountStep = 50;

	// Id of the first group found for the account in setAccount.
	private String groupId = "";
	private final String logTag = "G2Phonebook";

	// Group ids resolved for the current JSON contact, turned into membership rows.
	private ArrayList groupIds = new ArrayList();

	// The batch shared by every item until the next flush. Items know their own rows only through
	// the start index each one records.
	private ArrayList operations = new ArrayList();

	// Delegates to the reader that getFlags creates, filling node with one contact.
	@Override
	public int init(JSONObject node) {
		return session.readOneContact(node);
	}

	// Looks up the first group of the given account and stores its id in groupId, then updates the
	// base account and rebuilds the selection from the passed account type.
	@Override
	public void setAccount(String accountType, String accountName) {
		Cursor gcur = null;
		String[] projection = new String[] { Groups._ID, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE };
		String selection = Groups.ACCOUNT_NAME + "=? and " + Groups.ACCOUNT_TYPE + " = ?";
		String[] selectionArgs = new String[] { String.valueOf(accountName), String.valueOf(accountType) };
		try {
			gcur = resolver.query(Groups.CONTENT_URI, projection, selection, selectionArgs, null);
			Logger.debug(logTag, "Listing Selected Group ship Only");
			if (gcur != null) {
				if (gcur.moveToFirst()) {
					groupId = gcur.getString(gcur.getColumnIndex(Groups._ID));
				} else {
					Logger.debug(logTag, "No Accounts");
				}
			} else {
				Logger.debug(logTag, "No Accounts");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (gcur != null) {
				gcur.close();
			}
		}

		super.setAccount(accountType, accountName);
		queryCondition = String.format("account_Type = '%s' and deleted = 0", accountType);
	}

	// Counts non-deleted raw contacts across all accounts. Any failure, including a null cursor,
	// leaves the count at 0.
	@SuppressLint("DefaultLocale")
	@Override
	public int countAll() {
		Cursor cursor = null;

		Uri uri = ContactsContract.RawContacts.CONTENT_URI;

		String[] projection = new String[] { RawContacts._ID };

		String strSelection = "deleted=0";

		String[] selectionArgs = null;

		int iNumContacts = 0;

		try {
			cursor = resolver.query(uri, projection, strSelection, selectionArgs, null);

			iNumContacts = cursor.getCount();

		} catch (Exception e) {
			e.printStackTrace();

			Logger.logException("G2Phonebook", "InquireContactNumbers Exception.", e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Logger.debug("[phonebook query]", String.format("phonebook count:%d", iNumContacts));
		return iNumContacts;
	}

	// Deletes every raw contact whose account name matches the current one and returns 0, or 1 if
	// the delete throws. The count queries filter deleted=0, so rows the provider only flags as
	// deleted stop being counted.
	@Override
	public int countChanges() {

		int _errno = 0;

		try {
			String selection = RawContacts.ACCOUNT_NAME + "= ?";
			resolver.delete(RawContacts.CONTENT_URI, selection, new String[] { String.valueOf(accountName) });

		} catch (Exception e) {
			e.printStackTrace();
			Logger.logException("G2Phonebook", "DeleteAllContacts exception !", e);
			_errno = 1;
		}

		return _errno;
	}

	// Creates a new reader bound to this writer and opens its raw contact cursor. The reader's
	// result is returned as is.
	@Override
	public int getFlags() {
		session = new ContactReader(this);
		return session.openRawContacts();
	}

	// Counts only raw contacts that match queryCondition, that is, this account type and not
	// deleted. A failure leaves the count at 0.
	@Override
	public int getItemCount() {
		Cursor cursor = null;

		Uri uri = ContactsContract.RawContacts.CONTENT_URI;

		String[] projection = new String[] { RawContacts._ID };

		String strSelection = queryCondition;

		String[] selectionArgs = null;

		int iNumContacts = 0;

		try {

			cursor = resolver.query(uri, projection, strSelection, selectionArgs, null);
			iNumContacts = cursor.getCount();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.logException("G2Phonebook", "InquireContactNumbers Exception.", e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Logger.debug("G2Phonebook", String.format("phonebook count in phonememory:%d", iNumContacts));
		return iNumContacts;
	}

	// Closes the reader's cursor and returns its result.
	@Override
	public int getVersion() {
		return session.closeCursor();
	}

	// A run of nine or more digits anywhere makes the whole string parse as epoch milliseconds.
	// Otherwise the string is read as yyyyMMdd, optionally followed by one separator char and
	// HHmmss. Strings longer than 8 but shorter than 15 chars throw, the error is logged and null
	// is returned.
	@Override
	protected Time parseTime(String timeStr, String tz) {
		// The zone is then replaced by the given one or the device default, so the fields set
		// below are read in that zone.
		Time time = new Time(Time.TIMEZONE_UTC);
		if (tz != null) {
			time.clear(tz);
		} else {
			TimeZone current = TimeZone.getDefault();
			time.clear(current.getID());
		}

		boolean lON = false;
		Pattern p = Pattern.compile("\\d{9,}");
		Matcher m = p.matcher(timeStr);
		if (m.find()) {
			// The whole string is parsed, not only the matched digits.
			long milliseconds = Long.parseLong(timeStr);
			time.set(milliseconds);
			lON = true;
		}

		if (!lON) {

			try {
				int year, month, day, hour, minute, second;
				year = Integer.valueOf(timeStr.substring(0, 4));
				month = Integer.valueOf(timeStr.substring(4, 6));
				day = Integer.valueOf(timeStr.substring(6, 8));
				hour = 0;
				minute = 0;
				second = 0;
				// Index 8 is skipped as the separator. For a 15-character "yyyyMMddTHHmmss" value,
				// hour, minute and second come from positions 9-10, 11-12 and 13-14.
				if (timeStr.length() > 8) {
					hour = Integer.valueOf(timeStr.substring(9, 11));
					minute = Integer.valueOf(timeStr.substring(11, 13));
					second = Integer.valueOf(timeStr.substring(13, 15));
				}
				// Time counts months from 0, so the two-digit month is reduced by one.
				month = month - 1;
				time.set(second, minute, hour, day, month, year);
			} catch (Exception e) {
				e.printStackTrace();

				Logger.logException("G2Phonebook", "parse starttime exception", e);
				return null;
			}

		}

		return time;
	}
}
