package amw.mjw;

import java.util.StringTokenizer;

//--------------------------------------------------------------------------
//  文字列分割クラス（1文字で区切る）
//--------------------------------------------------------------------------
public class Token extends StringTokenizer
{
	public Token(String s,char c)
	{
		super(s,String.valueOf(c));
	}
}
