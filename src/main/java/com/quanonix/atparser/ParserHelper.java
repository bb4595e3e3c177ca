package com.quanonix.atparser;

/**
 * Static helpers for splitting comma-separated reply lines and reading a leading number from them.
 */
public class ParserHelper {
    /**
     * split treats this as a regular expression, so a regex metacharacter here would change the
     * meaning of every split.
     */
    public static String SEP_COMMA=",";
    
    public static String PERCENT_SIGN="";
	
	/**
	 * counts the comma separators in a line split with comma mark (,)
	 * 
	 * @param linetobeparsed
	 * @return number of separators, 0 for a null or empty line
	 */
	public static int findComma(String linetobeparsed){
		int ret=0;
		if(linetobeparsed!=null&&linetobeparsed.length()!=0){
            
            // a limit of -1 keeps trailing empty fields, so "1,2," counts 2 and "1,2" gives 1.
            String[] splits=linetobeparsed.split(SEP_COMMA, -1);
            
            ret=splits.length-1;
		}
		return ret;
	}
	
	/**
	 * parses the leading digits of a line as a number
	 * 
	 * @param linetobeparsed
	 * @return the leading number, 0 if there is none
	 */
	public static int findLengthUnit(String linetobeparsed){
		int ret=0;
		int i=0;
		if(linetobeparsed!=null&&linetobeparsed.length()!=0){
            
            int l=linetobeparsed.length();
            char c;
            for(;i<l;i++){
                c=linetobeparsed.charAt(i);
                if(Character.isDigit(c))
                    continue;
                
                //break if found a char which is not a number
                else
                    break;
                
            }
        }
        // With no leading digit the substring is empty and parseInt throws; the exception is
        // caught and 0 returned. Digits beyond the int range also end in 0.
        if(linetobeparsed!=null){
            String tmp=linetobeparsed.substring(0, i);
            try{
                ret=Integer.parseInt(tmp);
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }
		return ret;
	}
	
	/**
	 * use this to avoid comma in-word search
	 * @param linetobeparsed
	 * @return the fields, or null for a null or empty line
	 */
	public static String[] parseByRex(String linetobeparsed){
		String[] subStr=null;
		if(linetobeparsed!=null&&linetobeparsed.length()!=0)
		{
			// A comma splits only when an even number of quotes follows it to the end of the line,
			// so commas inside a quoted field are kept. Example: 1,"12,34",2 gives 1 / "12,34" /
			// 2, with the quotes kept.
			String strRegex = "," +
                "(?=(?:[^\"]*\"[^\"]*\")*(?![^\"]*\"))";//过滤,用的正規表达式
			
			subStr = linetobeparsed.split(strRegex);
		}
		
		return subStr;
	}
    
    public static void main(String arg[]){
        //**tests
        String s="1,2";
        int i=findComma(s);
        System.out.println(i);
        
        i=findLengthUnit("2342d;kad/");
        System.out.println(i);
        
        String pseudoline="1,2,3,4,\"12,34\",2,f,s,\"df,2\"";
        ParserHelper.parseByRex(pseudoline);
        System.out.println();
    }

}
