/*
 * A player record of a 17-byte name, a 4-byte account ID and a 2-byte level. It is read from or
 * written to a byte buffer at a given offset, in that order.
 */
package com.CG.WlanGame.Net;

import com.CG.WlanGame.Const.ConstDef;

/**
 * <p>
 * Title: 服务器端玩家数据
 * </p>
 */
public class ProtcPlayerInfo
{
	/**
	 * 23 bytes, the span that set(byte[], int) and get move.
	 */
	public static final int CLIENT_CHARBASE_LEN = 17 + 4 + 2;

	public byte[] szCharacterName = new byte[17];
	public int dwAccountID = 0;
	public short ustLevel = 0;

	public ProtcPlayerInfo()
	{
		clear();
	}

	public void clear()
	{
		for (int i = 0; i < szCharacterName.length; i++)
		{
			szCharacterName[i] = 0;
		}
		ustLevel = 0;
		dwAccountID = 0;
	}

	public void set(byte[] Buf, int Off)
	{
		int offset = Off;
		// The name is copied as raw bytes, with no decoding or terminator handling.
		System.arraycopy(Buf, offset, szCharacterName, 0, szCharacterName.length);
		offset += szCharacterName.length;

		dwAccountID = ConstDef.byteArray2int(Buf, offset);
		offset += 4;
		ustLevel = ConstDef.byteArray2short(Buf, offset);
		offset += 2;
	}

	public void set(ProtcPlayerInfo Info)
	{
		// Copies the contents of the name array rather than sharing the reference, so later
		// changes to Info leave this record unchanged.
		System.arraycopy(Info.szCharacterName, 0, this.szCharacterName, 0, this.szCharacterName.length);

		this.ustLevel = Info.ustLevel;
		this.dwAccountID = Info.dwAccountID;
	}

	public void get(byte[] Buf, int Off)
	{
		int offset = Off;
		System.arraycopy(this.szCharacterName, 0, Buf, offset, this.szCharacterName.length);
		offset += this.szCharacterName.length;

		ConstDef.int2byteArray(this.dwAccountID, Buf, offset);
		offset += 4;
		ConstDef.short2byteArray(this.ustLevel, Buf, offset);
		offset += 2;
	}
}
