/*
 * Holds seventeen GARRANIX settings and converts them to and from text. toCustomString walks the
 * declared fields and calls each field's getter. getObjectFromCustomStr splits the text and calls
 * setters chosen by field name, converting each value by the field's type. toString and
 * getObjectFromStr do the same through JSON, and main runs one JSON round trip. Text from one form
 * cannot be read by the other's parser.
 */
package com.zenverex.psp.sharesetting;

import com.google.gson.Gson;
import com.zenverex.emu.utils.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * GARRANIX settings kept as raw strings, with two text forms: "key:value;" pairs built by
 * reflection, and JSON through Gson.
 */
public class PSPSharedSetting {
  /**
   * Field names match the ini key capitalisation and serve as keys in both text forms, so renaming
   * a field changes the stored text.
   */
  private String EnableLogging;
  private String NumWorkerThreads;
  private String Jit;
  private String SeparateCPUThread;
  private String SeparateIOThread;
  private String FastMemoryAccess;
  private String CPUSpeed;
  private String RenderingMode;
  private String HardwareTransform;
  private String SoftwareSkinning;
  private String FrameSkip;
  private String AutoFrameSkip;
  private String TextureBackoffCache;
  private String TextureSecondaryCache;
  private String AudioLatency;
  private String PSPModel;
  private String MemBlockTransferGPU;
  //TODO:假如增加设置项，请在这里添加成员，然后设置get,set
  public String toCustomString(){
	  // Example: a field Jit holding "True" adds "Jit:True;", and a null field adds "Jit:null;",
	  // because String.valueOf turns null into that text.
	  String result = "";
	  try {
		  
		  Class clazz = PSPSharedSetting.class;
		  // getDeclaredFields gives no fixed order, so the key order of the result can vary; a
		  // field declared later is included too, with its getter found through ReflectUtil.
		  Field[] fieldlist = clazz.getDeclaredFields();
		  for (Field f : fieldlist) {
			  String getter = ReflectUtil.getGetter(f);
			  Object v = ReflectUtil.invokeMethod(this, getter);
			  String key = f.getName();
			  String value = String.valueOf(v);
			  result += key + ":" + value + ";";
		  }
	  } catch (Exception e) {
		  // On a failure, the pairs built so far are returned.
		  e.printStackTrace();
	  }
	  return result;
  }
  
  /**
   * 反序列化
   * @param str
   * @return
   */
  public static PSPSharedSetting getObjectFromCustomStr(String str){
	  if(str == null || str.length() == 0) return null;
	  PSPSharedSetting ret = null;
	  try {
		  ret = new PSPSharedSetting();
		  // A value containing ':' or ';' splits apart and is dropped. "Jit:" gives a single part,
		  // because split removes the trailing empty string, so it is skipped and Jit stays null.
		  String[] kvs = str.split(";");
		  for (String kv : kvs) {
			  String[] k_v = kv.split(":");
			  if(k_v.length != 2 || k_v[0] == null || k_v[0].length() <= 0) continue;
			  String value = k_v[1];
			  // Keys with no matching field are skipped when the lookup gives null.
			  Field f = ReflectUtil.getDeclaredField(PSPSharedSetting.class, k_v[0]);
			  if(f != null)
			  {
				  Class clazz = PSPSharedSetting.class;
				  String setter = ReflectUtil.getSetter(k_v[0]);
				  Method setMethod = ReflectUtil.getMethod(clazz, setter);
				  // Every field here is a String, so only the String branch runs for now; the
				  // numeric and boolean branches apply to fields added with those types. The text
				  // "null" written for a null field comes back as the string "null", not as null.
				  if(f.getType().equals(Integer.TYPE) || f.getType().equals(Integer.class)){
					  Integer v = Integer.parseInt(value);
					  setMethod.invoke(ret, v);
				  } else if(f.getType().equals(Long.TYPE) || f.getType().equals(Long.class)){
					  Long v = Long.parseLong(value);
					  setMethod.invoke(ret, v);
				  } else if(f.getType().equals(Float.TYPE) || f.getType().equals(Float.class)){
					  Float v = Float.parseFloat(value);
					  setMethod.invoke(ret, v);
				  } else if(f.getType().equals(Boolean.TYPE)){
					  Boolean v = Boolean.parseBoolean(value);
					  setMethod.invoke(ret, v);
				  } else if(f.getType().equals(String.class)){
					  String v = String.valueOf(value);
					  setMethod.invoke(ret, v);
				  } else {
					  setMethod.invoke(ret, value);
				  }
			  }
		  }
	  } catch (Exception e) {
		  e.printStackTrace();
		  ret = null;
	  }
	  return ret;
  }
  
  /**
   * 序列化
   */
  @Override
  public String toString() {
	  // Gson leaves out null fields by default, so unset settings are missing from the JSON and
	  // come back as null.
	  Gson gson = new Gson();
	  return gson.toJson(this);
  }
  
