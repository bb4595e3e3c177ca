/*
 * Groups SyncML constants into nested classes: protocol version ids, content kinds, item
 * operations, ordered session progress steps, and the element names, DTD identifiers, namespace
 * strings and device-info values used for documents. The nested classes are inner rather than
 * static. Access such as Const.Operation.ADD still works because every field is a compile-time
 * constant, and a new static field that is not a constant would not compile under older Java
 * rules.
 */
package com.quanonix.syncml;

/******************************************************************************
 * @FileName：[Const.java]
 * @Description： 常量
 * @Notes：
 ****************************************************************************/
public final class Const {
    /**
     * UNKNOW is 0, the default value of an int field, so a version field that was never set reads
     * as unknown.
     */
    public final class Version {
        public static final int UNKNOW = 0;
        public static final int V11 = 1;
        public static final int V12 = 2;
    }

    /**
     * Content kinds start at 1 and differ from the 0-based module indexes (0 phonebook, 1
     * calendar, 2 SMS) switched on by DMIRWModule's cleanup worker, so convert between the two
     * before comparing them.
     */
    public final class Content {
        public static final int PHONEBOOK = 1;
        public static final int CALENDAR = 2;
        public static final int SMS = 3;
    }

    /**
     * NONE is the default operation of every new Item. ItemStorage.OnDataRecved stores REPLACE
     * exactly as it stores ADD and drops chunks with DELETE or NONE.
     */
    public final class Operation {
        public static final int NONE = 0;
        public static final int ADD = 1;
        public static final int DELETE = 2;
        public static final int REPLACE = 3; // update
    }

    /**
     * Values rise in the order the steps are listed, with gaps between them, so comparing two
     * values numerically tells which step comes later.
     */
    public final class Process {
        public static final int NONE = 0;
        public static final int START = 5; // 启动
        public static final int ALERT_RECVED = 10; // 收到ALET
        public static final int ALERT_SENT = 20; // 发送ALET
        /**
         * The begin and end of this stage sit only 2 apart, at 25 and 27, while the other steps
         * mostly advance by 5.
         */
        public static final int SYNC_FROM_PHONE_BEGIN = 25; // 发送从手机同步
        public static final int SYNC_FROM_PHONE_END = 27; // 发送从手机同步
        public static final int SEND_DATA_BEGIN = 30; // 发送开始
        public static final int SEND_DATA_END = 35; // 发送完毕
        public static final int FINISH = 40; // 结束
    }

