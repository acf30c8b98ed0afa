/*
 * Rates device performance for emulation with a heuristic score built from the GPU renderer
 * string, the CPU part id, the core count, the maximum frequency and the total memory. The score
 * is then bucketed into CAP_GOOD, CAP_ORDINARY or CAP_SUCK. Hardware is probed lazily, once, by
 * initialise: it opens a throwaway EGL context to read the GL strings and reads /proc and /sys.
 * The results are cached in static fields guarded by inited, while score and capability are
 * rewritten on every rating call.
 */
package com.zenverex.emu.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class DeviceCap {

	/**
	 * Lower is better: 1 means capable, 3 means weak.
	 */
	public final static int CAP_GOOD = 1;
	public final static int CAP_ORDINARY = 2;
	public final static int CAP_SUCK = 3;
	
	private static String gpuVendor, gpuRender;
	private static int cpuCores;
	private static int memory;
	private static int cpuMaxFreq;
	
	/**
	 * Set only after initialise returns, so if probing throws, the next call probes again.
	 */
	private static boolean inited = false; 
	
	// "CPU part" (or "cpu family") value from /proc/cpuinfo
	private static String cpuType = "unknown";
	
	private static void initialise() {
		// MemTotal in kB divided by 1000. For example, 2,000,000 kB gives 2000, and the 1,000,000
		// fallback gives 1000.
		memory = (int) (getTotalMem() / 1000);
		
		// glGetString needs a current GL context, so this builds the smallest one possible: an
		// RGB565 config with no depth and a 1×1 pbuffer surface.
		EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] configSpec = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_NONE };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configSpec, configs, 1, numConfig);
        EGLConfig config = configs[0];
        EGLContext glc = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
        
        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, new int[]{ EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE });
        egl.eglMakeCurrent(display, surface, surface, glc);

        GL10 mGL = (GL10) glc.getGL();

        gpuVendor = mGL.glGetString(GL10.GL_VENDOR);
        gpuRender = mGL.glGetString(GL10.GL_RENDERER);

        // Teardown runs in reverse order: unbind, destroy the surface, destroy the context, then
        // terminate the display.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, glc);
        egl.eglTerminate(display);
        
        cpuCores = getCpuCores();
        cpuMaxFreq = getMaxCpuFreq();
        
        // Index 1 holds the last "CPU part" or "cpu family" value read; index 0, the architecture,
        // is not used here.
        String[] cpuInfo = getCpuType();
        if(cpuInfo[1] != null)
        {
        	cpuType = cpuInfo[1];
        }
        
	}
	
	private static int capability;
	private static int score;
	
	/**
	 * Thresholds: a score below 5000 is weak, above 7500 is good, and 5000 through 7500 inclusive
	 * is ordinary.
	 */
	public static int getDeviceCap()
	{
		if(!inited)
		{
			initialise();
			inited = true;
		}
		
		// The return value is ignored, because the call also stores its result in the static
		// score.
		getDeviceScore();
		
		if(score < 5000)
		{
			capability = CAP_SUCK;
		}
		else if(score > 7500)
		{
			capability = CAP_GOOD;
		}
		else
		{
			capability = CAP_ORDINARY;
		}
		
		
		return capability;
	}
	
	/**
	 * Per-emulator pairs are [low, high], matched case-insensitively. A score strictly below low
	 * is weak, strictly above high is good, and anything else is ordinary. Any other type is rated
	 * good, and a null type throws. For example, a score of 6600 is ordinary for PSP and N64 but
	 * good for DC.
	 */
	public static int getDeviceCap(String emuType)
	{
		getDeviceScore();
		
		int[] pspScore = new int[]{6000, 7800};
		int[] dcScore = new int[]{5400, 6500};
		int[] n64Score = new int[]{5500, 6800};
		
		capability = CAP_ORDINARY;
		
		if(emuType.equalsIgnoreCase("PSP"))
		{
			if(score < pspScore[0])
			{
				capability = CAP_SUCK;
			}
			else if(score > pspScore[1])
			{
				capability = CAP_GOOD;
			}
			else
			{
				capability = CAP_ORDINARY;
			}
		}
		else if(emuType.equalsIgnoreCase("N64"))
		{
			if(score < n64Score[0])
			{
				capability = CAP_SUCK;
			}
			else if(score > n64Score[1])
			{
				capability = CAP_GOOD;
			}
			else
			{
				capability = CAP_ORDINARY;
			}
		}
		else if(emuType.equalsIgnoreCase("DC"))
		{
			if(score < dcScore[0])
			{
				capability = CAP_SUCK;
			}
			else if(score > dcScore[1])
			{
				capability = CAP_GOOD;
			}
			else
			{
				capability = CAP_ORDINARY;
			}
		}
		else
		{
			capability = CAP_GOOD;
		}
		
		return capability;
	}
	
	/**
	 * Starts at 3000, adjusts for the GPU and CPU type, and then adds core, frequency and memory
	 * terms weighted by coreScore. For example, "Mali-T760 MP8" gives +1500+1000, part 0xd03 gives
	 * +1000 with coreScore 1300, 8 cores add 2×1300 = 2600, 1500 MHz adds (1+1.875)×1300 = 3737.5,
	 * and 2000 memory adds 1000. The total is 13837.
	 */
	public static int getDeviceScore() {
		
		if(!inited)
		{
			initialise();
			inited = true;
		}
		
		float fscore = 3000;
		int coreScore = 600;
		
		//GPU Performance Score
		if(gpuRender.contains("Mali-400") || 
				gpuRender.contains("GC800") || 
				gpuRender.contains("GC1000") || 
				gpuRender.contains("PowerVR SGX 540"))
		{
			fscore -= 800;
		}
		else if(gpuRender.contains("MP2") || 
				gpuRender.contains("MP3") || 
				gpuRender.contains("MP4"))
		{
			fscore += 1000;
		}
		else if(gpuRender.contains("MP6") || 
				gpuRender.contains("MP8"))
		{
			fscore += 1500;
		}
		
		if(gpuRender.contains("PowerVR Rogue") || 
				gpuRender.contains("Mali-T7"))
		{
			fscore += 1000;
		}
		
		if(gpuRender.contains("NVIDIA Tegra"))
		{
			fscore += 1000;
		}
		
		//CPU Performance Score
		if(cpuType.equalsIgnoreCase("0xc05"))
		{
			//cortex-a5
			fscore -= 1000;
			coreScore = 500;
		}
		else if(cpuType.equalsIgnoreCase("0xc07"))
		{
			//cortex-a7
			fscore -= 500;
			coreScore = 700;
		}
		else if(cpuType.equalsIgnoreCase("0xc09"))
		{
			//cortex-a9
			fscore += 0;
			coreScore = 900;
		}
		else if(cpuType.equalsIgnoreCase("0xc0d"))
		{
			//cortex-a12
			fscore += 200;
			coreScore = 1000;
		}
		else if(cpuType.equalsIgnoreCase("0xc0f") || cpuType.equalsIgnoreCase("0xc0e"))
		{
			//cortex-a15/a17
			fscore += 500;
			coreScore = 1100;
		}
		else if(cpuType.equalsIgnoreCase("0xd03") || cpuType.equalsIgnoreCase("0xd07"))
		{
			//cortex-a53/a57
			fscore += 1000;
			coreScore = 1300;
		}		
		
		//CPU Cores Score
		if(cpuCores <= 4 && cpuCores > 1)
		{
			fscore += coreScore;
		}
		else
		{
			fscore += (((float)cpuCores / 4.0f ) * coreScore);
		}
		
		//CPU Max Frequency Score
		fscore += ((1 + ((float)cpuMaxFreq / 800.0f)) * coreScore);
		
	
		//Memory Score
		fscore += ((float)memory / 1000.0f) * 500.0f;
		
		// The cast truncates toward zero, so 13837.5 becomes 13837.
		score = (int) fscore;
		
		Log.d(TAG, "getScore: "+score);
		
		return score;
	}
	
	/**
	 * Reads only the first line, expected to be "MemTotal: N kB", and parses the text between the
	 * first ':' and the first 'k'. A missing file, an empty read or a non-integer all leave the
	 * 1,000,000 default.
	 */
	private static long getTotalMem(){  
        String str1 = "/proc/meminfo";// 系统内存信息文件  
        long initial_memory = 1000000;  
        String content = null;   
        BufferedReader br = null;  
        try {  
            br = new BufferedReader(new FileReader(str1), 256);  
            try {  
                content = br.readLine();  
            } catch (IOException e) {   
                e.printStackTrace(); 
            }  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            if (br != null) {  
                try {  
                    br.close();  

                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
        try{  
            initial_memory = Integer.parseInt(content.substring(content  
                  .indexOf(':') + 1, content.indexOf('k')).trim());  
        }catch (Exception ex){}  
  
        return initial_memory;  
    }  
	
	private static final String TAG = "DeviceCap";
	
	/**
	 * Counts entries named cpu0 to cpu9, so at most 10 cores are counted. A null listing throws
	 * inside the try, which gives 1; an empty listing gives 0.
	 */
	public static int getCpuCores() {
	    class CpuFilter implements FileFilter {
	        @Override
	        public boolean accept(File pathname) {
	            //Check if filename is "cpu", followed by a single digit number
	            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }      
	    }

	    try {
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuFilter());

	        //Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception ex)
	    {
	    }
	    return 1;
	 }
	
	/**
	 * Reads cpu0's cpuinfo_max_freq, in kHz, through a cat process and returns MHz, so "1500000"
	 * gives 1500. On any failure it returns 1000.
	 */
	public static int getMaxCpuFreq() {
	    String result = "";
	    
	    ProcessBuilder cmd;
	    Process process = null;
	    int freq = 1000;
	    try{
	    	String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
		    cmd = new ProcessBuilder(args);
		    process = cmd.start();
		    InputStream in = process.getInputStream();
		    byte[] re = new byte[24];
		    while (in.read(re) != -1) {
		        // Each chunk converts the whole 24-byte buffer. After a single short read, trim
		        // removes the newline and the zero bytes left in the unused tail.
		        result = result + new String(re);
		    }
		    in.close();
		    freq = Integer.valueOf(result.trim())/1000;
	    }catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    }
	    finally
	    {
	    	// Closes the stream and kills the process even if reading or parsing failed.
	    	if (process != null) {
	    		try {
	    			process.getInputStream().close();
	    		} catch (IOException e) {
	    		}
	    		process.destroy();
	    	}
	    }
	    return freq;
	}
	
	/**
	 * Parses "key : value" lines from /proc/cpuinfo. A line that does not split into exactly two
	 * parts, for example a value containing ':', is skipped. Index 0 becomes "INTEL" when a model
	 * name contains Intel; index 1 keeps the last cpu family or CPU part value. On errors the
	 * defaults {"ARM", "unknown"} are returned.
	 */
	private static String[] getCpuType()
	{
		String[] result = {"ARM", "unknown"};
		try {
			InputStream is = new FileInputStream("/proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(ir);
			try 
			{

				
				String s;
				String nameProcessor = "Processor";
				String nameModel = "model name";
				String nameCpuFamily = "cpu family";
				String nameCpuPart = "CPU part";
				while ((s = br.readLine()) != null) 
				{
					String[] pair = null;
					pair = s.split(":");
					if (pair.length != 2)
						continue;

					String key = pair[0].trim();
					String val = pair[1].trim();

					// Matching is case-sensitive only for "Processor"; the other keys match
					// ignoring case.
					if (key.compareTo(nameProcessor) == 0) {
						result[0] = "ARM";
					} 
					else if (key.compareToIgnoreCase(nameModel) == 0) 
					{
						
						if (val.contains("Intel")) {
							result[0] = "INTEL";
						}
					} 
					else if (key.compareToIgnoreCase(nameCpuFamily) == 0) 
					{
						result[1] = val;
					}
					else if (key.compareToIgnoreCase(nameCpuPart) == 0) 
					{
						result[1] = val;
					}
				}
				} finally {
					br.close();
					ir.close();
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
	}
	
	
	
	
}
