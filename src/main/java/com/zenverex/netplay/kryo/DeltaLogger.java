/*
 * Records a player's per-frame input buffers, logging and keeping only those that differ from the
 * previous frame's, each tagged with a running frame counter. logDiff is meant to be called once
 * per frame; rewind drops kept entries from a given counter onward, reset starts over, and
 * compareHistory walks two loggers' change lists side by side and logs where they disagree.
 */
package com.zenverex.netplay.kryo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

public class DeltaLogger {
    int seq = 0;
    ByteBuffer prev = ByteBuffer.allocate(1);

    LinkedList<ByteBuffer> history = new LinkedList<>();
    LinkedList<Integer> sequence = new LinkedList<>();

    String pattern;

    public DeltaLogger(String pat) {
        pattern = pat;
    }

    public void logDiff(ByteBuffer buf) {
        ((Buffer) buf).rewind();
        ((Buffer) prev).rewind();
        if (!buf.equals(prev)) {
            Debug.log(pattern.replace("%prev", Util.hex(prev)).replace("%now", Util.hex(buf)).replace("%seq", seq+""));
            // The caller's buffer object itself is stored, not a copy.
            history.add(buf);
            sequence.add(seq);
        }
        prev = buf;
        seq++;
    }

    public void reset() {
        seq = 0;
        prev = ByteBuffer.allocate(1);
        history.clear();
        sequence.clear();
    }

    public void rewind(int seq) {
        // Entries are appended with increasing seq, so popping from the tail removes exactly those
        // at or after seq; for example sequence [2, 5, 9] with rewind(5) leaves [2].
        while (!sequence.isEmpty() && sequence.getLast() >= seq) {
            sequence.removeLast();
            history.removeLast();
        }
    }

    public void compareHistory(DeltaLogger other) {
        Iterator<ByteBuffer> i1 = history.iterator(), i2 = other.history.iterator();
        Iterator<Integer> ii1 = sequence.iterator(), ii2 = other.sequence.iterator();
        int diff = 0;
        // Only as many entries as the shorter history holds are compared; extra entries in the
        // longer one are neither counted nor logged.
        while (i1.hasNext() && i2.hasNext()) {
            ByteBuffer b1 = i1.next(), b2 = i2.next();
            int seq1 = ii1.next(), seq2 = ii2.next();
            ((Buffer) b1).rewind(); ((Buffer) b2).rewind();
            if (seq1 != seq2 || b1.compareTo(b2) != 0) {
                diff++;
                Debug.log("diff : " + Util.hex(b1) + "@" + seq1 + " vs " + Util.hex(b2) +"@" + seq2);
            }
        }
        Debug.log("current diff edge" + diff);
    }
}
