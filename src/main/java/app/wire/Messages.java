/*
 * Defines a tree of message classes, each a mutable set of public fields with fixed defaults that
 * four routines must keep in step. c() reads tagged values from an input and assigns or appends
 * them until it sees a zero tag or the default branch signals a stop. i() passes every field that
 * is not at its default, with its field number, to an output, and b() totals the byte size under
 * the same conditions, storing the total in a. equals() and hashCode() cover every field plus the
 * b list that the default parse branch fills. Manifest holds Entry items and an Info header, Entry
 * holds a Node and a Group, Group holds Nodes and Ranges, and Info gathers Spans, Flags, Counters,
 * Nodes and a Format.
 */
package app.wire;

import app.proto.Messages.Node;
import java.util.Arrays;

@SuppressWarnings("all")
public interface Messages {

  /** Numbered constants 1 to 7. */

  interface Tags {

    int ONE = 0x01;

    int TWO = 0x02;

    int THREE = 0x03;

    int FOUR = 0x04;

    int FIVE = 0x05;

    int SIX = 0x06;

    int SEVEN = 0x07;

  }

  /** Nested message: Info. */

  @SuppressWarnings("all")

  public final class Info extends k3.c_2 {

    /**
     * ZERO is the default for revision, so revision is left out of i() and b() only while it
     * equals "0". An empty revision is therefore not a default and is written under field 12,
     * unlike summary, version and owner, whose default is the empty string.
     */
    public static final String ZERO = "0";

    /**
     * A shared zero-length array. Because it has no slots, any number of holders can use it as a
     * default, and c() always allocates a new array before it stores any element.
     */
    public static final Info[] EMPTY = new Info[0];

    /**
     * Builds a fresh Info and runs c() on it, so every field the input does not supply keeps its
     * constructor default, and repeated fields hold only what the input supplies.
     */
    public static Info parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Info().c(input);

    }

