package com.quanonix.vxx.vcard;

import android.content.Context;
import android.util.Log;

import com.quanonix.IParser;
import com.quanonix.publicobj.Field;
import com.quanonix.publicobj.Item;
import com.quanonix.publicobj.ItemArray;
import com.quanonix.vxx.PropertyNode;
import com.quanonix.vxx.VDataBuilder;
import com.quanonix.vxx.VNode;
import com.quanonix.vxx.VxxConfig;
import com.quanonix.vxx.vcalendar.VCalParser_V10;
import com.quanonix.vxx.vcalendar.VCalRecurrence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses one vCard string and maps its first node's properties onto an Item using the ids in
 * VxxConfig.
 * As the parser ParseThread loads for PBAP and OBEX phones, it takes what the reader queues: every
 * whole vCard (module 1: vCalendar, one item per VEVENT) becomes an item; a piece cut off at the
 * end waits for the next one.
 */
public class VCardParser implements IParser {
    
    private static final String TAG = "VCardParser";
    
    public static final String VERSION_VCARD21 = "vcard2.1";
    public static final int VERSION_VCARD21_INT = 1;
    public static final String VERSION_VCARD30 = "vcard3.0";
    public static final int VERSION_VCARD30_INT = 2;
    
    VCardParser_V21 mParser = null;
    String mVersion = null;
    
