/*
 * HTML-escapes a string by replacing five characters using the table in the nested XssStr enum,
 * then strips percent-encoded sequences %00 to %1F and raw line breaks. encodeString does the
 * work, and XssStr pairs each character with its replacement and looks one up by character.
 */
package com.zenverex.emu.utils;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * 对XSS攻击特殊字符进行HTML编码
 *  <	>	"	'	空格
 *	&lt;	&gt;	&quot;	&acute;	(去除)
 **/
public class XssStringUtil {
	
    /**
     * HTML编码
     *
     * @param s 字符串
     * @return String
     */
    public static String encodeString(String s) {
        if ((s == null) || (s.length() == 0)) {
            return s;
        }
        // Double the input length is only a starting capacity; the builder grows if escapes need
        // more.
        StringBuilder sb = new StringBuilder(s.length() * 2);
        CharacterIterator it = new StringCharacterIterator(s);
        for (char ch = it.first(); ch != CharacterIterator.DONE; ch = it.next()) {
            // SPACE maps to an empty replacement, so spaces are dropped rather than encoded; for
            // example "a <b" becomes "a&lt;b".
            if (ch == XssStr.LT.getXssStr() || ch == XssStr.GT.getXssStr() || ch == XssStr.QUOT.getXssStr()|| ch ==  XssStr.ACUTE.getXssStr() || ch == XssStr.SPACE.getXssStr()) {
                sb.append(XssStr.getReplaceStr(ch));
            } else {
                sb.append(ch);
            }
        }
        //去除控制字符编码和换行
        String temp = sb.toString();
        
        // These patterns match only the percent form, with either case of hex digit, so "x%0Ay"
        // becomes "xy". They run after escaping, and the '&' entities contain no '%', so they are
        // left alone.
        String regex1 = "%0[0-9a-fA-F]";
        String regex2 = "%1[0-9a-fA-F]";
        String regex3 = "\n";
        String regex4 = "\r";
        temp = temp.replaceAll(regex1, "");
        temp = temp.replaceAll(regex2, "");
        temp = temp.replaceAll(regex3, "");
        temp = temp.replaceAll(regex4, "");
        return temp;
    }

    enum XssStr{
    	LT('<',"&lt;"),GT('>',"&gt;"),SPACE(' ',""),QUOT('"',"&quot;"),ACUTE('\'',"&acute;");
    	
    	private char xssStr;
    	private String replaceStr;
    	
    	XssStr(char xssStr, String replaceStr) {
    		this.xssStr = xssStr;
    		this.replaceStr = replaceStr;
    	}

    	/**
    	 * Linear scan of the five constants; a character not in the table gives "", though
    	 * encodeString calls this only for table characters.
    	 */
    	public static String getReplaceStr(char str){
    		for(XssStr xss : XssStr.values()){
    			if(xss.getXssStr() == str){
    				return xss.getReplaceStr();
    			}
    		}
    		return "";
    	}

		public char getXssStr() {
			return xssStr;
		}

		public String getReplaceStr() {
			return replaceStr;
		}
    }
    
}
