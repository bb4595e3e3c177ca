/*
 * Collects capture group 1 of every match of a pattern in which dot also matches newlines.
 */
package com.quanonix.atengine;

import java.util.ArrayList;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CRegexHelper {

	public static void match_single_group_loop( final String data, final String regex,  ArrayList<String> result )
	{
    	Pattern		pattern  = Pattern.compile( regex, Pattern.DOTALL) ;
    	Matcher     matcher = pattern.matcher(data);
    	Integer     istart = 0;
    	while ( true == matcher.find( istart ) )
    	{
    		// After an empty match the start moves one past it to avoid finding the same match
    		// again; the loop stops once the start passes the end, for example a start of 6 on 5
    		// characters.
    		istart = ( matcher.end() == matcher.start() ) ? matcher.end() + 1 : matcher.end();
		    MatchResult matchResult  = matcher.toMatchResult();		    
		    result.add( matchResult.group(1) );
		    if ( istart > data.length() )
		    	break;
    	}	
	}
}
