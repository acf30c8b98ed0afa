/*
 * Kryo serializers for five Network message types, each writing a fixed sequence of fields and
 * reading the same sequence back into a new message object. Nothing in the stream tags the fields,
 * so each read must take them in exactly the order and width its write produced; changing one side
 * alone garbles every later field of that message. Variable-length payloads carry a length prefix.
 * A zero prefix stands for both a null array and an empty one, so either comes back as null.
 */
package com.zenverex.netplay.lan;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class NetworkSerializer {
    /**
     * A ping always takes 10 bytes: the action byte, the player id byte, then the 8-byte time.
     */
    public static class GamePing extends Serializer<Network.GamePing> {
        @Override
        public Network.GamePing read(Kryo kryo, Input input, Class<Network.GamePing> type) {
            byte action = input.readByte();
            byte player_id = input.readByte();
            long time = input.readLong();

            Network.GamePing ping = new Network.GamePing();
            ping.action = action;
            ping.player_id = player_id;
            ping.time = time;
            return ping;
        }

        @Override
        public void write(Kryo kryo, Output output, Network.GamePing ping) {
            output.write(ping.action);
            output.write(ping.player_id);
            output.writeLong(ping.time);
        }
    }

    /**
     * Carries nothing but its action byte.
     */
    public static class GameControl extends  Serializer<Network.GameControl> {
        @Override
        public Network.GameControl read(Kryo kryo, Input input, Class<Network.GameControl> type) {
            byte action = input.readByte();
            Network.GameControl ctl = new Network.GameControl();
            ctl.action = action;
            return ctl;
        }

        @Override
        public void write(Kryo kryo, Output output, Network.GameControl ctl) {
            output.write(ctl.action);
        }
    }

    /**
     * Fields go out as id, account id, name, sex and action, and read takes them in that same
     * order. Name and sex are then assigned to their fields by name, so their assignment order
     * here does not matter.
     */
    public static class PlayerConfig extends Serializer<Network.PlayerConfig> {
        @Override
        public Network.PlayerConfig read(Kryo kryo, Input input, Class<Network.PlayerConfig> type) {
            byte id = input.readByte();
            String accountId = input.readString();
            String name = input.readString();
            byte sex = input.readByte();
            byte action = input.readByte();

            Network.PlayerConfig pc = new Network.PlayerConfig();
            pc.player_id = id;
            pc.accountId = accountId;
            pc.sex = sex;
            pc.playerName = name;
            pc.action = action;
            return pc;
        }

        @Override
        public void write(Kryo kryo, Output output, Network.PlayerConfig pc) {
            output.write(pc.player_id);
            output.writeString(pc.accountId);
            output.writeString(pc.playerName);
            output.writeByte(pc.sex);
            output.write(pc.action);
        }
    }

    public static class FrameState extends Serializer<Network.FrameState> {
        @Override
        public Network.FrameState read(Kryo kryo, Input input, Class<Network.FrameState> type) {
            byte pid = input.readByte();
            byte seq = input.readByte();
            byte total = input.readByte();

            Network.FrameState fs = new Network.FrameState();
            fs.total = total;
            fs.seq = seq;
            fs.player_id = pid;

            // A two-byte length comes before the payload. For length 0 no payload bytes follow and
            // data stays null.
            short len = input.readShort();
            if (len > 0) {
                byte[] data = new byte[len];
                input.read(data);
                fs.data = data;
            }

            return fs;
        }

        @Override
        public void write(Kryo kryo, Output output, Network.FrameState fs) {
            output.writeByte(fs.player_id);
            output.writeByte(fs.seq);
            output.writeByte(fs.total);
            // Null data is written as length 0, the same prefix an empty array produces.
            if (fs.data == null) {
                output.writeShort(0);
            } else {
                output.writeShort(fs.data.length);
                output.write(fs.data);
            }
        }
    }

    public static class FrameInput extends Serializer<Network.FrameInput> {
        @Override
        public Network.FrameInput read(Kryo kryo, Input input, Class<Network.FrameInput> type) {
            byte pid = input.readByte();
            byte action = input.readByte();

            // The constructor takes the action first, then the player id.
            Network.FrameInput fi = new Network.FrameInput(action, pid);
            // Unlike FrameState, the payload length here is a single byte rather than two.
            byte len = input.readByte();
            if (len > 0) {
                byte[] data = new byte[len];
                input.read(data);
                fi.data = data;
            }

            return fi;
        }

        @Override
        public void write(Kryo kryo, Output output, Network.FrameInput fi) {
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
}
