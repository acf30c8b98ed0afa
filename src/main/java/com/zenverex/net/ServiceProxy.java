/*
 * Dynamic-proxy handler that turns a service-interface call into a blocking request over the
 * connection held by the factory. invoke serialises the first argument, looks up the protocol
 * index from MethodIndex, frames the bytes with RpcPackets and writes them. It then reads until
 * one whole return packet is buffered and decodes its payload into the method's return type.
 * Failures end in null rather than an exception.
 */
package com.zenverex.net;

import com.squareup.wire.xiaoji.Message;
import com.squareup.wire.xiaoji.Wire;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;

public class ServiceProxy implements InvocationHandler  {

	private ServiceProxyFactory factory=null;
	private String service=null;
	/**
	 * The interface whose MethodIndex annotations are searched; service is the name put into every
	 * packet.
	 */
	private Class<?> api=null;
	
	public ServiceProxy(String service,ServiceProxyFactory factory,Class<?> api){
		this.service=service;
		this.factory=factory;
		this.api=api;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		
		RpcPackets pkts=new RpcPackets();
		
		try{
			// Only the first argument is sent, and it must be a wire Message; with no arguments or
			// a null first argument nothing is sent and null is returned.
			if(args!=null&&args[0]!=null){
		
				//组包
				Message msg=(Message) args[0];
				byte msgbuf[]=msg.toByteArray();
		
				pkts.setType(RpcPackets.PACKET_PROTOBUF_CALL);
				pkts.setService_name(service);
				pkts.setMethod_index(-1);
				
				// Matching is by name, not signature: calling logout finds name="logout" and sends
				// order 1. With no match the index stays -1 and the call returns null before
				// anything is written.
				Method[] methods = api.getMethods();
				for (int i = 0; i < methods.length; i++){
					MethodIndex mi=methods[i].getAnnotation(MethodIndex.class);
					if(mi!=null){
						if(method.getName().equals(mi.name())){
							pkts.setMethod_index(mi.order());
							break;
						}
					}
				}
				
				if(pkts.getMethod_index()==-1)
					return null;
				
				pkts.setData(msgbuf);
		
				//初始化payload
				int size=pkts.getPacketSize();
				byte[] buffer=new byte[size];
		
				//转换成字节包
				pkts.toByteArray(buffer, 0);
		
				//调用rpc（标准）
				//同一时刻只允许一个调用读写共享连接
				synchronized(factory){
				try {
			
					//发送命令数据包
					factory.outputStream.write(buffer, 0, size);
					
					// r_size counts the bytes buffered for the current reply. Each read appends at
					// that offset and takes at most 1024 bytes or the space left in the 2048-byte
					// buffer.
					int r_size=0;
					boolean isRun=true;
					byte[] r_buffer=new byte[2048];
					while(isRun){
						
						int r_len;
		                try{
		        			r_len=factory.inputStream.read(r_buffer,r_size, Math.min(1024, r_buffer.length-r_size));	//1024肯定够包头的（至少是5）
		                }catch (SocketTimeoutException e){
		                	e.printStackTrace();
		                	// the late reply would answer the next call, so the connection is given up
		                	factory.inputStream.close();
		                	return null;
		                }catch (Exception e) {
		                	e.printStackTrace();
		                	return null;
		                }
		                
		                if(r_len==0){
		                	continue;
		                }
		                
		                if(r_len==-1){
		                	break;
		                }
		                
		                // Bytes not starting with the return type reset r_size, so the next read
		                // overwrites from offset 0. Bytes 1 to 4 hold the length, compared against
		                // all buffered bytes: a 3-byte read waits, and a further 10 bytes make
		                // r_size 13, so a length of 13 parses.
		                if(r_buffer[0]==RpcPackets.PACKET_PROTOBUF_RET){
		                	
		                	r_size+=r_len;
		                	if(r_size<5){
		                		continue;
		                	}
		                	int len=ByteConvertUtil.byteArray2int(r_buffer, 1);
		                	if(len<0||len>r_buffer.length){
		                		return null;
		                	}
		                	if(len<=r_size){
		                		
		                		isRun=false;
		                		
		                		//解包
		            			RpcPackets response=RpcPackets.parser(r_buffer, 0);
		            			if(response!=null){
		            				byte[] data=response.getData();
		            				if(data!=null&&data.length>0){
		            					Wire wire=new Wire();
		            					return wire.parseFrom(data, method.getReturnType());
		            				}
		            			}
		                	}
		                }else{
		                	r_size=0;
		                }
					}
				} catch (IOException ee) {
					ee.printStackTrace();
				}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
}
