package com.quanonix.syncml;

import java.util.HashMap;

/**
 * State of one SyncML session: the application status and the values learned from the phone's
 * header and commands, which last the session, and a map of values (Final, DevInf,
 * DevInfContentType, Alert) that last one message.
 */
public class Parameter
{
	protected int appStatus = 0;
	protected int syncMLVersion = 0;
	protected int messageID = 0;
	protected int maxMessageSize = 0;
	protected int maxObjectSize = 0;
	protected String verDTD = null;
	protected String verProto = null;
	protected String sessionID = null;
	protected String appServerName = null;
	protected String phoneServerName = null;
	protected String appDBName = null;
	protected String phoneDBName = null;
	protected String contentType = null;
	protected String isSNE = null;
	protected boolean supportMoreData = false;
	protected boolean supportNumberOfChange = false;
	protected boolean supportMaxMessageSize = false;
	protected boolean supportMaxObjectSize = false;
	protected boolean supportUTC = false;
	protected HashMap<String, String> parameters = new HashMap<String, String>();

	/** Called at the start of every message: clears the per-message values only. */
	public void resetParameter()
	{
		parameters.clear();
	}

	public String getParameter(String key)
	{
		return parameters.get(key);
	}

	public void setParameter(String key, String value)
	{
		parameters.put(key, value);
	}

	public int getAppStatus()
	{
		return appStatus;
	}

	public void setAppStatus(int appStatus)
	{
		this.appStatus = appStatus;
	}

	public int getSyncMLVersion()
	{
		return syncMLVersion;
	}

	public void setSyncMLVersion(int syncMLVersion)
	{
		this.syncMLVersion = syncMLVersion;
	}

	public int getMessageID()
	{
		return messageID;
	}

	public void setMessageID(int messageID)
	{
		this.messageID = messageID;
	}

	public int getMaxMessageSize()
	{
		return maxMessageSize;
	}

	public void setMaxMessageSize(int maxMessageSize)
	{
		this.maxMessageSize = maxMessageSize;
	}

	public int getMaxObjectSize()
	{
		return maxObjectSize;
	}

	public void setMaxObjectSize(int maxObjectSize)
	{
		this.maxObjectSize = maxObjectSize;
	}

	public String getVerDTD()
	{
		return verDTD;
	}

	public void setVerDTD(String verDTD)
	{
		this.verDTD = verDTD;
	}

	public String getVerProto()
	{
		return verProto;
	}

	public void setVerProto(String verProto)
	{
		this.verProto = verProto;
	}

	public String getSessionID()
	{
		return sessionID;
	}

	public void setSessionID(String sessionID)
	{
		this.sessionID = sessionID;
	}

	public String getAppServerName()
	{
		return appServerName;
	}

	public void setAppServerName(String appServerName)
	{
		this.appServerName = appServerName;
	}

	public String getPhoneServerName()
	{
		return phoneServerName;
	}

	public void setPhoneServerName(String phoneServerName)
	{
		this.phoneServerName = phoneServerName;
	}

	public String getAppDBName()
	{
		return appDBName;
	}

	public void setAppDBName(String appDBName)
	{
		this.appDBName = appDBName;
	}

	public String getPhoneDBName()
	{
		return phoneDBName;
	}

	public void setPhoneDBName(String phoneDBName)
	{
		this.phoneDBName = phoneDBName;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getIsSNE()
	{
		return isSNE;
	}

	public void setIsSNE(String isSNE)
	{
		this.isSNE = isSNE;
	}

	public boolean isSupportMoreData()
	{
		return supportMoreData;
	}

	public void setSupportMoreData(boolean supportMoreData)
	{
		this.supportMoreData = supportMoreData;
	}

	public boolean isSupportNumberOfChange()
	{
		return supportNumberOfChange;
	}

	public void setSupportNumberOfChange(boolean supportNumberOfChange)
	{
		this.supportNumberOfChange = supportNumberOfChange;
	}

	public boolean isSupportMaxMessageSize()
	{
		return supportMaxMessageSize;
	}

	public void setSupportMaxMessageSize(boolean supportMaxMessageSize)
	{
		this.supportMaxMessageSize = supportMaxMessageSize;
	}

	public boolean isSupportMaxObjectSize()
	{
		return supportMaxObjectSize;
	}

	public void setSupportMaxObjectSize(boolean supportMaxObjectSize)
	{
		this.supportMaxObjectSize = supportMaxObjectSize;
	}

	public boolean isSupportUTC()
	{
		return supportUTC;
	}

	public void setSupportUTC(boolean supportUTC)
	{
		this.supportUTC = supportUTC;
	}
}
