/*
 * Rewrites a string through fixed pattern replacements and table lookups, then appends a digit
 * taken from where the lookup matched. transliterate first applies the two pattern replacements.
 * It then searches primary_table, and after that secondary_table, for a character outside a to z.
 * A hit replaces that character throughout with column VALUE_4 of its row and returns at once with
 * the matched column index appended. With no hit, the suffix is VALUE_3 if PRIMARY_PATTERN was
 * present and replaced, and VALUE_4 otherwise.
 */
package com.kk.kkyuwen.util;

public class Transliterator {
	
	private static final char SPECIAL_CHAR = 252;
	private static final char REPLACEMENT_CHAR = 118;


    private static final String
            PRIMARY_PATTERN = "",
            SECONDARY_PATTERN = "",
            PRIMARY_REPLACEMENT = "",
            SECONDARY_REPLACEMENT = "";

    private static final char[][] primary_table = {};
	
	public static final int 
		VALUE_0 = 0,
		VALUE_1 = 1,
		VALUE_2 = 2,
		VALUE_3 = 3,
		VALUE_4 = 4;
	
	private static final char[][] secondary_table = {};
	
	public static String transliterate(String srcString)
	{
		String pinyin = new String(srcString);
		
		// The replacements run once per character of the current string, so replacements that form
		// new matches get applied again.
		for(int i = 0; i < pinyin.length(); i++)
		{
			pinyin = pinyin.replace(PRIMARY_PATTERN, PRIMARY_REPLACEMENT);
			pinyin = pinyin.replace(SECONDARY_PATTERN, SECONDARY_REPLACEMENT);
		}
		
		for(int i = 0; i < pinyin.length(); i++)
		{
			char c = pinyin.charAt(i);
			if(!isLowerAlpha(c))
			{
				for(int y = 0; y < primary_table.length; y++)
				{
					// Every row is scanned up to the width of row 0, so table rows must all have
					// the same length. A hit in column 2 appends "2".
					for(int x = 0; x < primary_table[0].length; x++)
					{						
						if(primary_table[y][x] == c)
						{
							pinyin = pinyin.replace(c, primary_table[y][VALUE_4]);
							// Here SPECIAL_CHAR is swapped for REPLACEMENT_CHAR anywhere in the
							// result. The secondary path swaps it only in the replacement
							// character.
							return (pinyin + x).replace(SPECIAL_CHAR, REPLACEMENT_CHAR);
						}
					}
				}
			}
		}

		for(int i = 0; i < pinyin.length(); i++)
		{
			char c = pinyin.charAt(i);
			if(!isLowerAlpha(c))
			{
				for(int y = 0; y < secondary_table.length; y++)
				{
					for(int x = 0; x < secondary_table[0].length; x++)
					{						
						if(secondary_table[y][x] == c)
						{
							char r = secondary_table[y][VALUE_4];
							if(r == SPECIAL_CHAR)
								r = REPLACEMENT_CHAR;
							pinyin = pinyin.replace(c, r);
							return pinyin + x;
						}
					}
				}
			}
		}
		
		if(pinyin.contains(PRIMARY_PATTERN))
		{
			pinyin = pinyin.replace(PRIMARY_PATTERN, PRIMARY_REPLACEMENT);
			pinyin = pinyin + VALUE_3;
		}
		else
		{
			pinyin = pinyin + VALUE_4;
		}
		
		return pinyin;
	}
	
	public static boolean isLowerAlpha(char c)
	{
		// These are the ASCII codes of a through z, so uppercase letters and digits count as
		// outside.
		return c >= 97 && c <= 122;
	}
}