    /**
     * Hands a fresh Info and the bytes to k3.g_2.d and returns that result. The declared failure
     * is k3.f_2 rather than the IOException thrown by the stream overload.
     */
    public static Info parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Info(), bytes);

    }

    /**
     * Declared first but passed to the output last, under field 19. i() visits fields in ascending
     * field number, not in declaration order.
     */
    public String[] names;

    public String[] keywords;

    public Node[] values;

    public Span[] groups;

    public Flags[] rules;

    public Flags[] extras;

    public Flags[] sections;

    public Counters[] entries;

    public String summary;

    public String version;

    public String revision;

    public String owner;

    /**
     * Null means absent. c() stores a brand-new Format each time tag 114 arrives, so when the
     * field occurs twice only the second occurrence survives; nothing is merged.
     */
    public Format details;

    public float scale;

    public boolean enabled;

    public String[] labels;

    public int code;

    /**
     * Sets each field to the same value clear() uses; b and a are left to the superclass. These
     * defaults matter because i() and b() skip a field while it holds its default (empty string,
     * "0" for revision, null, 0, 0.0f or false).
     */
    public Info() {

      super();

      this.names = k3.j_2.u;

      this.keywords = k3.j_2.u;

      this.values = Node.EMPTY;

      this.groups = Span.EMPTY;

      this.rules = Flags.EMPTY;

      this.extras = Flags.EMPTY;

      this.sections = Flags.EMPTY;

      this.entries = Counters.EMPTY;

      this.summary = "";

      this.version = "";

      this.revision = ZERO;

      this.owner = "";

      this.details = null;

      this.scale = 0.0f;

      this.enabled = false;

      this.labels = k3.j_2.u;

      this.code = 0;

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      // Only the array as a whole is tested for null, so every element, including an empty string,
      // is passed on under field 1. An empty array contributes nothing.
      if (this.keywords != null) {

        for (String s : this.keywords) {

          output.J0(1, s);

        }

      }

      // Each Node element goes out separately under field 2; the other message arrays that follow
      // use the same pattern with field numbers 3 to 7.
      if (this.values != null) {

        for (Node s : this.values) {

          output.r0(2, s);

        }

      }

      if (this.groups != null) {

        for (Span s : this.groups) {

          output.r0(3, s);

        }

      }

      if (this.rules != null) {

        for (Flags s : this.rules) {

          output.r0(4, s);

        }

      }

      if (this.extras != null) {

        for (Flags s : this.extras) {

          output.r0(5, s);

        }

      }

      if (this.sections != null) {

        for (Flags s : this.sections) {

          output.r0(6, s);

        }

      }

      if (this.entries != null) {

        for (Counters s : this.entries) {

          output.r0(7, s);

        }

      }

      // The scalar string fields must not be null when i() or b() runs, because equals is called
      // on the field itself. equals() and hashCode() do tolerate null values.
      if (!this.summary.equals("")) {

        output.J0(9, this.summary);

      }

      if (!this.version.equals("")) {

        output.J0(10, this.version);

      }

      // Compared against ZERO rather than "", so "0" is skipped and "" is written.
      if (!this.revision.equals(ZERO)) {

        output.J0(12, this.revision);

      }

      if (!this.owner.equals("")) {

        output.J0(13, this.owner);

      }

      if (this.details != null) {

        output.r0(14, this.details);

      }

      // Only a value that compares unequal to 0.0f is written. NaN is written. -0.0f compares
      // equal to 0.0f, so it is skipped and reads back as 0.0f, which equals() treats as a
      // different value because it compares bit patterns.
      if (this.scale != 0.0f) {

        output.j0(15, this.scale);

      }

      if (this.labels != null) {

        for (String s : this.labels) {

          output.J0(16, s);

        }

      }

      // Any non-zero code is written, negative values included; 0 is the only skipped value.
      if (this.code != 0) {

        output.n0(17, this.code);

      }

      // Only true is written, since false is the default and c() leaves enabled false when tag 144
      // is absent.
      if (this.enabled) {

        output.V(18, this.enabled);

      }

      if (this.names != null) {

        for (String s : this.names) {

          output.J0(19, s);

        }

      }

      // Runs after all known fields, so whatever c() gathered into b is passed along after them. b
      // stays null when no unknown tag was ever read.
      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      // Mirrors i() condition for condition, so the total matches what i() produces; a change to
      // one routine's skip rule must be made in the other as well. The local size is unrelated to
      // any field.
      int size = 0;

      if (this.keywords != null && this.keywords.length > 0) {

        int dataSize = 0;

        for (String s : this.keywords) {

          dataSize += k3.b_2.K(s);

        }

        size += dataSize;

        // Each keyword adds one tag byte on top of its data: the tag value for field 1 is 1*8+2 =
        // 10, which fits in a single byte. For example, three keywords add their data sizes plus
        // 3.
        size += 1 * this.keywords.length;

      }

      if (this.values != null) {

        for (Node s : this.values) {

          // Message elements are measured with their field number included, so no separate tag
          // term is added, unlike the string arrays above and below.
          size += k3.b_2.x(2, s);

        }

      }

      if (this.groups != null) {

        for (Span s : this.groups) {

          size += k3.b_2.x(3, s);

        }

      }

      if (this.rules != null) {

        for (Flags s : this.rules) {

          size += k3.b_2.x(4, s);

        }

      }

      if (this.extras != null) {

        for (Flags s : this.extras) {

          size += k3.b_2.x(5, s);

        }

      }

      if (this.sections != null) {

        for (Flags s : this.sections) {

          size += k3.b_2.x(6, s);

        }

      }

      if (this.entries != null) {

        for (Counters s : this.entries) {

          size += k3.b_2.x(7, s);

        }

      }

      if (!this.summary.equals("")) {

        size += k3.b_2.J(9, this.summary);

      }

      if (!this.version.equals("")) {

        size += k3.b_2.J(10, this.version);

      }

      if (!this.revision.equals(ZERO)) {

        size += k3.b_2.J(12, this.revision);

      }

      if (!this.owner.equals("")) {

        size += k3.b_2.J(13, this.owner);

      }

      if (this.details != null) {

        size += k3.b_2.x(14, this.details);

      }

      if (this.scale != 0.0f) {

        size += k3.b_2.p(15, this.scale);

      }

      if (this.labels != null && this.labels.length > 0) {

        int dataSize = 0;

        for (String s : this.labels) {

          dataSize += k3.b_2.K(s);

        }

        size += dataSize;

        // Each label adds two tag bytes. The tag value for field 16 is 16*8+2 = 130, which is
        // above 127 and so takes two varint bytes. For example, four labels add their data sizes
        // plus 8.
        size += 2 * this.labels.length;

      }

      if (this.code != 0) {

        size += k3.b_2.t(17, this.code);

      }

      if (this.enabled) {

        size += k3.b_2.b(18, this.enabled);

      }

      if (this.names != null && this.names.length > 0) {

        int dataSize = 0;

        for (String s : this.names) {

          dataSize += k3.b_2.K(s);

        }

        size += dataSize;

        // Field 19 gives tag value 19*8+2 = 154, again above 127, hence 2 bytes per name.
        size += 2 * this.names.length;

      }

      size += k3.j_2.a(this.b);

      // Assigns the total to a and returns it in one step; clear() resets a to -1.
      return this.a = size;

    }

    @Override

    public Info c(k3.a_2 input)

        throws java.io.IOException {

      // Each case label is the field number times eight plus the wire type: 10 = 1*8+2 for
      // keywords, 125 = 15*8+5 for the float scale, 136 = 17*8+0 for code. A zero tag ends the
      // loop and returns this. Reading merges into the current object: scalars and nested messages
      // are replaced, while repeated fields are appended to.
      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        // The array grows by the count i obtained from k3.j_2.c and is filled in order. For
        // example, with 2 existing keywords and i = 3, a 5-slot array is built. The loop fills
        // slots 2 and 3, each followed by a discarded input.H() call. Slot 4 is filled after the
        // loop with no such call, so the next input.H() at the top of the loop yields the
        // following tag.
        case 10: {

          int i = k3.j_2.c(input, 10);

          int len = this.keywords == null ? 0 : this.keywords.length;

          String arr[] = new String[len + i];

          System.arraycopy(this.keywords, 0, arr, 0, len);

          this.keywords = arr;

          for (; len < this.keywords.length - 1; len++) {

            this.keywords[len] = input.G();

            input.H();

          }

          this.keywords[len] = input.G();

          break;

        }

        // Message elements use the same growth pattern, but each slot first gets a new Node that
        // input.v fills. The null check before arraycopy makes a null values array behave like an
        // empty one.
        case 18: {

          int i = k3.j_2.c(input, 18);

          int len = this.values == null ? 0 : this.values.length;

          Node arr[] = new Node[len + i];

          if (this.values != null)

            System.arraycopy(this.values, 0, arr, 0, len);

          this.values = arr;

          for (; len < this.values.length - 1; len++) {

            this.values[len] = new Node();

            input.v(this.values[len]);

            input.H();

          }

          this.values[len] = new Node();

          input.v(this.values[len]);

          break;

        }

        // groups, rules, extras, sections and entries repeat this pattern with tags 26, 34, 42, 50
        // and 58, which are fields 3 to 7 with wire type 2.
        case 26: {

          int i = k3.j_2.c(input, 26);

          int len = this.groups == null ? 0 : this.groups.length;

          Span arr[] = new Span[len + i];

          if (this.groups != null)

            System.arraycopy(this.groups, 0, arr, 0, len);

          this.groups = arr;

          for (; len < this.groups.length - 1; len++) {

            this.groups[len] = new Span();

            input.v(this.groups[len]);

            input.H();

          }

          this.groups[len] = new Span();

          input.v(this.groups[len]);

          break;

        }

        case 34: {

          int i = k3.j_2.c(input, 34);

          int len = this.rules == null ? 0 : this.rules.length;

          Flags arr[] = new Flags[len + i];

          if (this.rules != null)

            System.arraycopy(this.rules, 0, arr, 0, len);

          this.rules = arr;

          for (; len < this.rules.length - 1; len++) {

            this.rules[len] = new Flags();

            input.v(this.rules[len]);

            input.H();

          }

          this.rules[len] = new Flags();

          input.v(this.rules[len]);

          break;

        }

        case 42: {

          int i = k3.j_2.c(input, 42);

          int len = this.extras == null ? 0 : this.extras.length;

          Flags arr[] = new Flags[len + i];

          if (this.extras != null)

            System.arraycopy(this.extras, 0, arr, 0, len);

          this.extras = arr;

          for (; len < this.extras.length - 1; len++) {

            this.extras[len] = new Flags();

            input.v(this.extras[len]);

            input.H();

          }

          this.extras[len] = new Flags();

          input.v(this.extras[len]);

          break;

        }

        case 50: {

          int i = k3.j_2.c(input, 50);

          int len = this.sections == null ? 0 : this.sections.length;

          Flags arr[] = new Flags[len + i];

          if (this.sections != null)

            System.arraycopy(this.sections, 0, arr, 0, len);

          this.sections = arr;

          for (; len < this.sections.length - 1; len++) {

            this.sections[len] = new Flags();

            input.v(this.sections[len]);

            input.H();

          }

          this.sections[len] = new Flags();

          input.v(this.sections[len]);

          break;

        }

        case 58: {

          int i = k3.j_2.c(input, 58);

          int len = this.entries == null ? 0 : this.entries.length;

          Counters arr[] = new Counters[len + i];

          if (this.entries != null)

            System.arraycopy(this.entries, 0, arr, 0, len);

          this.entries = arr;

          for (; len < this.entries.length - 1; len++) {

            this.entries[len] = new Counters();

            input.v(this.entries[len]);

            input.H();

          }

          this.entries[len] = new Counters();

          input.v(this.entries[len]);

          break;

        }

        // A later occurrence of the same tag overwrites the earlier string; the same holds for
        // tags 82, 98 and 106.
        case 74: {

          this.summary = input.G();

          break;

        }

        case 82: {

          this.version = input.G();

          break;

        }

        case 98: {

          this.revision = input.G();

          break;

        }

        case 106: {

          this.owner = input.G();

          break;

        }

        // Replaces rather than merges: any Format read earlier is dropped, and a new one is filled
        // from the input.
        case 114: {

          this.details = new Format();

          input.v(this.details);

          break;

        }

        // Tag 125 is field 15 with wire type 5, matching the number i() passes for scale. The
        // value comes from input.r().
        case 125: {

          this.scale = input.r();

          break;

        }

        // Tag 130 is 16*8+2, the two-byte tag that b() accounts for with 2 per label.
        case 130: {

          int i = k3.j_2.c(input, 130);

          int len = this.labels == null ? 0 : this.labels.length;

          String arr[] = new String[len + i];

          System.arraycopy(this.labels, 0, arr, 0, len);

          this.labels = arr;

          for (; len < this.labels.length - 1; len++) {

            this.labels[len] = input.G();

            input.H();

          }

          this.labels[len] = input.G();

          break;

        }

        case 136: {

          this.code = input.t();

          break;

        }

        // Tag 144 is 18*8+0. Whatever input.l() returns replaces enabled.
        case 144: {

          this.enabled = input.l();

          break;

        }

        // Tag 154 is 19*8+2 for names, the last field i() passes.
        case 154: {

          int i = k3.j_2.c(input, 154);

          int len = this.names == null ? 0 : this.names.length;

          String arr[] = new String[len + i];

          System.arraycopy(this.names, 0, arr, 0, len);

          this.names = arr;

          for (; len < this.names.length - 1; len++) {

            this.names[len] = input.G();

            input.H();

          }

          this.names[len] = input.G();

          break;

        }

        // Reached by any tag without a case, including fields 8 and 11, which this class never
        // reads. b is created on the first such tag, and an object holding a non-null b is never
        // equal to one whose b is null. A false result from k3.j_2.j ends parsing and returns the
        // fields read so far.
        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    /**
     * Restores the constructor values, drops b and sets a to -1, then returns this so calls can be
     * chained. The shared empty arrays are reused rather than allocated.
     */
    public final Info clear() {

      this.names = k3.j_2.u;

      this.keywords = k3.j_2.u;

      this.values = Node.EMPTY;

      this.groups = Span.EMPTY;

      this.rules = Flags.EMPTY;

      this.extras = Flags.EMPTY;

      this.sections = Flags.EMPTY;

      this.entries = Counters.EMPTY;

      this.summary = "";

      this.version = "";

      this.revision = ZERO;

      this.owner = "";

      this.details = null;

      this.scale = 0.0f;

      this.enabled = false;

      this.labels = k3.j_2.u;

      this.code = 0;

      this.b = null;

      this.a = -1;

      return this;

    }

    /**
     * Arrays are compared with Arrays.equals, which calls each element's equals, so nested
     * messages compare deeply. Float fields compare by bit pattern, so NaN equals NaN and 0.0f
     * differs from -0.0f. The b list takes part, so unknown data read by c() affects equality.
     */
    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Info)) return false;

      Info o = (Info) obj;

      if (!Arrays.equals(this.names, o.names)) return false;

      if (!Arrays.equals(this.keywords, o.keywords)) return false;

      if (!Arrays.equals(this.values, o.values)) return false;

      if (!Arrays.equals(this.groups, o.groups)) return false;

      if (!Arrays.equals(this.rules, o.rules)) return false;

      if (!Arrays.equals(this.extras, o.extras)) return false;

      if (!Arrays.equals(this.sections, o.sections)) return false;

      if (!Arrays.equals(this.entries, o.entries)) return false;

      if (this.summary == null ? o.summary != null : !this.summary

          .equals(o.summary)) return false;

      if (this.version == null ? o.version != null : !this.version

          .equals(o.version)) return false;

      if (this.revision == null ? o.revision != null : !this.revision

          .equals(o.revision)) return false;

      if (this.owner == null ? o.owner != null : !this.owner

          .equals(o.owner)) return false;

      if (this.details == null ? o.details != null : !this.details

          .equals(o.details)) return false;

      if (Float.floatToIntBits(this.scale) != Float.floatToIntBits(o.scale))

        return false;

      if (this.enabled != o.enabled) return false;

      if (!Arrays.equals(this.labels, o.labels)) return false;

      if (this.code != o.code) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    /**
     * Starts at 17 and folds in fields as 31 * result + value, in declaration order. Array
     * elements are folded one by one, and a null array only multiplies by 31. Booleans add 1 for
     * true and 2 for false. The fields and comparisons match equals(), so equal objects give equal
     * hashes; adding a field to one method requires adding it to the other.
     */
    @Override

    public int hashCode() {

      int result = 17;

      if (this.names != null) {

        for (String s : this.names)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      if (this.keywords != null) {

        for (String s : this.keywords)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      if (this.values != null) {

        for (Node s : this.values)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      if (this.groups != null) {

        for (Span s : this.groups)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      if (this.rules != null) {

        for (Flags s : this.rules)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      if (this.extras != null) {

        for (Flags s : this.extras)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      if (this.sections != null) {

        for (Flags s : this.sections)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      if (this.entries != null) {

        for (Counters s : this.entries)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      result = 31 * result

          + (this.summary == null ? 0 : this.summary.hashCode());

      result = 31

          * result

          + (this.version == null ? 0 : this.version

          .hashCode());

      result = 31

          * result

          + (this.revision == null ? 0 : this.revision

          .hashCode());

      result = 31

          * result

          + (this.owner == null ? 0 : this.owner.hashCode());

      result = 31

          * result

          + (this.details == null ? 0 : this.details

          .hashCode());

      result = 31 * result + Float.floatToIntBits(this.scale);

      result = 31 * result + (this.enabled ? 1 : 2);

      if (this.labels != null) {

        for (String s : this.labels)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      result = 31 * result + this.code;

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

  }

  /** Nested message: Format. */

  @SuppressWarnings("all")

  public final class Format extends k3.c_2 {

    /**
     * Format has three int fields, and type defaults to 1 rather than 0, matching Type.ONE.
     */
    public static final Format[] EMPTY = new Format[0];

    public static Format parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Format().c(input);

    }

    public static Format parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Format(), bytes);

    }

    public int type;

    public int start;

    public int end;

    public Format() {

      super();

      this.type = 1;

      this.start = 0;

      this.end = 0;

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      // type is skipped only when it equals 1, so an explicit 0 is written, while start and end
      // are skipped at 0.
      if (this.type != 1) {

        output.n0(1, this.type);

      }

      if (this.start != 0) {

        output.n0(2, this.start);

      }

      if (this.end != 0) {

        output.n0(3, this.end);

      }

      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      // Applies the same three skip rules as i(). Each field is measured with its number included.
      int size = 0;

      if (this.type != 1) {

        size += k3.b_2.t(1, this.type);

      }

      if (this.start != 0) {

        size += k3.b_2.t(2, this.start);

      }

      if (this.end != 0) {

        size += k3.b_2.t(3, this.end);

      }

      size += k3.j_2.a(this.b);

      return this.a = size;

    }

    @Override

    public Format c(k3.a_2 input)

        throws java.io.IOException {

      // Tags 8, 16 and 24 are fields 1, 2 and 3 with wire type 0. Any other tag goes to the
      // default branch.
      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        case 8: {

          // Values outside Type fall back to Type.ONE.

          int value = input.t();

          // Zero also falls outside the accepted range. For example, reading 5 stores 1, and i()
          // then skips type, so the 5 is not passed on by a later write.
          if (value != 1 && value != 2 && value != 3) {

            this.type = 1;

          } else {

            this.type = value;

          }

          break;

        }

        case 16: {

          this.start = input.t();

          break;

        }

        case 24: {

          this.end = input.t();

          break;

        }

        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    /**
     * Returns type to 1, start and end to 0, drops b and sets a to -1.
     */
    public final Format clear() {

      this.type = 1;

      this.start = 0;

      this.end = 0;

      this.b = null;

      this.a = -1;

      return this;

    }

    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Format)) return false;

      Format o = (Format) obj;

      if (this.type != o.type) return false;

      if (this.start != o.start) return false;

      if (this.end != o.end) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    @Override

    public int hashCode() {

      // Folds type, start, end and b in the same order that equals() checks them.
      int result = 17;

      result = 31 * result + this.type;

      result = 31 * result + this.start;

      result = 31 * result + this.end;

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

    /** Allowed values of type. */

    public interface Type {

      int ONE = 0x01;

      int TWO = 0x02;

      int THREE = 0x03;

    }

  }

  /** Nested message: Stats. */

  @SuppressWarnings("all")

  public final class Stats extends k3.c_2 {

    /**
     * A shared zero-length default array, like the EMPTY of the other message classes.
     */
    public static final Stats[] EMPTY = new Stats[0];

    /** Typed descriptor registered under field number 101. */

    @SuppressWarnings("all")

    public static final k3.d_2<Stats> PARSER = k3.d_2

        .a(

            101,

            new k3.d_2.a_2<Stats>() {

            });

    /**
     * Same pattern as the other parseFrom overloads: a fresh Stats filled by c().
     */
    public static Stats parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Stats().c(input);

    }

    public static Stats parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Stats(), bytes);

    }

    /**
     * first, second, third and tail are repeated ints under fields 1, 2, 3 and 5; total, count and
     * size are single ints under fields 4, 6 and 7.
     */
    public int[] first;

    public int[] second;

    public int[] third;

    public int total;

    public int[] tail;

    public int count;

    public int size;

    public Stats() {

      super();

      this.first = k3.j_2.p;

      this.second = k3.j_2.p;

      this.third = k3.j_2.p;

      this.total = 0;

      this.tail = k3.j_2.p;

      this.count = 0;

      this.size = 0;

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      // One call per element, each carrying field number 1. b() therefore counts one tag byte per
      // element.
      if (this.first != null) {

        for (int s : this.first) {

          output.n0(1, s);

        }

      }

      if (this.second != null) {

        for (int s : this.second) {

          output.n0(2, s);

        }

      }

      if (this.third != null) {

        for (int s : this.third) {

          output.n0(3, s);

        }

      }

      // Written whenever it is non-zero, including negative values.
      if (this.total != 0) {

        output.n0(4, this.total);

      }

      if (this.tail != null) {

        for (int s : this.tail) {

          output.n0(5, s);

        }

      }

      if (this.count != 0) {

        output.n0(6, this.count);

      }

      if (this.size != 0) {

        output.n0(7, this.size);

      }

      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      // This local size shadows the field of the same name. The field is reached only through
      // this.size, and dropping that prefix would read the running total instead.
      int size = 0;

      if (this.first != null && this.first.length > 0) {

        int dataSize = 0;

        for (int s : this.first) {

          // Each element adds its own data size, plus one tag byte, because fields 1 to 7 have tag
          // values 8 to 56, all below 128.
          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.first.length;

      }

      if (this.second != null && this.second.length > 0) {

        int dataSize = 0;

        for (int s : this.second) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.second.length;

      }

      if (this.third != null && this.third.length > 0) {

        int dataSize = 0;

        for (int s : this.third) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.third.length;

      }

      if (this.total != 0) {

        size += k3.b_2.t(4, this.total);

      }

      if (this.tail != null && this.tail.length > 0) {

        int dataSize = 0;

        for (int s : this.tail) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.tail.length;

      }

      if (this.count != 0) {

        size += k3.b_2.t(6, this.count);

      }

      if (this.size != 0) {

        size += k3.b_2.t(7, this.size);

      }

      size += k3.j_2.a(this.b);

      return this.a = size;

    }

    @Override

    public Stats c(k3.a_2 input)

        throws java.io.IOException {

      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        // Grows first exactly as Info does for its repeated fields: the array is extended by i and
        // filled in order, with the tag-fetch call between elements but not after the last one.
        case 8: {

          int i = k3.j_2.c(input, 8);

          int len = this.first == null ? 0 : this.first.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.first, 0, arr, 0, len);

          this.first = arr;

          for (; len < this.first.length - 1; len++) {

            this.first[len] = input.t();

            input.H();

          }

          this.first[len] = input.t();

          break;

        }

        case 16: {

          int i = k3.j_2.c(input, 16);

          int len = this.second == null ? 0

              : this.second.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.second, 0, arr, 0, len);

          this.second = arr;

          for (; len < this.second.length - 1; len++) {

            this.second[len] = input.t();

            input.H();

          }

          this.second[len] = input.t();

          break;

        }

        case 24: {

          int i = k3.j_2.c(input, 24);

          int len = this.third == null ? 0 : this.third.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.third, 0, arr, 0, len);

          this.third = arr;

          for (; len < this.third.length - 1; len++) {

            this.third[len] = input.t();

            input.H();

          }

          this.third[len] = input.t();

          break;

        }

        // Single ints (tags 32, 48, 56) are overwritten by each later occurrence, while repeated
        // ints are appended.
        case 32: {

          this.total = input.t();

          break;

        }

        case 40: {

          int i = k3.j_2.c(input, 40);

          int len = this.tail == null ? 0 : this.tail.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.tail, 0, arr, 0, len);

          this.tail = arr;

          for (; len < this.tail.length - 1; len++) {

            this.tail[len] = input.t();

            input.H();

          }

          this.tail[len] = input.t();

          break;

        }

        case 48: {

          this.count = input.t();

          break;

        }

        case 56: {

          this.size = input.t();

          break;

        }

        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    /**
     * Resets the int arrays to the shared empty array k3.j_2.p, along with the scalars, b and a.
     */
    public final Stats clear() {

      this.first = k3.j_2.p;

      this.second = k3.j_2.p;

      this.third = k3.j_2.p;

      this.total = 0;

      this.tail = k3.j_2.p;

      this.count = 0;

      this.size = 0;

      this.b = null;

      this.a = -1;

      return this;

    }

    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Stats)) return false;

      Stats o = (Stats) obj;

      if (!Arrays.equals(this.first, o.first)) return false;

      if (!Arrays.equals(this.second, o.second)) return false;

      if (!Arrays.equals(this.third, o.third)) return false;

      if (this.total != o.total) return false;

      if (!Arrays.equals(this.tail, o.tail)) return false;

      if (this.count != o.count) return false;

      if (this.size != o.size) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    @Override

    public int hashCode() {

      // int elements are added directly into the running hash. A null array multiplies the hash by
      // 31 instead, so null and empty arrays hash differently, just as Arrays.equals tells them
      // apart.
      int result = 17;

      if (this.first != null) {

        for (int s : this.first)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.second != null) {

        for (int s : this.second)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.third != null) {

        for (int s : this.third)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      result = 31 * result + this.total;

      if (this.tail != null) {

        for (int s : this.tail)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      result = 31 * result + this.count;

      result = 31 * result + this.size;

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

  }

  /** Nested message: Group. */

  @SuppressWarnings("all")

  public final class Group extends k3.c_2 {

    public static final Group[] EMPTY = new Group[0];

    public static Group parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Group().c(input);

    }

    public static Group parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Group(), bytes);

    }

    /**
     * primary and secondary hold the same element type and are told apart only by field number, 1
     * versus 2 (tags 10 and 18).
     */
    public Node[] primary;

    public Node[] secondary;

    public Range[] ranges;

    public Group() {

      super();

      this.primary = Node.EMPTY;

      this.secondary = Node.EMPTY;

      this.ranges = Range.EMPTY;

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      if (this.primary != null) {

        for (Node s : this.primary) {

          output.r0(1, s);

        }

      }

      if (this.secondary != null) {

        for (Node s : this.secondary) {

          output.r0(2, s);

        }

      }

      if (this.ranges != null) {

        for (Range s : this.ranges) {

          output.r0(3, s);

        }

      }

      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      // Each element is measured with its field number, in the same order i() uses: primary,
      // secondary, ranges.
      int size = 0;

      if (this.primary != null) {

        for (Node s : this.primary) {

          size += k3.b_2.x(1, s);

        }

      }

      if (this.secondary != null) {

        for (Node s : this.secondary) {

          size += k3.b_2.x(2, s);

        }

      }

      if (this.ranges != null) {

        for (Range s : this.ranges) {

          size += k3.b_2.x(3, s);

        }

      }

      size += k3.j_2.a(this.b);

      return this.a = size;

    }

    @Override

    public Group c(k3.a_2 input)

        throws java.io.IOException {

      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        // Appends Nodes with the same growth pattern as the other message arrays; each slot gets a
        // new Node before input.v fills it.
        case 10: {

          int i = k3.j_2.c(input, 10);

          int len = this.primary == null ? 0 : this.primary.length;

          Node arr[] = new Node[len + i];

          if (this.primary != null)

            System.arraycopy(this.primary, 0, arr, 0, len);

          this.primary = arr;

          for (; len < this.primary.length - 1; len++) {

            this.primary[len] = new Node();

            input.v(this.primary[len]);

            input.H();

          }

          this.primary[len] = new Node();

          input.v(this.primary[len]);

          break;

        }

        case 18: {

          int i = k3.j_2.c(input, 18);

          int len = this.secondary == null ? 0

              : this.secondary.length;

          Node arr[] = new Node[len + i];

          if (this.secondary != null)

            System.arraycopy(this.secondary, 0, arr, 0, len);

          this.secondary = arr;

          for (; len < this.secondary.length - 1; len++) {

            this.secondary[len] = new Node();

            input.v(this.secondary[len]);

            input.H();

          }

          this.secondary[len] = new Node();

          input.v(this.secondary[len]);

          break;

        }

        // Tag 26 adds Range elements; each Range starts from its own defaults before input.v fills
        // it.
        case 26: {

          int i = k3.j_2.c(input, 26);

          int len = this.ranges == null ? 0 : this.ranges.length;

          Range arr[] = new Range[len + i];

          if (this.ranges != null)

            System.arraycopy(this.ranges, 0, arr, 0, len);

          this.ranges = arr;

          for (; len < this.ranges.length - 1; len++) {

            this.ranges[len] = new Range();

            input.v(this.ranges[len]);

            input.H();

          }

          this.ranges[len] = new Range();

          input.v(this.ranges[len]);

          break;

        }

        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    public final Group clear() {

      this.primary = Node.EMPTY;

      this.secondary = Node.EMPTY;

      this.ranges = Range.EMPTY;

      this.b = null;

      this.a = -1;

      return this;

    }

    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Group)) return false;

      Group o = (Group) obj;

      if (!Arrays.equals(this.primary, o.primary)) return false;

      if (!Arrays.equals(this.secondary, o.secondary)) return false;

      if (!Arrays.equals(this.ranges, o.ranges)) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    @Override

    public int hashCode() {

      // Folds the three arrays element by element, then b, matching what equals() compares.
      int result = 17;

      if (this.primary != null) {

        for (Node s : this.primary)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      if (this.secondary != null) {

        for (Node s : this.secondary)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      if (this.ranges != null) {

        for (Range s : this.ranges)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

  }

  /** Constants: Phase. */

  interface Phase {

    /**
     * Only 1 and 2 are defined for Phase.
     */
    int START = 0x01;

    int END = 0x02;

  }

  /** Nested message: Manifest. */

  @SuppressWarnings("all")

  public final class Manifest extends k3.c_2 {

    public static final Manifest[] EMPTY = new Manifest[0];

    public static Manifest parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Manifest().c(input);

    }

    public static Manifest parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Manifest(), bytes);

    }

    /**
     * items is a repeated field under field 1, header is a single nested Info under field 2, and
     * title is a string under field 3.
     */
    public Entry[] items;

    public Info header;

    public String title;

    public Manifest() {

      super();

      this.items = Entry.EMPTY;

      this.header = null;

      this.title = "";

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      if (this.items != null) {

        for (Entry s : this.items) {

          output.r0(1, s);

        }

      }

      if (this.header != null) {

        output.r0(2, this.header);

      }

      // The empty title is the default and is skipped, so title must not be null here.
      if (!this.title.equals("")) {

        output.J0(3, this.title);

      }

      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      int size = 0;

      if (this.items != null) {

        for (Entry s : this.items) {

          size += k3.b_2.x(1, s);

        }

      }

      if (this.header != null) {

        size += k3.b_2.x(2, this.header);

      }

      if (!this.title.equals("")) {

        size += k3.b_2.J(3, this.title);

      }

      size += k3.j_2.a(this.b);

      return this.a = size;

    }

    @Override

    public Manifest c(k3.a_2 input)

        throws java.io.IOException {

      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        // Entry items accumulate across occurrences of tag 10, using the same growth pattern as
        // Info's arrays.
        case 10: {

          int i = k3.j_2.c(input, 10);

          int len = this.items == null ? 0 : this.items.length;

          Entry arr[] = new Entry[len + i];

          if (this.items != null)

            System.arraycopy(this.items, 0, arr, 0, len);

          this.items = arr;

          for (; len < this.items.length - 1; len++) {

            this.items[len] = new Entry();

            input.v(this.items[len]);

            input.H();

          }

          this.items[len] = new Entry();

          input.v(this.items[len]);

          break;

        }

        // Each tag 18 creates a new Info and fills it from the input, so an earlier header is
        // replaced rather than merged.
        case 18: {

          this.header = new Info();

          input.v(this.header);

          break;

        }

        case 26: {

          this.title = input.G();

          break;

        }

        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    public final Manifest clear() {

      this.items = Entry.EMPTY;

      this.header = null;

      this.title = "";

      this.b = null;

      this.a = -1;

      return this;

    }

    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Manifest)) return false;

      Manifest o = (Manifest) obj;

      // Compares Entry items element by element through Entry.equals, then header and title, then
      // b.
      if (!Arrays.equals(this.items, o.items)) return false;

      if (this.header == null ? o.header != null : !this.header

          .equals(o.header)) return false;

      if (this.title == null ? o.title != null : !this.title

          .equals(o.title)) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    @Override

    public int hashCode() {

      int result = 17;

      if (this.items != null) {

        for (Entry s : this.items)

          result = 31 * result + (s == null ? 0 : s.hashCode());

      } else {

        result *= 31;

      }

      result = 31

          * result

          + (this.header == null ? 0 : this.header

          .hashCode());

      result = 31

          * result

          + (this.title == null ? 0 : this.title.hashCode());

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

  }

  /** Nested message: Entry. */

  @SuppressWarnings("all")

  public final class Entry extends k3.c_2 {

    public static final Entry[] EMPTY = new Entry[0];

    public static Entry parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Entry().c(input);

    }

    public static Entry parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Entry(), bytes);

    }

    /**
     * name is field 1; value (a Node) and extra (a Group) are nested messages under fields 2 and
     * 3, and null means absent.
     */
    public String name;

    public Node value;

    public Group extra;

    public Entry() {

      super();

      this.name = "";

      this.value = null;

      this.extra = null;

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      // name is skipped while empty, value and extra while null. b() applies the same three
      // conditions.
      if (!this.name.equals("")) {

        output.J0(1, this.name);

      }

      if (this.value != null) {

        output.r0(2, this.value);

      }

      if (this.extra != null) {

        output.r0(3, this.extra);

      }

      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      int size = 0;

      if (!this.name.equals("")) {

        size += k3.b_2.J(1, this.name);

      }

      if (this.value != null) {

        size += k3.b_2.x(2, this.value);

      }

      if (this.extra != null) {

        size += k3.b_2.x(3, this.extra);

      }

      size += k3.j_2.a(this.b);

      return this.a = size;

    }

    @Override

    public Entry c(k3.a_2 input)

        throws java.io.IOException {

      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        case 10: {

          this.name = input.G();

          break;

        }

        // value and extra (tag 26) are each replaced by a fresh object on every occurrence.
        case 18: {

          this.value = new Node();

          input.v(this.value);

          break;

        }

        case 26: {

          this.extra = new Group();

          input.v(this.extra);

          break;

        }

        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    public final Entry clear() {

      this.name = "";

      this.value = null;

      this.extra = null;

      this.b = null;

      this.a = -1;

      return this;

    }

    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Entry)) return false;

      Entry o = (Entry) obj;

      if (this.name == null ? o.name != null : !this.name

          .equals(o.name)) return false;

      if (this.value == null ? o.value != null : !this.value

          .equals(o.value)) return false;

      if (this.extra == null ? o.extra != null : !this.extra

          .equals(o.extra)) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    @Override

    public int hashCode() {

      // Folds name, value, extra and b in the same order that equals() checks them.
      int result = 17;

      result = 31 * result

          + (this.name == null ? 0 : this.name.hashCode());

      result = 31 * result

          + (this.value == null ? 0 : this.value.hashCode());

      result = 31 * result

          + (this.extra == null ? 0 : this.extra.hashCode());

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

  }

  /** Nested message: Item. */

  @SuppressWarnings("all")

  public final class Item extends k3.c_2 {

    public static final Item[] EMPTY = new Item[0];

    public static Item parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Item().c(input);

    }

    public static Item parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Item(), bytes);

    }

    /**
     * mode defaults to 1, not 0, and c() accepts only 1 or 2.
     */
    public Info info;

    public String name;

    public int mode;

    public String note;

    public Item() {

      super();

      this.info = null;

      this.name = "";

      this.mode = 1;

      this.note = "";

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      if (this.info != null) {

        output.r0(1, this.info);

      }

      // name and mode are passed on with no default check, so an Item with an empty name and mode
      // 1 still produces both fields. b() counts them the same way, and name must not be null
      // here.
      output.J0(3, this.name);

      output.n0(4, this.mode);

      if (!this.note.equals("")) {

        output.J0(5, this.note);

      }

      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      int size = 0;

      if (this.info != null) {

        size += k3.b_2.x(1, this.info);

      }

      size += k3.b_2.J(3, this.name);

      size += k3.b_2.t(4, this.mode);

      if (!this.note.equals("")) {

        size += k3.b_2.J(5, this.note);

      }

      size += k3.j_2.a(this.b);

      return this.a = size;

    }

    @Override

    public Item c(k3.a_2 input)

        throws java.io.IOException {

      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        case 10: {

          this.info = new Info();

          input.v(this.info);

          break;

        }

        case 26: {

          this.name = input.G();

          break;

        }

        // Any value other than 1 or 2 becomes 1, whichever order the labels take in the switch.
        // For example, 0 and 7 store 1, while 2 stores 2.
        case 32: {

          int value = input.t();

          switch (value) {

          default:

            this.mode = 1;

            break;

          case 1:

          case 2:

            this.mode = value;

          }

          break;

        }

        case 42: {

          this.note = input.G();

          break;

        }

        // Tag 18 (field 2) has no case here and lands in this branch along with any other unknown
        // tag.
        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    /**
     * Resets mode to 1, its constructor value, not to 0.
     */
    public final Item clear() {

      this.info = null;

      this.name = "";

      this.mode = 1;

      this.note = "";

      this.b = null;

      this.a = -1;

      return this;

    }

    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Item)) return false;

      Item o = (Item) obj;

      if (this.info == null ? o.info != null : !this.info

          .equals(o.info)) return false;

      if (this.name == null ? o.name != null : !this.name

          .equals(o.name)) return false;

      if (this.mode != o.mode) return false;

      if (this.note == null ? o.note != null : !this.note

          .equals(o.note)) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    @Override

    public int hashCode() {

      int result = 17;

      result = 31 * result

          + (this.info == null ? 0 : this.info.hashCode());

      result = 31 * result

          + (this.name == null ? 0 : this.name.hashCode());

      result = 31 * result + this.mode;

      result = 31 * result

          + (this.note == null ? 0 : this.note.hashCode());

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

  }

  /** Nested message: Counters. */

  @SuppressWarnings("all")

  public final class Counters extends k3.c_2 {

    public static final Counters[] EMPTY = new Counters[0];

    public static Counters parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Counters().c(input);

    }

    public static Counters parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Counters(), bytes);

    }

    /**
     * Ten repeated int fields numbered 1 to 10, read under tags 8 to 80 in steps of eight.
     */
    public int[] ids;

    public int[] sizes;

    public int[] offsets;

    public int[] lengths;

    public int[] flags;

    public int[] widths;

    public int[] heights;

    public int[] depths;

    public int[] codes;

    public int[] marks;

    public Counters() {

      super();

      this.ids = k3.j_2.p;

      this.sizes = k3.j_2.p;

      this.offsets = k3.j_2.p;

      this.lengths = k3.j_2.p;

      this.flags = k3.j_2.p;

      this.widths = k3.j_2.p;

      this.heights = k3.j_2.p;

      this.depths = k3.j_2.p;

      this.codes = k3.j_2.p;

      this.marks = k3.j_2.p;

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      // Each array is passed one element per call with its field number. Null arrays are skipped,
      // and empty arrays contribute nothing.
      if (this.ids != null) {

        for (int s : this.ids) {

          output.n0(1, s);

        }

      }

      if (this.sizes != null) {

        for (int s : this.sizes) {

          output.n0(2, s);

        }

      }

      if (this.offsets != null) {

        for (int s : this.offsets) {

          output.n0(3, s);

        }

      }

      if (this.lengths != null) {

        for (int s : this.lengths) {

          output.n0(4, s);

        }

      }

      if (this.flags != null) {

        for (int s : this.flags) {

          output.n0(5, s);

        }

      }

      if (this.widths != null) {

        for (int s : this.widths) {

          output.n0(6, s);

        }

      }

      if (this.heights != null) {

        for (int s : this.heights) {

          output.n0(7, s);

        }

      }

      if (this.depths != null) {

        for (int s : this.depths) {

          output.n0(8, s);

        }

      }

      if (this.codes != null) {

        for (int s : this.codes) {

          output.n0(9, s);

        }

      }

      if (this.marks != null) {

        for (int s : this.marks) {

          output.n0(10, s);

        }

      }

      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      int size = 0;

      if (this.ids != null && this.ids.length > 0) {

        int dataSize = 0;

        for (int s : this.ids) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        // One tag byte per element holds for all ten fields, since the largest tag value, 10*8+0 =
        // 80, is below 128. Adding an eleventh field with a number of 16 or more would need 2
        // bytes per element, as Info's labels do.
        size += 1 * this.ids.length;

      }

      if (this.sizes != null && this.sizes.length > 0) {

        int dataSize = 0;

        for (int s : this.sizes) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.sizes.length;

      }

      if (this.offsets != null && this.offsets.length > 0) {

        int dataSize = 0;

        for (int s : this.offsets) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.offsets.length;

      }

      if (this.lengths != null && this.lengths.length > 0) {

        int dataSize = 0;

        for (int s : this.lengths) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.lengths.length;

      }

      if (this.flags != null && this.flags.length > 0) {

        int dataSize = 0;

        for (int s : this.flags) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.flags.length;

      }

      if (this.widths != null && this.widths.length > 0) {

        int dataSize = 0;

        for (int s : this.widths) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.widths.length;

      }

      if (this.heights != null && this.heights.length > 0) {

        int dataSize = 0;

        for (int s : this.heights) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.heights.length;

      }

      if (this.depths != null && this.depths.length > 0) {

        int dataSize = 0;

        for (int s : this.depths) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.depths.length;

      }

      if (this.codes != null && this.codes.length > 0) {

        int dataSize = 0;

        for (int s : this.codes) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.codes.length;

      }

      if (this.marks != null && this.marks.length > 0) {

        int dataSize = 0;

        for (int s : this.marks) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.marks.length;

      }

      size += k3.j_2.a(this.b);

      return this.a = size;

    }

    @Override

    public Counters c(k3.a_2 input)

        throws java.io.IOException {

      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        // Same growth pattern as the other repeated ints. For example, with no ids yet and i = 1,
        // the loop body is skipped and the single value lands in slot 0.
        case 8: {

          int i = k3.j_2.c(input, 8);

          int len = this.ids == null ? 0 : this.ids.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.ids, 0, arr, 0, len);

          this.ids = arr;

          for (; len < this.ids.length - 1; len++) {

            this.ids[len] = input.t();

            input.H();

          }

          this.ids[len] = input.t();

          break;

        }

        case 16: {

          int i = k3.j_2.c(input, 16);

          int len = this.sizes == null ? 0 : this.sizes.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.sizes, 0, arr, 0, len);

          this.sizes = arr;

          for (; len < this.sizes.length - 1; len++) {

            this.sizes[len] = input.t();

            input.H();

          }

          this.sizes[len] = input.t();

          break;

        }

        case 24: {

          int i = k3.j_2.c(input, 24);

          int len = this.offsets == null ? 0 : this.offsets.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.offsets, 0, arr, 0, len);

          this.offsets = arr;

          for (; len < this.offsets.length - 1; len++) {

            this.offsets[len] = input.t();

            input.H();

          }

          this.offsets[len] = input.t();

          break;

        }

        case 32: {

          int i = k3.j_2.c(input, 32);

          int len = this.lengths == null ? 0 : this.lengths.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.lengths, 0, arr, 0, len);

          this.lengths = arr;

          for (; len < this.lengths.length - 1; len++) {

            this.lengths[len] = input.t();

            input.H();

          }

          this.lengths[len] = input.t();

          break;

        }

        case 40: {

          int i = k3.j_2.c(input, 40);

          int len = this.flags == null ? 0 : this.flags.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.flags, 0, arr, 0, len);

          this.flags = arr;

          for (; len < this.flags.length - 1; len++) {

            this.flags[len] = input.t();

            input.H();

          }

          this.flags[len] = input.t();

          break;

        }

        case 48: {

          int i = k3.j_2.c(input, 48);

          int len = this.widths == null ? 0 : this.widths.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.widths, 0, arr, 0, len);

          this.widths = arr;

          for (; len < this.widths.length - 1; len++) {

            this.widths[len] = input.t();

            input.H();

          }

          this.widths[len] = input.t();

          break;

        }

        case 56: {

          int i = k3.j_2.c(input, 56);

          int len = this.heights == null ? 0 : this.heights.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.heights, 0, arr, 0, len);

          this.heights = arr;

          for (; len < this.heights.length - 1; len++) {

            this.heights[len] = input.t();

            input.H();

          }

          this.heights[len] = input.t();

          break;

        }

        case 64: {

          int i = k3.j_2.c(input, 64);

          int len = this.depths == null ? 0 : this.depths.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.depths, 0, arr, 0, len);

          this.depths = arr;

          for (; len < this.depths.length - 1; len++) {

            this.depths[len] = input.t();

            input.H();

          }

          this.depths[len] = input.t();

          break;

        }

        case 72: {

          int i = k3.j_2.c(input, 72);

          int len = this.codes == null ? 0 : this.codes.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.codes, 0, arr, 0, len);

          this.codes = arr;

          for (; len < this.codes.length - 1; len++) {

            this.codes[len] = input.t();

            input.H();

          }

          this.codes[len] = input.t();

          break;

        }

        case 80: {

          int i = k3.j_2.c(input, 80);

          int len = this.marks == null ? 0 : this.marks.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.marks, 0, arr, 0, len);

          this.marks = arr;

          for (; len < this.marks.length - 1; len++) {

            this.marks[len] = input.t();

            input.H();

          }

          this.marks[len] = input.t();

          break;

        }

        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    /**
     * Restores all ten arrays to the shared empty array, then drops b and sets a to -1.
     */
    public final Counters clear() {

      this.ids = k3.j_2.p;

      this.sizes = k3.j_2.p;

      this.offsets = k3.j_2.p;

      this.lengths = k3.j_2.p;

      this.flags = k3.j_2.p;

      this.widths = k3.j_2.p;

      this.heights = k3.j_2.p;

      this.depths = k3.j_2.p;

      this.codes = k3.j_2.p;

      this.marks = k3.j_2.p;

      this.b = null;

      this.a = -1;

      return this;

    }

    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Counters)) return false;

      Counters o = (Counters) obj;

      if (!Arrays.equals(this.ids, o.ids)) return false;

      if (!Arrays.equals(this.sizes, o.sizes)) return false;

      if (!Arrays.equals(this.offsets, o.offsets)) return false;

      if (!Arrays.equals(this.lengths, o.lengths)) return false;

      if (!Arrays.equals(this.flags, o.flags)) return false;

      if (!Arrays.equals(this.widths, o.widths)) return false;

      if (!Arrays.equals(this.heights, o.heights)) return false;

      if (!Arrays.equals(this.depths, o.depths)) return false;

      if (!Arrays.equals(this.codes, o.codes)) return false;

      if (!Arrays.equals(this.marks, o.marks)) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    @Override

    public int hashCode() {

      // Folds the ten arrays in declaration order, each element added directly, then b.
      int result = 17;

      if (this.ids != null) {

        for (int s : this.ids)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.sizes != null) {

        for (int s : this.sizes)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.offsets != null) {

        for (int s : this.offsets)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.lengths != null) {

        for (int s : this.lengths)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.flags != null) {

        for (int s : this.flags)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.widths != null) {

        for (int s : this.widths)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.heights != null) {

        for (int s : this.heights)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.depths != null) {

        for (int s : this.depths)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.codes != null) {

        for (int s : this.codes)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      if (this.marks != null) {

        for (int s : this.marks)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

  }

  /** Nested message: Flags. */

  @SuppressWarnings("all")

  public final class Flags extends k3.c_2 {

    public static final Flags[] EMPTY = new Flags[0];

    public static Flags parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Flags().c(input);

    }

    public static Flags parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Flags(), bytes);

    }

    /**
     * Field numbers follow i(): hidden 1, kind 2, values 3, count 4, required 6. Field 5 has no
     * case and goes to the default branch.
     */
    public int[] values;

    public int kind;

    public int count;

    public boolean required;

    public boolean hidden;

    public Flags() {

      super();

      this.values = k3.j_2.p;

      this.kind = 0;

      this.count = 0;

      this.required = false;

      this.hidden = false;

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      // hidden is declared last but passed first because its field number is 1.
      if (this.hidden) {

        output.V(1, this.hidden);

      }

      // kind is passed even when 0, unlike count, so every Flags produces at least this field. b()
      // counts it the same way.
      output.n0(2, this.kind);

      if (this.values != null) {

        for (int s : this.values) {

          output.n0(3, s);

        }

      }

      if (this.count != 0) {

        output.n0(4, this.count);

      }

      if (this.required) {

        output.V(6, this.required);

      }

      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      int size = 0;

      if (this.hidden) {

        size += k3.b_2.b(1, this.hidden);

      }

      size += k3.b_2.t(2, this.kind);

      // Each value adds its data size plus one tag byte for field 3.
      if (this.values != null && this.values.length > 0) {

        int dataSize = 0;

        for (int s : this.values) {

          dataSize += k3.b_2.u(s);

        }

        size += dataSize;

        size += 1 * this.values.length;

      }

      if (this.count != 0) {

        size += k3.b_2.t(4, this.count);

      }

      if (this.required) {

        size += k3.b_2.b(6, this.required);

      }

      size += k3.j_2.a(this.b);

      return this.a = size;

    }

    @Override

    public Flags c(k3.a_2 input)

        throws java.io.IOException {

      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        // Tag 8 is field 1 with wire type 0; input.l() supplies the boolean for both hidden and
        // required (tag 48).
        case 8: {

          this.hidden = input.l();

          break;

        }

        case 16: {

          this.kind = input.t();

          break;

        }

        case 24: {

          int i = k3.j_2.c(input, 24);

          int len = this.values == null ? 0 : this.values.length;

          int arr[] = new int[len + i];

          System.arraycopy(this.values, 0, arr, 0, len);

          this.values = arr;

          for (; len < this.values.length - 1; len++) {

            this.values[len] = input.t();

            input.H();

          }

          this.values[len] = input.t();

          break;

        }

        case 32: {

          this.count = input.t();

          break;

        }

        case 48: {

          this.required = input.l();

          break;

        }

        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    public final Flags clear() {

      this.values = k3.j_2.p;

      this.kind = 0;

      this.count = 0;

      this.required = false;

      this.hidden = false;

      this.b = null;

      this.a = -1;

      return this;

    }

    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Flags)) return false;

      Flags o = (Flags) obj;

      if (!Arrays.equals(this.values, o.values)) return false;

      if (this.kind != o.kind) return false;

      if (this.count != o.count) return false;

      if (this.required != o.required) return false;

      if (this.hidden != o.hidden) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    @Override

    public int hashCode() {

      // Booleans add 1 for true and 2 for false, so neither state folds in as zero.
      int result = 17;

      if (this.values != null) {

        for (int s : this.values)

          result = 31 * result + s;

      } else {

        result *= 31;

      }

      result = 31 * result + this.kind;

      result = 31 * result + this.count;

      result = 31 * result + (this.required ? 1 : 2);

      result = 31 * result + (this.hidden ? 1 : 2);

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

  }

  /** Nested message: Range. */

  @SuppressWarnings("all")

  public final class Range extends k3.c_2 {

    public static final Range[] EMPTY = new Range[0];

    public static Range parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Range().c(input);

    }

    public static Range parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Range(), bytes);

    }

    /**
     * Long fields, with end defaulting to 2147483647, the largest int value. start is skipped at 0
     * but end is skipped only at that default, so an end of 0 is written.
     */
    public String label;

    public long start;

    public long end;

    public boolean flag;

    public long weight;

    public Range() {

      super();

      this.label = "";

      this.start = 0;

      this.end = 2147483647;

      this.flag = false;

      this.weight = 0;

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      if (!this.label.equals("")) {

        output.J0(1, this.label);

      }

      if (this.start != 0) {

        // Longs go through output.p0, and b() measures them with k3.b_2.v; c() reads them back
        // with input.u().
        output.p0(2, this.start);

      }

      if (this.end != 2147483647) {

        output.p0(3, this.end);

      }

      if (this.flag) {

        output.V(4, this.flag);

      }

      if (this.weight != 0) {

        output.p0(5, this.weight);

      }

      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      // Uses the same skip rules as i(): empty label, start 0, end 2147483647, flag false, weight
      // 0.
      int size = 0;

      if (!this.label.equals("")) {

        size += k3.b_2.J(1, this.label);

      }

      if (this.start != 0) {

        size += k3.b_2.v(2, this.start);

      }

      if (this.end != 2147483647) {

        size += k3.b_2.v(3, this.end);

      }

      if (this.flag) {

        size += k3.b_2.b(4, this.flag);

      }

      if (this.weight != 0) {

        size += k3.b_2.v(5, this.weight);

      }

      size += k3.j_2.a(this.b);

      return this.a = size;

    }

    @Override

    public Range c(k3.a_2 input)

        throws java.io.IOException {

      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        case 10: {

          this.label = input.G();

          break;

        }

        case 16: {

          this.start = input.u();

          break;

        }

        // Whatever value arrives replaces end, including 2147483647, which i() then skips.
        case 24: {

          this.end = input.u();

          break;

        }

        case 32: {

          this.flag = input.l();

          break;

        }

        case 40: {

          this.weight = input.u();

          break;

        }

        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    public final Range clear() {

      this.label = "";

      this.start = 0;

      this.end = 2147483647;

      this.flag = false;

      this.weight = 0;

      this.b = null;

      this.a = -1;

      return this;

    }

    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Range)) return false;

      Range o = (Range) obj;

      if (this.label == null ? o.label != null : !this.label

          .equals(o.label)) return false;

      if (this.start != o.start) return false;

      if (this.end != o.end) return false;

      if (this.flag != o.flag) return false;

      if (this.weight != o.weight) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    @Override

    public int hashCode() {

      int result = 17;

      result = 31 * result

          + (this.label == null ? 0 : this.label.hashCode());

      // Folds each long as (int)(x ^ x >>> 32), mixing the high word into the low one. For
      // example, start = 1L << 32 gives (1L << 32) ^ 1, which casts to 1.
      result = 31 * result + (int) (this.start ^ this.start >>> 32);

      result = 31 * result + (int) (this.end ^ this.end >>> 32);

      result = 31 * result + (this.flag ? 1 : 2);

      result = 31 * result + (int) (this.weight ^ this.weight >>> 32);

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

  }

  /** Nested message: Span. */

  @SuppressWarnings("all")

  public final class Span extends k3.c_2 {

    public static final Span[] EMPTY = new Span[0];

    public static Span parseFrom(k3.a_2 input)

        throws java.io.IOException {

      return new Span().c(input);

    }

    public static Span parseFrom(byte[] bytes)

        throws k3.f_2 {

      return k3.g_2.d(new Span(), bytes);

    }

    /**
     * Two int fields, under field numbers 1 and 2.
     */
    public int start;

    public int end;

    public Span() {

      super();

      this.start = 0;

      this.end = 0;

    }

    @SuppressWarnings("all")

    @Override

    public void i(k3.b_2 output) throws java.io.IOException {

      // start and end are passed with no default check, so even a zero Span produces both fields;
      // b() always counts both.
      output.n0(1, this.start);

      output.n0(2, this.end);

      k3.j_2.l(this.b, output);

    }

    @SuppressWarnings("all")

    @Override

    public int b() {

      int size = 0;

      size += k3.b_2.t(1, this.start);

      size += k3.b_2.t(2, this.end);

      size += k3.j_2.a(this.b);

      return this.a = size;

    }

    @Override

    public Span c(k3.a_2 input)

        throws java.io.IOException {

      // Tags 8 and 16 are fields 1 and 2. Any other tag goes to the default branch, whose false
      // result ends the read early.
      while (true) {

        int tag = input.H();

        switch (tag) {

        case 0:

          return this;

        case 8: {

          this.start = input.t();

          break;

        }

        case 16: {

          this.end = input.t();

          break;

        }

        default: {

          if (this.b == null) this.b = new java.util

              .ArrayList<k3.i_2>();

          if (!k3.j_2.j(this.b, input, tag))

            return this;

        }

        }

      }

    }

    public final Span clear() {

      this.start = 0;

      this.end = 0;

      this.b = null;

      this.a = -1;

      return this;

    }

    @Override

    public final boolean equals(Object obj) {

      if (obj == this) return true;

      if (!(obj instanceof Span)) return false;

      Span o = (Span) obj;

      if (this.start != o.start) return false;

      if (this.end != o.end) return false;

      if (this.b == null) {

        if (o.b != null) return false;

      } else if (!this.b.equals(o.b)) return false;

      return true;

    }

    @Override

    public int hashCode() {

      // Folds start, end and b in the same order that equals() checks them.
      int result = 17;

      result = 31 * result + this.start;

      result = 31 * result + this.end;

      result = 31 * result + (this.b == null ? 0 : this.b.hashCode());

      return result;

    }

  }
}
