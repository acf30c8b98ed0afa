/*
 * Defines a Binder contract for a game-data service and a hand-written Stub/Proxy pair that
 * carries it between processes. Callers get an IRemoteService from Stub.asInterface, which returns
 * the object itself in the same process or wraps a remote binder in Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel, calls transact with a per-method
 * code, then reads any exception and the result. Stub.onTransact reads the same values in the same
 * order, calls the implementation and writes the reply, so the order on the two sides must stay
 * matched for every method.
 */
package com.CG.WlanGame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface{

    public void ScenseLoadOK() throws RemoteException;
    public boolean sendGameData2(byte[] data1,int datalen) throws RemoteException;
    /**
     * Fills data from the game channel. Across processes only the buffer's length is sent, and the
     * filled bytes come back in the reply.
     */
    public int ReadGameData(byte[] data,int datalen,int TimeOut) throws RemoteException;
    public void exitGame() throws RemoteException;
    
    public boolean isConnected() throws RemoteException;
    public boolean isInGame() throws RemoteException;
    public void UnloadWlanGameSDK() throws RemoteException;
  
    
    
    
	 public static abstract class Stub extends Binder implements IRemoteService  {  
	        /**
	         * Interface token written at the start of every Proxy call and checked by
	         * enforceInterface in onTransact; it is also the key queryLocalInterface matches, so
	         * both sides must use the identical string.
	         */
	        private static final String DESCRIPTOR = "com.CG.WlanGame.IRemoteService";
	        /**
	         * Codes are FIRST_CALL_TRANSACTION plus 0 to 6 and are shared by Stub and Proxy;
	         * changing any offset changes the wire protocol for peers built with other values.
	         */
	        static final int TRANSACTION_ScenseLoadOK = IBinder.FIRST_CALL_TRANSACTION + 0;
	        static final int TRANSACTION_sendGameData2 = IBinder.FIRST_CALL_TRANSACTION + 1;
	        static final int TRANSACTION_ReadGameData = IBinder.FIRST_CALL_TRANSACTION + 2; 
	        static final int TRANSACTION_exitGame = IBinder.FIRST_CALL_TRANSACTION + 3;
	        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 4;
	        static final int TRANSACTION_isInGame = IBinder.FIRST_CALL_TRANSACTION + 5;
	        static final int TRANSACTION_UnloadWlanGameSDK = IBinder.FIRST_CALL_TRANSACTION + 6;
	        
	        public Stub() {  
	            // Registers this object under DESCRIPTOR so that asInterface, called in the same
	            // process, gets this object back instead of a Proxy.
	            this.attachInterface(this, DESCRIPTOR);
	        }  
	      
	        /**
	         * Returns null for a null binder, the local object when the binder lives in this
	         * process and implements the interface, and otherwise a Proxy that forwards each call
	         * through transact.
	         */
	        public static IRemoteService asInterface(android.os.IBinder obj) {  
	            if (obj == null) {  
	                return null;  
	            }
	            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);  
	            if (((iin != null)) && ((iin instanceof IRemoteService))) {
	                return ((IRemoteService) iin);  
	            }
	            return new Proxy(obj);  
	        }  
	      
	        @Override
			public IBinder asBinder() {  
	            return this;  
	        }  
	      
	        @Override
			public boolean onTransact(int code, Parcel data, Parcel reply, int flags)  
	                throws RemoteException {  
	            // Every case first calls enforceInterface, which rejects a parcel whose token
	            // differs from DESCRIPTOR. It writes writeNoException before any result so that
	            // Proxy's readException sees success.
	            switch (code) {
		            case TRANSACTION_ScenseLoadOK: {  
		                data.enforceInterface(DESCRIPTOR);
		                ScenseLoadOK();  
		                reply.writeNoException();  
		                return true;  
		            }
		            
		         
		            
		            case TRANSACTION_sendGameData2:
			          {
			            data.enforceInterface(DESCRIPTOR);  
			           
			            byte[] _arg0;  
			            // createByteArray rebuilds the length-prefixed array that Proxy wrote with
			            // writeByteArray; the int read after it is the caller's datalen, a
			            // separate value from the array length.
			            _arg0=data.createByteArray();  
			            int _arg1;  
			            _arg1=data.readInt();  
			            boolean _result=sendGameData2(_arg0,_arg1);
			            
			            reply.writeNoException();  
			            reply.writeInt((_result ? 1 : 0));
			            			          
			            return true;
		          }
		          
		          case TRANSACTION_ReadGameData:
			          {
			            data.enforceInterface(DESCRIPTOR);  
			            
			            int _arg0_len;  
			            
			            byte[] _arg0;  
			            // Only a size arrives, not contents: -1 (sent for a null buffer) gives
			            // null, and any other value gives a fresh zeroed array, so a 1024-byte
			            // caller buffer becomes new byte[1024] here for the implementation to
			            // fill.
			            _arg0_len=data.readInt();  
			            if(_arg0_len<0)
			            	_arg0=null;
			            else
			            	_arg0=new byte[_arg0_len];
			            
			            int _arg1;  
			            _arg1=data.readInt();  
			            
			            int _arg2;  
			            _arg2=data.readInt();  
			            
			            // The result int is written before the filled buffer because Proxy reads
			            // them in that order.
			            int _result=ReadGameData(_arg0,_arg1,_arg2);
			            reply.writeNoException();  
			            reply.writeInt(_result);
			            reply.writeByteArray(_arg0);
			            
			            return true;
		          }
		          
		          case TRANSACTION_exitGame: {  
		                data.enforceInterface(DESCRIPTOR);
		                exitGame();  
		                reply.writeNoException();  
		                return true;  
		            }
		          
		          case TRANSACTION_isConnected: {  
		                data.enforceInterface(DESCRIPTOR);
		                boolean _result=isConnected();  
		                reply.writeNoException();
		                reply.writeInt((_result ? 1 : 0));
		                return true;  
		            }
		          
		          case TRANSACTION_isInGame: {  
		                data.enforceInterface(DESCRIPTOR);
		                boolean _result=isInGame();  
		                reply.writeNoException();
		                reply.writeInt((_result ? 1 : 0));
		                return true;  
		            }
		          case TRANSACTION_UnloadWlanGameSDK: {  
		                data.enforceInterface(DESCRIPTOR);
		                UnloadWlanGameSDK();  
		                reply.writeNoException();  
		                return true;  
		            }
	            
	            // Descriptor queries are answered without a token check; any other unknown code
	            // goes to Binder's default handling.
	            case INTERFACE_TRANSACTION:  
	                reply.writeString( DESCRIPTOR);  
	                return true;  
	            }  
	            return super.onTransact(code, data, reply, flags);  
	        }  
	      
	        private static class Proxy implements IRemoteService { 
	            private IBinder mRemote;
	      
	            Proxy(IBinder remote) {  
	                mRemote = remote;  
	            } 
	            
	            @Override
				public IBinder asBinder() {  
	                return mRemote;  
	            }  
	      
	            public String getInterfaceDescriptor() {  
	                return DESCRIPTOR;  
	            }

				@Override
				public void ScenseLoadOK() throws RemoteException {
					Parcel data = Parcel.obtain();  
	                Parcel reply = Parcel.obtain();  
	                try {  
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    mRemote.transact(Stub.TRANSACTION_ScenseLoadOK, data, reply, 0);
	                    // readException rethrows an exception that the service wrote into the
	                    // reply; on success it only consumes the marker left by writeNoException.
	                    reply.readException();  
	            
	                } finally {  
	                    reply.recycle();  
	                    data.recycle();  
	                }  
					
				}
						
	            @Override
				public boolean sendGameData2(byte[] data1, int datalen)
						throws RemoteException {
					Parcel _data = Parcel.obtain();  
	                Parcel _reply = Parcel.obtain();  
					try {  
		                _data.writeInterfaceToken(DESCRIPTOR);
		                
		                // writeByteArray writes the length and then the bytes, or -1 for null,
		                // which is the layout createByteArray in onTransact expects.
		                _data.writeByteArray(data1);
		                
		                _data.writeInt(datalen);
		                //传输数据的具体方法
		                mRemote.transact(Stub.TRANSACTION_sendGameData2, _data, _reply, 0);
		                _reply.readException();
		                
		                int _result = _reply.readInt();
		                // Booleans travel as ints, with 1 for true and 0 for false as onTransact
		                // writes them, so any nonzero value reads as true.
		                return _result != 0;
		              
		            }
		            finally {  
		                _reply.recycle();  
		                _data.recycle();  
		            }  		
				}

				@Override
				public int ReadGameData(byte[] data, int datalen,int TimeOut)
						throws RemoteException {
					Parcel _data = Parcel.obtain();  
	                Parcel _reply = Parcel.obtain();  
	                int _result=-1;
					try {  
		                _data.writeInterfaceToken(DESCRIPTOR);
		                
		                // Sends only the buffer size, or -1 for null, rather than its contents;
		                // the service allocates its own array from this number.
		                if(data==null)
		                	_data.writeInt(-1);
		                else
		                	_data.writeInt(data.length);
		                
		                _data.writeInt(datalen);
		                
		                _data.writeInt(TimeOut);
		                
		                mRemote.transact(Stub.TRANSACTION_ReadGameData, _data, _reply, 0);
		                _reply.readException();
		                
		                _result = _reply.readInt();
		                	                
		                // readByteArray copies the service's filled array into the caller's own
		                // buffer in place. This relies on the service's array having been sized
		                // from data.length, so the lengths agree.
		                _reply.readByteArray(data);
		                return _result;	                     
		            }
		            finally {  
		                _reply.recycle();  
		                _data.recycle();  
		            }  		
					
				}
				@Override
				public void exitGame() throws RemoteException {
					Parcel data = Parcel.obtain();  
	                Parcel reply = Parcel.obtain();  
	                try {  
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    mRemote.transact(Stub.TRANSACTION_exitGame, data, reply, 0);
	                    reply.readException();  
	            
	                } finally {  
	                    reply.recycle();  
	                    data.recycle();  
	                }  
					
				}
				@Override
				public boolean isConnected() throws RemoteException {
					Parcel _data = Parcel.obtain();  
		            Parcel _reply = Parcel.obtain();  
		            try {  
		                _data.writeInterfaceToken(DESCRIPTOR);
		                mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
		                _reply.readException();  
		                int _result = _reply.readInt();  
		                return _result != 0;  
		            } finally {  
		                _reply.recycle();  
		                _data.recycle();  
		            }
				}
				@Override
				public boolean isInGame() throws RemoteException {
					Parcel _data = Parcel.obtain();  
		            Parcel _reply = Parcel.obtain();  
		            try {  
		                _data.writeInterfaceToken(DESCRIPTOR);
		                mRemote.transact(Stub.TRANSACTION_isInGame, _data, _reply, 0);
		                _reply.readException();  
		                int _result = _reply.readInt();  
		                return _result != 0;  
		            } finally {  
		                _reply.recycle();  
		                _data.recycle();  
		            }
				}
				@Override
				public void UnloadWlanGameSDK() throws RemoteException {
					Parcel data = Parcel.obtain();  
	                Parcel reply = Parcel.obtain();  
	                try {  
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    mRemote.transact(Stub.TRANSACTION_UnloadWlanGameSDK, data, reply, 0);
	                    reply.readException();  
	            
	                } finally {  
	                    reply.recycle();  
	                    data.recycle();  
	                }
					
				}
				
	        }      	
	 }
}
