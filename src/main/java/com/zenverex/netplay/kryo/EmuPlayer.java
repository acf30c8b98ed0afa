/*
 * Tracks one player's incoming frames in a netplay session and feeds them to the emulator. Network
 * frames are queued by addInput; peekInputFrame runs control actions (join, ack, save, load,
 * leave) as they reach the head and discards them, and commitNextInput hands the next plain input
 * frame to the emulator once per emulated frame. delay holds back queued input by substituting
 * empty frames after a first join, while skip blanks that many queued inputs after a repeat join.
 * join, leave and several actions also act on FrameHook's shared static config and ReckonManager.
 */
package com.zenverex.netplay.kryo;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class EmuPlayer {
    final byte player_id;
    public int delay;
    /**
     * Count of upcoming dequeued inputs whose action is forced to 0; pollInput counts it down.
     */
    public int skip;

    public EmuPlayer(byte player_id, NetplayerClient c) {
        this.player_id = player_id;
        inputs = new LinkedBlockingQueue<>();
        emu = c.emu;
        sender = c.sender;
        logger = new DeltaLogger("player " + player_id + " edge %prev to %now at %seq");
        sequence = new StateSequence();
        netplay = c;
    }

    /**
     * Unbounded queue, so put in addInput does not wait for space.
     */
    final LinkedBlockingQueue<Network.FrameInput> inputs;
    final IEmuNetplayHandler emu;
    final ThreadedClient sender;
    final DeltaLogger logger;
    final StateSequence sequence;
    final NetplayerClient netplay;

    boolean joined = false;
    boolean send_save = false;
    /**
     * While either ack flag is set, peekInputFrame discards every frame after handling it; action
     * 6 clears the join flag, and action 7 clears the save flag only when the local id is
     * negative.
     */
    boolean require_ack_join = false;
    boolean require_ack_save = false;

    public void setRequireAckJoin() {
        require_ack_join = true;
    }

    public void setRequireAckSave() {
        require_ack_save = true;
    }

    /**
     * A first join starts delay at the configured value so the next frames are empty; a repeat
     * join sets skip instead, blanking that many queued inputs.
     */
    public void join() {
        if (!joined) {
            delay = FrameHook.config.delay;
            if (FrameHook.reckon != null)
                FrameHook.reckon.getVB().enable(player_id);
        }
        else
            skip = FrameHook.config.delay;
        joined = true;
    }

    public void leave() {
        joined = false;
        if (FrameHook.reckon != null) {
            FrameHook.reckon.getVB().disable(player_id);
            FrameHook.reckon.dispose();
        }
    }

    public boolean isInGame() {
        return joined;
    }

    public void addInput(Network.FrameInput input) {
        try {
            inputs.put(input);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks until a frame is queued; returns null if the wait is interrupted.
     */
    public Network.FrameInput takeInput() {
        Network.FrameInput input = null;
        try {
            input = inputs.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * While delay is positive nothing is dequeued, only counted down; afterwards each call removes
     * one frame and lowers skip for each one removed. With delay 2, the first two calls remove
     * nothing and the third removes the head.
     */
    public void pollInput() {
        if (delay > 0) delay--;
        else if (inputs.poll() != null && skip > 0) skip--;
    }

    /**
     * handleInstantAction runs on each head frame, so peeking has side effects; frames it
     * consumes, or any frame while an ack is awaited, are dropped until another frame or an empty
     * queue is reached. With delay positive an empty action-0 frame is returned and the real head
     * stays queued.
     */
    public Network.FrameInput peekInputFrame() {
        Network.FrameInput input;
    	while (true) {
    		input = inputs.peek();
    		if (input == null)
    			break;
    		if (handleInstantAction(input) || require_ack_join || require_ack_save)
    			inputs.poll();
    		else {
                if (skip > 0) input.action = 0;
    			break;
    		}
    	}
        if (delay > 0)
            return new Network.FrameInput((byte)0, player_id);
        else
            return input;
    }

    /**
     * Returns true when the frame was a control action that must not reach the emulator: actions
     * 2, 3, 5, 6, 7 and 8 always return true, action 1 only when reckoning is configured and a
     * ReckonManager exists, which then receives the frame data.
     */
    public boolean handleInstantAction(Network.FrameInput frame) {
        if (frame.action != 0 && frame.action != 1)
            Debug.log("handle action", Network.getFIStr(frame.action), player_id+"");
        boolean ret = false;
        if (frame.action == 5) {
            // data[0] names the joining player; a missing or unknown id is still consumed without
            // effect.
            EmuPlayer target = (frame.data != null && frame.data.length > 0)
                    ? netplay.players.get(frame.data[0]) : null;
            if (target != null) {
                target.join();
                // A join by some other player is acknowledged with action 6 under the local id.
                if (frame.data[0] != netplay.player_id)
                    sender.sendTCP(new Network.FrameInput((byte) 6, netplay.player_id));
            }
            ret = true;
        } else
        if (frame.action == 6) {
            join();
            require_ack_join = false;
            ret = true;
        } else
        if (frame.action == 7) {
            if (netplay.player_id < 0) {
                join();
                require_ack_save = false;
            }
            ret = true;
        } else
        if (frame.action == 8) {
            leave();
            ret = true;
        } else
        if (frame.action == 2) {
        	// The state is written on every action 2 but sent only after markSendLater; action 7
        	// is sent either way.
        	ByteBuffer bb = emu.writeSaveState();
        	if (send_save) {
	        	send_save = false;
	    		Debug.log("send size: " + bb.capacity());
	    		sequence.set(player_id, bb);
	    		sequence.sendAll(sender);
        	}
            sender.sendTCP( new Network.FrameInput((byte)7, player_id) );
            ret = true;
        } else
        if (frame.action == 3) {
        	emu.loadSaveState();
            ret = true;
            if (FrameHook.reckon != null)
                FrameHook.reckon.dispose();

            // After loading a state, every player's change history restarts from frame 0.
            for (EmuPlayer p : netplay.players.values())
                p.logger.reset();
        } else {
            if (FrameHook.config.reckon_len > 0 && frame.action == 1 && FrameHook.reckon != null) {
                ret = true;
                FrameHook.reckon.onRemoteInput(player_id, ByteBuffer.wrap(frame.data));
            }
        }
        return ret;
    }

    /**
     * Returns true only when input data was passed to the emulator; empty frames are logged as a
     * one-byte zero buffer so switches to and from no input show up. Players not in game are
     * skipped entirely.
     */
    public boolean commitNextInput() {
        boolean ret = false;
        if (isInGame()) {
            Network.FrameInput input = peekInputFrame();
            if (input != null) {
                // Removes the frame just peeked, or counts delay down when the peek returned a
                // substitute.
                pollInput();
                if (input.action == 0) {
                    logger.logDiff(ByteBuffer.allocate(1));
                } else {
                    ByteBuffer buf = ByteBuffer.wrap(input.data);
                    logger.logDiff(buf);
                    emu.readInputAs(buf, input.player_id);
                    ret = true;
                }
            }
        }
        return ret;
    }

    public void markSendLater() {
        send_save = true;
    }

    public void reset() {
        require_ack_join = false;
        require_ack_save = false;
        leave();
        // The queued action 8 runs leave again when it reaches the head of the queue.
        addInput(new Network.FrameInput((byte)8, player_id));
    }

    public void sendTCP(Object obj) {
        sender.sendTCP(obj);
    }
}
