/*
 * Prepares a netplay match by replaying a scripted run of inputs into the emulator, then watches
 * emulator memory for the match outcome. fetch loads the steps either from the constructor's
 * string list, while USE_BUILTIN is set, or from a JSON HTTP request through Volley. It sets the
 * status, wakes threads waiting on this object and compiles the win expression. runSetupFrames
 * then holds each step's keys for its frame count in sprint mode, and checkVictory reports each
 * change in the outcome.
 */
package com.zenverex.emu.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.fba.FbaEmu;
import com.zenverex.emu.fba.IEmuControl;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetPlaySetup
{
 
	/**
	 * getStatusCode exposes ordinals, so this order (Fresh 0, Fetching 1, Error 2, Ready 3) is
	 * part of that contract.
	 */
	enum Status
	{
		Fresh, Fetching, Error, Ready
	}

	class Automation
	{
		public int p1keys;
		public int p2keys;
		public int frameCount;
		
		/**
		 * A missing "p1", "p2" or "fc" key throws JSONException, which makes the response handler
		 * set Error.
		 */
		Automation(JSONObject json) throws JSONException
		{
			p1keys = json.getInt("p1");
			p2keys = json.getInt("p2");
			frameCount = json.getInt("fc");
		}
		public Automation(int p1, int p2, int fc)
		{
			p1keys=p1;
			p2keys=p2;
			frameCount=fc;
		}
	}
	private static String urlbase = "http://setup.example:1987/";
	private static RequestQueue queue;
	private static boolean  USE_BUILTIN = true;

	private String win;
	private LinkedList<Automation> ops = new LinkedList<NetPlaySetup.Automation>();
	private int game_finished = 0;
	private ExpEvaluator exp = new ExpEvaluator()
	{

		@Override
		public int readVar(String id)
		{
			// Drops the first two characters of the variable id and parses the rest as a
			// hexadecimal address; a non-hex remainder throws NumberFormatException.
			int address = Integer.parseInt(id.substring(2),16);
			return FbaEmu.readByte(address);
		}
	};
	private Status status = Status.Fresh;
	JSONObject json;
	String gamename;
	private Response.Listener<JSONObject> rListener = new Response.Listener<JSONObject>()
	{

		@Override
		public void onResponse(JSONObject response)
		{
			System.out.println("rListener");
			try
			{
				// The response must contain an "op" array and a "win" object; the object is only
				// checked for presence, and its value is not kept.
				JSONArray arr = response.getJSONArray("op");
				for (int i = 0; i < arr.length(); i++)
				{
					ops.add(new Automation(arr.getJSONObject(i)));
				}
				response.getJSONObject("win");
				status = Status.Ready;
			}
			catch (JSONException e)
			{
				status = Status.Error;
				e.printStackTrace();
			}
			finally
			{
				// Runs on both success and failure, so waiters are woken either way.
				printContent();
				synchronized (NetPlaySetup.this)
				{
					NetPlaySetup.this.notifyAll();
				}
			}
		}
	};
	private Response.ErrorListener eListener = new Response.ErrorListener()
	{

		@Override
		public void onErrorResponse(VolleyError error)
		{
			status = Status.Error;
			synchronized (NetPlaySetup.this)
			{
				NetPlaySetup.this.notifyAll();
			}
		}
	};
	private ArrayList<String> list;

	public NetPlaySetup(String gamename,ArrayList<String> list)
	{
		this.gamename = gamename;
		this.list=list;
	}

	public int getStatusCode()
	{
		return status.ordinal();
	}

	public static void initVolley(Context context)
	{
		if (queue == null) {
			// Created once, from the application context, so the queue holds no reference to the
			// calling activity.
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public void fetch(String win)
	{
		
		if (USE_BUILTIN)
		{
			// list holds triples of frame count, p1 keys, p2 keys in order p1, p2, fc
			for(int i=0;i<list.size();i+=3) {
				// The list size must be a multiple of three, or the last triple throws
				// IndexOutOfBoundsException; a non-numeric entry throws NumberFormatException.
				ops.add(new Automation(
						Integer.parseInt(list.get(i)),
						Integer.parseInt(list.get(i+1)),
						Integer.parseInt(list.get(i+2))));
			}
			
			this.win = win;
			status = Status.Ready;
			printContent();

			synchronized (this)
			{
				notifyAll();
			}
		}
		else
		{
			// Needs initVolley to have run first. The listeners later replace Fetching with Ready
			// or Error.
			JsonObjectRequest req = new JsonObjectRequest(
					Request.Method.GET, urlbase + gamename, json, rListener,
					eListener);
			queue.add(req);
			status = Status.Fetching;
		}
		// win must be non-null. The value "10A84A" selects the built-in memory check, though the
		// expression is still compiled.
		useKof07VictoryCheck = win.equals("10A84A");
		exp.build(win);
	}

	public void runSetupFrames(IEmuControl fbaView)
	{
		int skipped = 0;
		game_finished = 0;

		FbaEmu.toggleSprint(1);
		long time = System.currentTimeMillis();
		Log.e("fba", "starting auto loop ");
		for (Automation auto : ops)
		{
			FbaEmu.setKeyState(0, auto.p1keys);
			FbaEmu.setKeyState(1, auto.p2keys);
			// Each step holds its keys for frameCount frames; a step (0, 0, 120) runs 120 frames
			// with no input. skipped totals the frames over all steps.
			for (int i = 0; i < auto.frameCount; i++)
			{
				FbaEmu.coreLoop( 0);
				skipped++;
			}
		}
		FbaEmu.toggleSprint(0);
		time = System.currentTimeMillis() - time;
		Log.e("fba", "starting at frame " + skipped);
		Log.e("fba", "time for frame skipping : " + time);
	}

	public void printContent()
	{
		AppConfig.log("json fetched for netplay setup: ================== start");
		AppConfig.log(win);
		for (Automation auto : ops)
		{
			AppConfig.log(auto.frameCount + "," + auto.p1keys + "," + auto.p2keys);
		}
		AppConfig.log("json fetched for netplay setup: ================== end");
	}

	private boolean useKof07VictoryCheck = false;

	/**
	 * Returns the outcome only when it differs from the last one seen, otherwise -1. Starting from
	 * 0, evaluations 0, 0, 1, 1 return -1, -1, 1, -1.
	 */
	public int checkVictory()
	{
		int current = 0;
		if (useKof07VictoryCheck)
			current = checkVictoryKof97();
		else
			current = exp.evaluate();
		if (current != game_finished)
		{
			game_finished = current;
		}
		else
			current = -1;
		return current;
	}
	private int checkVictoryKof97()
	{
		// Gives 0 unless the byte at 0x10A841 is 0xC6 or 0xCA; then 1 if the byte at 0x10A84A is
		// below 3, else 2.
		int gameOver = FbaEmu.readByte(0x10A841);
		int current = 0;
		if (gameOver == 0xC6 || gameOver == 0xCA)
		{
			if (FbaEmu.readByte(0x10A84A) < 3)
			{
				current = 1;
			}
			else
			{
				current = 2;
			}
		}
		return current;
	}
}
