package com.quanonix.publicobj;

/**
 * Codes fall into separate ranges: 0-4 common, 100-110 communication, 10001-10009 parser and
 * 20002-20034 PIM. A single int therefore identifies its group.
 */
public class RetCode {
	//共同部分
	public static final int DERR_SUCCEED = 0; //user defined
	public static final int DERR_UNKNOWN = 1; //user defined
	public static final int ERROR_PARAMETER = 2; //user defined
	public static final int ERROR_PARSEXML = 3; //user defined
	public static final int ERROR_CANCEL = 4; //user defined
	
	
	/**
	 * The names DERR_TIMEOUT and DERR_DATATYPE are reused in other groups with different values,
	 * so always qualify them with the group class.
	 */
	public class CommucationError{
		//通信组件有关
		public static final int DERR_TIMEOUT = 100;			//time out
		public static final int DERR_RECVDATA = 101;			//读取发来的数据错
		public static final int DERR_SENDDATA = 102;			//发送数据错
		public static final int DERR_CONNECT = 103;			//connect失败
		public static final int DERR_OPENBT = 104;			//打开BT映射设备错
		public static final int DERR_NEEDPW = 105;			//需要用户自已输入密码
		public static final int DERR_SDFAIL = 106;			//SD卡操作失败
		public static final int DERR_CONREFUSED = 107;		//connect失败
		public static final int DERR_ABORTBYPEER= 108;		//对端断开连接
		public static final int DERR_FETCHUUIDS = 109;		//fetch uuids失败
		public static final int DERR_CONNECTIONAORT = 110;	//connection abort
	}
	
	public class ParserError{
		//Parser组件有关
		public static final int DERR_DATATYPE = 10001;				//数据类型或长度错
		public static final int DERR_DATANOTFULL = 10002;			//有效数据不完整
		public static final int DERR_LSMSNOTFULL = 10003;			//长短信数据丢失
		public static final int DERR_LSMSUDHI = 10004;				//长短信用户自定义信息缺失
		public static final int DERR_PARSEPDU = 10005;				//短信解析PDU错误
		public static final int DERR_PARSESMSNUM = 10006;			//短信解析短信条数错误
		public static final int DERR_PARTOFDATA = 10007;			//获取数据中部分数据失败
		public static final int DERR_NODATALEFT = 10008;			//没有剩余数据
		public static final int DERR_DECODING = 10009;              //解码出错
	}
	  
	public class PIMError{
		//PIM组件有关
		public static final int DERR_MODULE = 20002;				//模块类型错
		public static final int DERR_DEVICETYPE = 20003;			//设备类型错
		public static final int DERR_DATATYPE = 20004;				//数据类型错
		public static final int DERR_CHECKSUM = 20005;				//校验和错
		public static final int DERR_TIMEOUT = 20006;				//超时
		public static final int DERR_OPENPORT = 20007;				//打开指定端口错
		public static final int DERR_LINKPHONE = 20008;				//连接手机错
		public static final int DERR_WRITEPORT = 20009;				//写端口错
		public static final int DERR_READPORT = 20010;				//读端口错
		public static final int DERR_PACKAGE = 20011;				//封包错
		public static final int DERR_FULL = 20012;					//手机PIM存储已满
		public static final int DERR_DECODE = 20013;				//解码错
		public static final int DERR_ENCODE = 20014;				//编码错
		public static final int DERR_REQUEST = 20015;				//Request请求错
		public static final int DERR_INQUIRE = 20016;				//Inquire请求错
		public static final int DERR_NORESPONSE = 20017;			//手机无响应
		public static final int DERR_COMINGCALL = 20018;			//来电 
		public static final int DERR_WRITEDATA = 20019;				//写数据错
		public static final int DERR_READDATA = 20020;				//读数据错
		public static final int DERR_CANCEL = 20021;				//取消操作
		public static final int DERR_ACCESS = 20022;				//访问手机失败
		public static final int DERR_NOFILE = 20023;				//手机上没有找到指定文件
		public static final int DERR_LOADDLL = 20024;				//加载PIM模块错
		public static final int DERR_INITIALIZE = 20025;			//初始化失败
		public static final int DERR_DUPLICATE = 20026;				//复制信息错误
		public static final int DERR_DUPLICATENAME = 20027;			//复制收件夹名错
		public static final int DERR_NONETWORK = 20028;				//手机不在网络服务区
		/**
		 * 20029 is not assigned; the numbering skips from 20028 to 20030.
		 */
		public static final int DERR_ACCESSDEFFOLDER = 20030;		//访问手机方案组失败
		public static final int DERR_OVERLONGFILENAME = 20031;		//文件名过长
		public static final int DERR_DIRECTORYNOTEMPTY = 20032;		//文件夹不为空
		public static final int DERR_COPYRIGHTPROTECTED = 20033;  //与DB的版权相关文件不支持传输
		public static final int DERR_DISMATCHDATA = 20034;			//model/Version不匹配
	}
}
