/*
 * Hand-written Kryo serializers for the three message classes, each writing fixed single-byte
 * header fields followed by an optional length-prefixed payload. Each read consumes fields in
 * exactly the order its write emits them. Null data is written as length 0 and read back as null,
 * so an empty array also arrives as null.
 */
package com.zenverex.netplay.kryo;

import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class NetworkSerializer {
	  static public class FrameInput extends Serializer<Network.FrameInput> {
		  public Network.FrameInput read (com.esotericsoftware.kryo.Kryo kryo,
				com.esotericsoftware.kryo.io.Input input, Class<Network.FrameInput> arg2) {
			byte player_id = input.readByte();
			byte action = input.readByte();
			Network.FrameInput fi = new Network.FrameInput(action, player_id);
			// The length is a signed byte, so only values from 1 to 127 produce a payload.
			byte data_size = input.readByte();
			if (data_size > 0) {
				byte[] data = new byte[data_size];
				input.read(data);
				fi.data = data;
			}
			return fi;
		}

		@Override
		public void write (com.esotericsoftware.kryo.Kryo kryo, com.esotericsoftware.kryo.io.Output output, Network.FrameInput fi) {
			output.writeByte(fi.player_id);
			output.writeByte(fi.action);
			if (fi.data != null) {
				output.writeByte(fi.data.length);
				output.write(fi.data);
			} else {
				output.writeByte(0);
			}
		}
	  }
	  /**
	   * Writes three header bytes and then a two-byte length, which covers chunks up to 32767
	   * bytes. StateSequence chunks are at most 1400 bytes.
	   */
	  static public class FrameState extends Serializer<Network.FrameState> {

		@Override
		public Network.FrameState read(com.esotericsoftware.kryo.Kryo kryo, Input input,
				Class<Network.FrameState> arg2) {
			byte player_id = input.readByte();
			byte seq = input.readByte();
			byte total = input.readByte();
			Network.FrameState fs = new Network.FrameState();
			fs.total = total;
			fs.seq = seq;
			fs.player_id = player_id;
			// readShort widens the two-byte length to int. A length of 0 leaves data null.
			int data_size = input.readShort();
			if (data_size > 0) {
				byte[] data = new byte[data_size];
				input.read(data);
				fs.data = data;
			}
			return fs;
		}

		@Override
		public void write(com.esotericsoftware.kryo.Kryo kryo, Output output,
				Network.FrameState fs) {
			output.writeByte(fs.player_id);
			output.writeByte(fs.seq);
			output.writeByte(fs.total);
			if (fs.data == null) {
				output.writeShort(0);
			} else {
				output.writeShort(fs.data.length);
				output.write(fs.data);
			}
		}
	  }
	  static public class PlayerConfig extends Serializer<Network.PlayerConfig> {

			@Override
			public void write(com.esotericsoftware.kryo.Kryo kryo,
					Output output, Network.PlayerConfig pc) {
				// Output.write(int) emits one byte, which matches the readByte calls in read.
				output.write(pc.player_id);
				output.write(pc.action);
			}

			@Override
			public Network.PlayerConfig read(
					com.esotericsoftware.kryo.Kryo kryo,
					Input input, Class<Network.PlayerConfig> playerConfigClass) {
				byte player_id = input.readByte();
				byte action = input.readByte();
				Network.PlayerConfig pc = new Network.PlayerConfig();
				pc.player_id = player_id;
				pc.action = action;
				return pc;
			}
	  }
}