    /**
     * mVersion is only detected while null, so later calls on the same instance reuse it,
     * including a 3.0 set by the fallback in parse. mParser is rebuilt on every call from
     * mVersion.
     */
    private void judgeVersion(String vcardStr){
        if(mVersion == null){
            // The leading "\n" means a VERSION on the very first line is not found, and the card
            // is treated as 2.1.
            int verIdx = vcardStr.indexOf("\nVERSION:");
            if(verIdx == -1)
                mVersion = VCardParser.VERSION_VCARD21;
            else{
                String verStr = vcardStr.substring(verIdx, vcardStr.indexOf("\n", verIdx + 1)); //"VERSION:2.1" or "VERSION:3.0"
                // verStr starts with "\n", so a match is never at index 0 and "> 0" means found.
                // Any version other than 2.1 or 3.0 falls back to 2.1.
                if(verStr.indexOf("2.1") > 0){
                    mVersion = VCardParser.VERSION_VCARD21;
                }else if(verStr.indexOf("3.0") > 0){
                    mVersion = VCardParser.VERSION_VCARD30;
                }else{
                    mVersion = VCardParser.VERSION_VCARD21;
                }
            }
        }
        
        if(mVersion.equals(VCardParser.VERSION_VCARD21))
            mParser = new VCardParser_V21();
        if(mVersion.equals(VCardParser.VERSION_VCARD30))
            mParser = new VCardParser_V30();
    }
    /**
     * Rewrites the text so every property sits on one line ending in "\r\n". It joins
     * quoted-printable soft breaks and folded lines. Example: "NOTE;ENCODING=QUOTED-PRINTABLE:ab="
     * then "cd" becomes "NOTE;ENCODING=QUOTED-PRINTABLE:abcd\r\n".
     */
    private String verifyVCard(String vcardStr){
        //1. separate vCard by line, different line judged by sub-string "<CR><LF>"
    	String []strlist=vcardStr.replaceAll("\r\n", "\n").split("\n");
        StringBuilder v21str = new StringBuilder("");
        
        boolean bQuotedPrintable = false;
        boolean bEndByEqual = false;
        
        // While a quoted-printable value still ends in "=", each line is glued to the buffer
        // without a line break. This continues until a line without a trailing "=" closes the
        // value.
        for(int i=0;i<strlist.length; i++){
            //2. combine the line
            //  if last line is a quoted-printable line ended with "="
            if(bQuotedPrintable && bEndByEqual){
                //combine this line to the end of previous line
                //  but previous line has already ended with "="
                //  remove the "=" in the end
                if(strlist[i].length() > 0 && strlist[i].charAt(strlist[i].length() - 1) == '='){
                    //remove the "=" at the end of this line and append to buffer
                    String strTemp = strlist[i].substring(0, strlist[i].length() - 1);
                    if(strTemp.length() > 0 && strTemp.charAt(0) == ' ')
                        strTemp = strTemp.substring(1);
                    v21str.append(strTemp);
                }
                else{
                    //previous line ends with "=", and this line does not end with "=", 
                    //  so this line is the end point
                    String strTemp = strlist[i];
                    if(strTemp.length() > 0 && strTemp.charAt(0) == ' ')
                        strTemp = strTemp.substring(1);
                    v21str.append(strTemp).append("\r\n");
                    bQuotedPrintable = false;
                    bEndByEqual = false;
                }
            }
            else if(strlist[i].indexOf(":") > 0 && (strlist[i].indexOf(":") > 0 && strlist[i].charAt(0) != ' ')  ){
                //separate line, because this is the start point of a item
                //check if this line is the start point of quoted-printable
                //  cut this part --> a.b.c;d=e  <--, if has "QUOTED-PRINTABLE"
                if(strlist[i].substring(0,strlist[i].indexOf(":")).indexOf("QUOTED-PRINTABLE") < 0){
                    bQuotedPrintable = false;
                }
                else{
                    bQuotedPrintable = true;
                }
                //if this is a start point of "quoted-printable", check whether the line if ended with "="
                //  if yes, set flag
                if(bQuotedPrintable){
                    if(strlist[i].charAt(strlist[i].length() - 1) == '='){
                        bEndByEqual = true;
                    }else{
                        bEndByEqual = false;
                    }
                }
                //if line is end of "quoted-printable", remove the "=" in the end and append to buffer
                //  if not end of "quoted-printable", append the line directly
                if(bQuotedPrintable && bEndByEqual){
                    // The trailing "=" is dropped and no "\r\n" is added, so the next line is
                    // appended straight onto this one.
                    v21str.append(strlist[i].substring(0, strlist[i].length() - 1));
                }else{
                    v21str.append(strlist[i]).append("\r\n");
                }
            }
            else if(strlist[i].length() == 0 && i + 1 < strlist.length && strlist[i + 1].indexOf(":") > 0){
                //an empty line followed by the start point of a item is kept
                v21str.append(strlist[i]).append("\r\n");
            }
            else if(strlist[i].length() > 0){
                //continuation line: join it to the previous line
                v21str.delete(v21str.length() - 2, v21str.length()); //delete "\r\n" of the end
                if(strlist[i].charAt(0) == ' ')
                    v21str.append(strlist[i].substring(1)).append("\r\n");
                else
                    v21str.append(strlist[i]).append("\r\n");
            }
            else{
                v21str.append(strlist[i]).append("\r\n");
            }
        }
        
        return v21str.toString();
    }
    private void setVersion(String version){
        mVersion = version;
    }
    
     /*! \brief Parse a string in vCard format
     * @param vcardStr - string in vCard format
     * @param builder - the vCard builder
     * @param bVerifyVCard - whether verify vcard or not
     * @return bool: Parse success or failed
     */
     private boolean parse(String vcardStr, VDataBuilder builder, boolean bVerifyVCard) throws VCardException,IOException
     {
		// Must run first: mParser is created here.
		judgeVersion(vcardStr);
		if (bVerifyVCard)// need Verify or not
			vcardStr = verifyVCard(vcardStr);

		boolean isSuccess = mParser.parse(new ByteArrayInputStream(vcardStr.getBytes()), "UTF-8", builder);

		if (!isSuccess)// if parse not success, treat it vCard 3.0
		{
			if (!mVersion.equals(VERSION_VCARD21)) {
				throw new VCardException("parse failed.(even use 3.0 parser)");
			}

			Log.d(TAG,"Parse failed for vCard 2.1 parser. Try to use 3.0 parser.");
			// setVersion makes the recursive judgeVersion keep 3.0 and build the 3.0 parser. The
			// instance then stays on 3.0 for later cards.
			setVersion(VERSION_VCARD30);
			return parse(vcardStr, builder, bVerifyVCard);
		}

		return true;
    }
    
