/*
 * Defines NoticeEnvelope, a message with a timestamp and two optional nested messages, together
 * with its encoded-size, write, read, equality and reset logic. The size method, the writer and
 * the reader agree on field numbers 1, 2 and 3, and the extra list b takes part in size, write,
 * equals and hashCode alongside the three declared fields. Nested fields are skipped when null,
 * while the timestamp is always counted and written, even when it is 0.
 */
package app.proto2;

import app.wire.Messages;

import java.io.IOException;
import java.util.ArrayList;

import k3.a_2;
import k3.b_2;
import k3.c_2;
import k3.f_2;
import k3.g_2;
import k3.i_2;
import k3.j_2;

public interface NoticeProto {
    public static final class NoticeEnvelope extends c_2 {
        public static final NoticeEnvelope[] EMPTY_ARRAY = new NoticeEnvelope[0];

        public long timestamp;

        public Messages.Info header;

        public Messages.Manifest detail;

        public NoticeEnvelope() {
            timestamp = 0L;
            header = null;
            detail = null;
        }

        @Override
        public int b() {
            int computedSize = 0;

            // The timestamp is counted unconditionally, which matches i(), where field 1 is always
            // written.
            computedSize += b_2.v(1, timestamp);

            if (header != null) {
                computedSize += b_2.x(2, header);
            }

            if (detail != null) {
                computedSize += b_2.x(3, detail);
            }

            computedSize += j_2.a(b);

            this.a = computedSize;
            return computedSize;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof NoticeEnvelope)) {
                return false;
            }
            NoticeEnvelope other = (NoticeEnvelope) o;
            // Compares timestamp, header, detail and then b; nested messages use their own equals,
            // and two nulls count as equal.
            boolean result = timestamp == other.timestamp;
            if (!result) return false;
            if (header == null) {
                if (other.header != null) return false;
            } else if (!header.equals(other.header)) return false;
            if (detail == null) {
                if (other.detail != null) return false;
            } else if (!detail.equals(other.detail)) return false;
            if (b == null) {
                return other.b == null;
            } else {
                return b.equals(other.b);
            }
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 17;
            // Folding the high 32 bits into the low ones, as Long.hashCode does, means timestamps
            // that differ only above bit 31 still hash differently.
            result = prime * result + ((int) (timestamp ^ (timestamp >>> 32)));
            result = prime * result + (header == null ? 0 : header.hashCode());
            result = prime * result + (detail == null ? 0 : detail.hashCode());
            result = prime * result + (b == null ? 0 : b.hashCode());
            return result;
        }

        @Override
        public void i(b_2 output) throws IOException {
            output.p0(1, timestamp);
            if (header != null) {
                output.r0(2, header);
            }

            if (detail != null) {
                output.r0(3, detail);
            }

            j_2.l(b, output);
        }

        /**
         * Restores the state of a fresh instance and also clears b and sets a to -1, which the
         * constructor does not touch, so a reused instance carries nothing over from an earlier
         * parse.
         */
        public final NoticeEnvelope reset() {
            timestamp = 0L;
            header = null;
            detail = null;
            b = null;
            a = -1;
            return this;
        }

        @Override
        public NoticeEnvelope c(a_2 input) throws IOException {
            while (true) {
                int tag = input.H();
                // Each case is a tag of the form field << 3 | wire type: 8 is field 1 as a varint,
                // and 18 and 26 are fields 2 and 3 as length-delimited messages, matching the
                // field numbers used in b() and i().
                switch (tag) {
                    // A tag of 0 ends the loop and returns the envelope as filled so far.
                    case 0:
                        return this;
                    case 8:
                        timestamp = input.u();
                        break;
                    case 18:
                        // A repeated field 2 or 3 replaces the earlier nested message with a
                        // freshly read one instead of merging into it.
                        header = new Messages.Info();
                        input.v(header);
                        break;
                    case 26:
                        detail = new Messages.Manifest();
                        input.v(detail);
                        break;
                    default: {
                        // The list is created lazily, so b stays null when every tag read is one
                        // of the three known ones.
                        if (b == null) {
                            b = new ArrayList<i_2>();
                        }
                        // When j_2.j returns false, the loop stops and the envelope is returned as
                        // filled so far.
                        if (!j_2.j(b, input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static NoticeEnvelope parseFrom(byte[] data) throws f_2 {
            return g_2.d(new NoticeEnvelope(), data);
        }

        public static NoticeEnvelope parseFrom(a_2 input) throws IOException {
            return new NoticeEnvelope().c(input);
        }
    }
}
