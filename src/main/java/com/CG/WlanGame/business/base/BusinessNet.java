/*
 * Handles game-session network messages through the shared BusinessCenter. msgProcess dispatches
 * an incoming buffer by type: a scene-load request is forwarded to the center, while a
 * MSG_GAME_RUN packet is parsed and its room, play number and ticket are stored in the center
 * before a message is sent. TellServerScenseLoadOK builds a header-only reply and writes it
 * through the same center. Both inner message classes start with an 8-byte ProtcHeader followed by
 * fixed-width fields.
 */
package com.CG.WlanGame.business.base;

import android.util.Log;

import com.CG.WlanGame.Const.ConstDef;
import com.CG.WlanGame.Const.ConstNetMsg;
import com.CG.WlanGame.Net.ProtcBase;
import com.CG.WlanGame.Net.ProtcHeader;
import com.CG.WlanGame.common.Common;

/**
 * 网络相关接口
 *
 */
public class BusinessNet extends Business {
	public BusinessNet()
    {
    }
    
    private class MsgGameLoadScenseOK extends ProtcBase
    {
      public MsgGameLoadScenseOK()
      {
        this.Head = new ProtcHeader();
        this.Head.stType = ConstNetMsg.MSG_GAME_LOADSCENSEOK;
        // Header only: 8 bytes, no payload.
        this.Head.stLength = 8;
      }
      
      public byte[] getMsg()
      {
        byte[] TmpBuf = new byte[this.Head.stLength];
        int CurLen = 0;
        
        // The connection ID is taken from the center when the message is built, not when the class
        // is constructed.
        this.Head.stID = Common.getBusinessCenter().getConnectID();
        this.Head.get(TmpBuf, CurLen);
        CurLen += 8;
        
        return TmpBuf;
      }
      
      
    }
    
    
    private class MsgGameRun extends ProtcBase
    {
      public int GameID;
      public int RoomID;
      public int PlayNo;
      public byte[] PlayTicket = new byte[9];
      
      public MsgGameRun()
      {
        this.Head = new ProtcHeader();
        this.Head.stType = ConstNetMsg.MSG_GAME_RUN;
        // 头部 + GameID + RoomID + PlayNo + PlayTicket
        this.Head.stLength = 8+4+4+4+9;
      }
      
      /**
       * Layout from offset: 8-byte header, GameID, RoomID and PlayNo as ints, then 9 ticket bytes,
       * 29 bytes in all; buf must hold offset+29 bytes or arraycopy throws.
       */
      public void set(byte[] buf, int offset)
      {
        this.Head.set(buf, offset);
        offset += 8;
        
        // GameID 
        this.GameID = ConstDef.byteArray2int(buf, offset);
        offset += 4;
        
        // RoomID 
        this.RoomID = ConstDef.byteArray2int(buf, offset);
        offset += 4;
        
        // PlayNo 
        this.PlayNo = ConstDef.byteArray2int(buf, offset);
        offset += 4;
        
        System.arraycopy(buf, offset, this.PlayTicket, 0, this.PlayTicket.length);
        
      }
      
      
    }
    
    //消息处理
    public int msgProcess(byte[] msg,int type)
    {
    	int nReturn = 0;
    	
    	switch(type)
        {
          case ConstNetMsg.MSG_GAME_LOADSCENSE:
        	Common.getBusinessCenter().onLoadGameScense();  
        
            break;
          case ConstNetMsg.MSG_GAME_RUN:
        	  Log.i( "MSG_GAME_RUN", "recv MSG_GAME_RUN");
        	  MsgGameRun myMsgGameRun  = new MsgGameRun();
        	  // The first int of the buffer must equal 29 (8+4+4+4+9); any other value drops the
        	  // message with no reply. GameID is parsed but not stored.
        	  if( ConstDef.byteArray2int(msg, 0) == myMsgGameRun.Head.stLength )
        	  {
        		   myMsgGameRun.set(msg, 0);
        		   Common.getBusinessCenter().setRoomID( myMsgGameRun.RoomID );
        		   Common.getBusinessCenter().setPlayNo( Integer.toString( myMsgGameRun.PlayNo ));
        		   Common.getBusinessCenter().setPlayTicket( myMsgGameRun.PlayTicket );
        		   Common.getBusinessCenter().setDataType( false );
        		   //发送消息
        		   Common.getBusinessCenter().sendMessage(5, 5, 0, 6);
        		   
        	  }
              break;
            default:
            	break;
        }
    	
    	// Returns 0 for every type, handled or not.
    	return nReturn;
    }
    
    
    //通知服务器，场景加载完毕
    public void TellServerScenseLoadOK(){
    	// The 8-byte header goes out through the center's write, using the connection ID current
    	// at this call.
    	MsgGameLoadScenseOK myMsgLoadOK = new MsgGameLoadScenseOK();
    	 
    	byte[] buf = myMsgLoadOK.getMsg();
    	Common.getBusinessCenter().write( buf , 0, buf.length);
    }
}
