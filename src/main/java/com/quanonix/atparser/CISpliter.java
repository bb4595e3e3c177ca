/*
 * Contract for splitters: set_para configures one, then do_split breaks a buffer into pieces
 * appended to saveTo.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

public interface CISpliter {
	public void set_para(StringBuffer str_para);
	//将str 分割出来的内容填入saveTo
	// 返回true，说明按照前几个的模板解析通信数据
	//false,说明不是按照自己模板
	public boolean do_split(StringBuffer str,ArrayList<String> saveTo);
	
}
