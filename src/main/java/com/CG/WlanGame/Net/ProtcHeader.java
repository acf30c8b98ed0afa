/*
 * Reads and writes the 8-byte packet header at a given offset, in one fixed order: a 4-byte
 * length, a 2-byte type at offset 4, then a 2-byte ID. set and get use the same layout through the
 * ConstDef converters.
 */
package com.CG.WlanGame.Net;

import com.CG.WlanGame.Const.ConstDef;

public class ProtcHeader
{
  public static final int PROTOCOL_HEAD_BYTES = 8;
  /**
   * MyTCP reads the message type at this same offset.
   */
  public static final int HEAD_TYPE_OFF=4;

  public int stLength;
  public short stType;
  public short stID;

  public ProtcHeader(){}

  public void set(byte[] Buf, int Off)
  {
    int offset = Off;
    stLength = ConstDef.byteArray2int(Buf, offset);
    offset += 4;

    stType = ConstDef.byteArray2short(Buf, offset);
    offset += 2;

    stID = ConstDef.byteArray2short(Buf, offset);
    offset += 2;
  }

  public void get(byte[] Buf, int Off)
  {
    int offset = Off;

    ConstDef.int2byteArray(stLength, Buf, offset);
    offset += 4;

    ConstDef.short2byteArray(stType, Buf, offset);
    offset += 2;

    ConstDef.short2byteArray(stID, Buf, offset);
    offset += 2;
  }
}