    /*! \brief Transfer node to item
     * @param objVxxConfig - VXXConfig class
     * @param node - node
     * @param item - item
     * @return void
     */
    private void TransformNodeToItemVCard(VxxConfig objVxxConfig,VNode node,Item item)
    {
        int nCount =node.propList.size();
        for(int i=0;i<nCount;i++)
        {
            PropertyNode propnode = node.propList.get(i);
            
            // Properties with an empty value produce no field at all.
            if(propnode.propValue.length()==0)
            {
                continue;
            }
            
            String sFieldTag = propnode.propName;
            
            String sTagTypeParam = objVxxConfig.hmVCardTagToParam.get(propnode.propName);
            
            if(sTagTypeParam != null )
            {
                String []typearray=sTagTypeParam.split(";");
                for(int j=0;j<typearray.length;j++)
                {
                    if(propnode.paramMap_TYPE.contains(typearray[j]))
                    {
                        sFieldTag+=";";
                        sFieldTag+=typearray[j];
                    }
                }
            }
            
            // Structured name: components 0 to 4 map to LN, FN, MIDDLENAME, TITLE and SUFFIX under
            // the typed key. Empty components are skipped.
            if(propnode.propName.compareToIgnoreCase("N") == 0)
            {
                int nCountsize =  propnode.propValue_vector.size();
                for(int  k=0;k<nCountsize;k++)
                {
                    String strNameField = propnode.propValue_vector.get(k);
                    if(strNameField.length()==0)
                    {
                        continue;
                    }
                    
                    Integer subNameID = 0;
                    switch(k)
                    {
                        //commonViewFormat：LN;FN;MIDDLENAME;TITLE;SUFFIX
                        case 0:
                        {
                            subNameID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";LN").toString());
                        }
                        break;
                        case 1:
                        {
                            subNameID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";FN").toString());
                        }
                        break;
                        case 2:
                        {
                            subNameID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";MIDDLENAME").toString());
                        }
                        break;
                        case 3:
                        {
                            subNameID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";TITLE").toString());
                        }
                        break;
                        case 4:
                        {
                            subNameID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";SUFFIX").toString());
                        }
                        break;
                    }
                    
                    // A key missing from hmVCardTagToID yields null and that component is dropped.
                    if(subNameID != null)
                    {
                        item.AddFieldString(subNameID, strNameField);
                    }
                }
            }
            
            else if(propnode.propName.compareToIgnoreCase("ADR") == 0)
            {
                //since adr has many contents,create a fiel to store those subfield
                
                Integer iFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag);
                // ADR is stored as a parent field with an empty string and one sub-field per
                // non-empty component, in the order POST, EXTENDED, STREET, LOCALITY, REGION,
                // POSTAL, COUNTRY. The parent is added even if no sub-field matched.
                if(iFieldID != null)
                {
                    Field addField = new Field();
                    //create father field
                    addField.SetStringData(iFieldID,"");
                    
                    //deal with subfiled and append to father field
                    int nCountsize =  propnode.propValue_vector.size();
                    for(int  k=0;k<nCountsize;k++)
                    {
                        String strAdrField = propnode.propValue_vector.get(k);
                        if(strAdrField.length()==0)
                        {
                            continue;
                        }
                        
                        Field subField = new Field();
                        Integer subFieldID = 0 ;
                        
                        switch(k)
                        {
                            //POST;EXTENDED;STREET;LOCALITY;REGION;POSTAL;COUNTRY
                            case 0:
                            {
                                subFieldID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";POST").toString());
                            }
                            break;
                            case 1:
                            {
                                subFieldID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";EXTENDED").toString());
                            }
                            break;
                            case 2:
                            {
                                subFieldID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";STREET").toString());
                            }
                            break;
                            case 3:
                            {
                                subFieldID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";LOCALITY").toString());
                            }
                            break;
                            case 4:
                            {
                                subFieldID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";REGION").toString());
                            }
                            break;
                            case 5:
                            {
                                subFieldID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";POSTAL").toString());
                            }
                            break;
                            case 6:
                            {
                                subFieldID = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";COUNTRY").toString());
                            }
                            break;
                        }
                        if(subFieldID != null)
                        {
                            subField.SetStringData(subFieldID, strAdrField);
                            
                            addField.AddProperty(subField);
                        }
                    }
                    
                    item.AddField(addField);
                }
            }
            
            else if(propnode.propName.compareToIgnoreCase("ORG") == 0)
            {
                // ORG always adds a field, even when no component maps to an id.
                Field field = new Field();
                //create father field
                Integer orgid = 4033;
                field.SetStringData(orgid,"");

                //deal with subfiled and append to father field
                
                int nCountsize =  propnode.propValue_vector.size();
                for(int  k=0;k<nCountsize;k++)
                {
                    String strOrgField	=	propnode.propValue_vector.get(k);
                    if(strOrgField.length()==0)
                    {
                        continue;
                    }
                    switch(k)
                    {
                        //ORG;FIRM;DEPARTMENT
                        case 0:
                        {
                            // The first component is set on the parent field itself through
                            // SetStringData. The second goes in as a sub-field.
                            Integer firmid = objVxxConfig.hmVCardTagToID.get(new StringBuilder(sFieldTag).append(";FIRM").toString());
                            if(firmid != null)
                            {
                                field.SetStringData(firmid,strOrgField);
                            }
                            break;
                        }
                        case 1:
                        {
                            Integer departmentid	=	objVxxConfig.hmVCardTagToID.get(sFieldTag+";DEPARTMENT");
                            if(departmentid!=null)
                            {
                                Field departmentfield	=	new Field();
                                departmentfield.SetStringData(departmentid,strOrgField);
                                field.AddProperty(departmentfield);
                            }
                            break;
                        }
                    }
                }
                item.AddField(field);
            }
            
            else if(propnode.propValue.length()>0)
            {
                Integer iFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag);
                if(iFieldID != null)
                {
                    item.AddFieldString(iFieldID, propnode.propValue);
                }
            }
        }
    }
    
    /*! \brief Parse one vCard string into an item
     * @param objVxxConfig - VXXConfig class
     * @param vcardStr - string in vCard format
     * @param item - item
     * @param bVerifyVCard - whether verify vcard or not
     * @return bool - parse successful
     */
    public boolean ParseOneVCard(VxxConfig objVxxConfig, String vcardStr, Item item,boolean bVerifyVCard) {
        // Returns false instead of throwing. Only the first node in the builder is copied into
        // item, and item is left untouched when there is none.
        boolean bRet;        
        try {             
            // begin parse
            VDataBuilder.sDefaultCharsetForQP = objVxxConfig.sQPCharsetVCard;
            VDataBuilder builder= new VDataBuilder();
            Log.i("VCardParser::ParseOneVCard", "begin to parse vcard");
            
            // NUL characters are stripped before version detection and parsing.
            vcardStr = vcardStr.replaceAll("\0", "");
            //try to parse first
            bRet = parse(vcardStr, builder, bVerifyVCard);        
            if(bRet)
    		{        			
		        Log.i("VCardParser::ParseOneVCard", "succeed in parsing vcard");
		        
    			if (builder.vNodeList.size() > 0){
    				VNode node = builder.vNodeList.get(0);
    				// transform node to item
    			    TransformNodeToItemVCard(objVxxConfig, node, item);
    			}
    			bRet = true;
    		}else{
                Log.i("VCardParser::ParseOneVCard", "fail in parsing vcard");
    			bRet = false;
    		}
        } catch (VCardException e) {
            Log.i("VCardParser::ParseOneVCard", e.getMessage(), e.getCause());
            bRet = false;
        } catch (IOException e) {
            Log.i("VCardParser::ParseOneVCard", e.getMessage(), e.getCause());
            bRet = false;
        }        
        return bRet;
    }

    private static final Pattern VCARD_END = Pattern.compile("END:VCARD", Pattern.CASE_INSENSITIVE);
    private static final Pattern VCALENDAR_END = Pattern.compile("END:VCALENDAR", Pattern.CASE_INSENSITIVE);
    private final VxxConfig config = new VxxConfig();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int contentType = 0;

    /** policy: the spec group of VxxConfig.xml. */
    public int initModule(Context context, int contentType, String policy) {
        this.contentType = contentType;
        pending.reset();
        config.LoadConfig(context, contentType == 1 ? config.VXXTYPE_VCALENDAR : config.VXXTYPE_VCARD, policy);
        return 0;
    }

    public int parse(int contentType, String content, ItemArray itemArray, ItemArray unPasItemArray) {
        byte[] bytes = content.getBytes(charset());
        return parse(contentType, bytes, bytes.length, itemArray, unPasItemArray);
    }

    /** Always 0: a card that does not parse is left out. */
    public int parse(int contentType, byte[] content, int contentSize, ItemArray itemArray, ItemArray unPasItemArray) {
        pending.write(content, 0, contentSize);
        String bytes = new String(pending.toByteArray(), StandardCharsets.ISO_8859_1);
        Matcher end = (this.contentType == 1 ? VCALENDAR_END : VCARD_END).matcher(bytes);
        int from = 0;
        while (end.find()) {
            String one = new String(bytes.substring(from, end.end()).getBytes(StandardCharsets.ISO_8859_1), charset());
            from = end.end();
            Item item = new Item();
            mVersion = null; // each card's own VERSION
            if (this.contentType == 1) {
                ParseVCal(one, itemArray);
            } else if (ParseOneVCard(config, one, item, false)) {
                itemArray.AddItem(item);
            }
        }
        pending.reset();
        pending.write(bytes.substring(from).getBytes(StandardCharsets.ISO_8859_1), 0, bytes.length() - from);
        return 0;
    }

    public void CombineMultiFields(ItemArray listResult) {
    }

    private Charset charset() {
        return Charset.forName(contentType == 1 ? config.sDefCharsetVCal : config.sDefCharsetVCard);
    }

    /**
     * Each block with a category in VxxConfig (VEVENT) is an item whose field 1 holds that category
     * (0: an event to the calendar handler); its RRULE goes through VCalRecurrence, the other
     * properties by their ids.
     */
    private void ParseVCal(String vcalStr, ItemArray itemArray) {
        try {
            VDataBuilder.sDefaultCharsetForQP = config.sQPCharsetVCal;
            VDataBuilder builder = new VDataBuilder();
            new VCalParser_V10().parse(new ByteArrayInputStream(vcalStr.getBytes(StandardCharsets.UTF_8)), "UTF-8", builder);
            for (VNode node : builder.vNodeList) {
                Integer category = config.hmVCalCategoryToID.get(node.VName);
                if (category == null) {
                    continue;
                }
                Item item = new Item();
                item.AddFieldIntData(1, category);
                for (PropertyNode propnode : node.propList) {
                    Integer id = config.hmVCalTagToID.get(propnode.propName);
                    if (propnode.propName.equals("RRULE")) {
                        VCalRecurrence recurrence = new VCalRecurrence();
                        recurrence.InitRecurrence(propnode.propValue);
                        recurrence.AddRecurrenceToItem("RRULE", config.hmVCalTagToID, item);
                    } else if (id != null && propnode.propValue.length() > 0) {
                        item.AddFieldString(id, propnode.propValue);
                    }
                }
                itemArray.AddItem(item);
            }
        } catch (VCardException | IOException e) {
            Log.i("VCardParser::ParseVCal", e.getMessage(), e.getCause());
        }
    }
}