	/**
	 * 反序列化
	 * @param str
	 * @return
	 */
  public static PSPSharedSetting getObjectFromStr(String str){
	  // Gson returns null for null input and throws JsonSyntaxException on malformed JSON.
	  Gson gson = new Gson();
	  return gson.fromJson(str, PSPSharedSetting.class);
  }
  
  public static void main(String args[]){
	  PSPSharedSetting obj = new PSPSharedSetting();
	  obj.setEnableLogging("False");
	  obj.setNumWorkerThreads("2");
	  obj.setJit("True");
	  obj.setSeparateCPUThread("False");
	  obj.setSeparateIOThread("True");
	  obj.setFastMemoryAccess("False");
	  obj.setCPUSpeed("0");
	  
	  obj.setRenderingMode("1");
	  obj.setHardwareTransform("False");
	  obj.setSoftwareSkinning("True");
	  obj.setFrameSkip("0");
	  obj.setAutoFrameSkip("True");
	  obj.setTextureBackoffCache("False");
	  obj.setTextureSecondaryCache("False");
	  obj.setAudioLatency("1");
	  obj.setPSPModel("1");
	  // Sixteen of the seventeen fields are set, so MemBlockTransferGPU is missing from the
	  // printed JSON and is still null after parsing, while PSPModel prints 1.
	  String str = obj.toString();
	   System.out.println(str);
	   obj = getObjectFromStr(str);
	   if(obj != null)
		   System.out.println(obj.getPSPModel());
		  else
			  System.out.println("null");
  }
  
	/**
	 * The reflective form reaches these accessors through names ReflectUtil builds from the field
	 * names, so each accessor pair has to keep matching its field.
	 */
	public String getEnableLogging() {
		return EnableLogging;
	}
	public void setEnableLogging(String enableLogging) {
		EnableLogging = enableLogging;
	}
	public String getNumWorkerThreads() {
		return NumWorkerThreads;
	}
	public void setNumWorkerThreads(String numWorkerThreads) {
		NumWorkerThreads = numWorkerThreads;
	}
	public String getJit() {
		return Jit;
	}
	public void setJit(String jit) {
		Jit = jit;
	}
	public String getSeparateCPUThread() {
		return SeparateCPUThread;
	}
	public void setSeparateCPUThread(String separateCPUThread) {
		SeparateCPUThread = separateCPUThread;
	}
	public String getSeparateIOThread() {
		return SeparateIOThread;
	}
	public void setSeparateIOThread(String separateIOThread) {
		SeparateIOThread = separateIOThread;
	}
	public String getFastMemoryAccess() {
		return FastMemoryAccess;
	}
	public void setFastMemoryAccess(String fastMemoryAccess) {
		FastMemoryAccess = fastMemoryAccess;
	}
	public String getCPUSpeed() {
		return CPUSpeed;
	}
	public void setCPUSpeed(String cPUSpeed) {
		CPUSpeed = cPUSpeed;
	}
	public String getRenderingMode() {
		return RenderingMode;
	}
	public void setRenderingMode(String renderingMode) {
		RenderingMode = renderingMode;
	}
	public String getHardwareTransform() {
		return HardwareTransform;
	}
	public void setHardwareTransform(String hardwareTransform) {
		HardwareTransform = hardwareTransform;
	}
	public String getSoftwareSkinning() {
		return SoftwareSkinning;
	}
	public void setSoftwareSkinning(String softwareSkinning) {
		SoftwareSkinning = softwareSkinning;
	}
	public String getFrameSkip() {
		return FrameSkip;
	}
	public void setFrameSkip(String frameSkip) {
		FrameSkip = frameSkip;
	}
	public String getAutoFrameSkip() {
		return AutoFrameSkip;
	}
	public void setAutoFrameSkip(String autoFrameSkip) {
		AutoFrameSkip = autoFrameSkip;
	}
	public String getTextureBackoffCache() {
		return TextureBackoffCache;
	}
	public void setTextureBackoffCache(String textureBackoffCache) {
		TextureBackoffCache = textureBackoffCache;
	}
	public String getTextureSecondaryCache() {
		return TextureSecondaryCache;
	}
	public void setTextureSecondaryCache(String textureSecondaryCache) {
		TextureSecondaryCache = textureSecondaryCache;
	}
	public String getAudioLatency() {
		return AudioLatency;
	}
	public void setAudioLatency(String audioLatency) {
		AudioLatency = audioLatency;
	}
	public String getPSPModel() {
		return PSPModel;
	}
	public void setPSPModel(String pSPModel) {
		PSPModel = pSPModel;
	}
	public String getMemBlockTransferGPU() {
		return MemBlockTransferGPU;
	}
	public void setMemBlockTransferGPU(String memBlockTransferGPU) {
		MemBlockTransferGPU = memBlockTransferGPU;
	}
}