    /**
     * Element names as spelled in SyncML and DevInf documents, plus DTD public identifiers,
     * namespace strings and fixed device-info values.
     */
    public final class Tag {
        /**
         * Public identifiers for the SyncML and DevInf DTDs at versions 1.1 and 1.2; pick the pair
         * that matches the Version in use.
         */
        public static final String DTD_SYNCML11 = "-//SYNCML//DTD_SyncML_1.1//EN";
        public static final String DTD_SYNCML12 = "-//SYNCML//DTD_SyncML_1.2//EN";
        public static final String DTD_DEVINF11 = "-//SYNCML//DTD_DevInf_1.1//EN";
        public static final String DTD_DEVINF12 = "-//SYNCML//DTD_DevInf_1.2//EN";
        /**
         * Attribute key; the four Code_Page_Str constants that follow are the namespace values
         * that go with it.
         */
        public static final String Code_Page_Str = "xmlns";
        public static final String Code_Page_Str_SyncML11 = "syncml:SYNCML1.1";
        public static final String Code_Page_Str_SyncML12 = "syncml:SYNCML1.2";
        public static final String Code_Page_Str_DevInf = "syncml:devinf";
        public static final String Code_Page_Str_MetInf = "syncml:metinf";
        /**
         * From here on each constant is an element name whose string matches its Java name
         * exactly, so a typo in either one changes the text written or matched.
         */
        public static final String VerDTD = "VerDTD";
        public static final String VerProto = "VerProto";
        public static final String SessionID = "SessionID";
        public static final String MsgID = "MsgID";
        public static final String Target = "Target";
        public static final String LocURI = "LocURI";
        public static final String LocName = "LocName";
        public static final String Source = "Source";
        public static final String Cred = "Cred";
        public static final String Meta = "Meta";
        public static final String RespURI = "RespURI";
        public static final String SyncHdr = "SyncHdr";
        public static final String Alert = "Alert";
        public static final String Cmd = "Cmd";
        public static final String Data = "Data";
        public static final String Anchor = "Anchor";
        public static final String Item = "Item";
        public static final String SyncBody = "SyncBody";
        public static final String SyncML = "SyncML";
        public static final String Final = "Final";
        public static final String CmdID = "CmdID";
        public static final String MaxOccur = "MaxOccur";
        public static final String MaxMsgSize = "MaxMsgSize";
        public static final String MaxObjSize = "MaxObjSize";
        public static final String Get = "Get";
        public static final String Add = "Add";
        public static final String Map = "Map";
        public static final String Last = "Last";
        public static final String Next = "Next";
        public static final String MoreData = "MoreData";
        public static final String Results = "Results";
        public static final String Atomic = "Atomic";
        public static final String Sequence = "Sequence";
        public static final String CmdRef = "CmdRef";
        public static final String MsgRef = "MsgRef";
        public static final String Status = "Status";
        public static final String Delete = "Delete";
        public static final String Exec = "Exec";
        public static final String Replace = "Replace";
        public static final String Sync = "Sync";
        public static final String Put = "Put";
        public static final String DevInf = "DevInf";
        public static final String DevInfContentType = "DevInfContentType";
        public static final String Copy = "Copy";
        public static final String SourceParent = "SourceParent";
        public static final String SourceRef = "SourceRef";
        public static final String TargetRef = "TargetRef";
        public static final String TargetParent = "TargetParent";
        public static final String Move = "Move";
        public static final String Search = "Search";
        public static final String VerCT = "VerCT";
        public static final String Man = "Man";
        public static final String Mod = "Mod";
        public static final String FwV = "FwV";
        public static final String SwV = "SwV";
        public static final String HwV = "HwV";
        public static final String DevID = "DevID";
        public static final String DevTyp = "DevTyp";
        public static final String UTC = "UTC";
        /**
         * These are element names for capability flags; they are tag strings, not boolean
         * settings.
         */
        public static final String SupportNumberOfChanges = "SupportNumberOfChanges";
        public static final String SupportLargeObjs = "SupportLargeObjs";
        public static final String FieldLevel = "FieldLevel";
        public static final String SupportHierarchicalSync = "SupportHierarchicalSync";
        /**
         * The value contains a hyphen, which a Java identifier cannot hold, so the name and the
         * string differ here, as they do for RxPref and FilterRx.
         */
        public static final String TxPref = "Tx-Pref";
        public static final String CTType = "CTType";
        public static final String CTCap = "CTCap";
        public static final String RxPref = "Rx-Pref";
        public static final String Rx = "Rx";
        public static final String MaxGUIDSize = "MaxGUIDSize";
        public static final String DataStore = "DataStore";
        public static final String DisplayName = "DisplayName";
        public static final String Tx = "Tx";
        public static final String SyncCap = "SyncCap";
        public static final String SyncType = "SyncType";
        public static final String NumberOfChanges = "NumberOfChanges";
        public static final String FilterCap = "FilterCap";
        public static final String FilterRx = "Filter-Rx";
        public static final String ValEnum = "ValEnum";
        public static final String PropParam = "PropParam";
        public static final String Property = "Property";
        public static final String DataType = "DataType";
        public static final String Size = "Size";
        public static final String DSMem = "DSMem";
        public static final String SharedMem = "SharedMem";
        public static final String MaxSize = "MaxSize";
        public static final String MaxID = "MaxID";
        public static final String NoResp = "NoResp";
        public static final String NoTruncate = "NoTruncate";
        public static final String PropName = "PropName";
        public static final String ParamName = "ParamName";
        public static final String MaxMem = "MaxMem";
        /**
         * The constants ending in Str are element contents rather than names: fixed values for the
         * DevID, FwV, HwV, Mod, SwV, DevTyp and Man elements.
         */
        public static final String DevIDStr = "DMI";
        public static final String FwVStr = "2.0";
        public static final String HwVStr = "2.0";
        public static final String ModStr = "2.0";
        public static final String SwVStr = "2.0";
        public static final String DevTypStr = "Android";
        public static final String ManStr = "Quanonix";
        /**
         * Comes after the device values but is an element name like the earlier entries.
         */
        public static final String Type = "Type";

    } // End Final Class Tag


}
