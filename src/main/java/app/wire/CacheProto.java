/*
 * Defines a tree of message classes. Each class holds public fields, adds up a total from
 * per-field b_2 amounts in b(), writes itself in i(), and reads itself back from an a_2 input in
 * c(). A PageList holds Pages. A Page holds a mode, three strings, a Record and a Bundle2, and
 * both of those lead to Index and Entry. An Index holds Catalogs, each Catalog holds six Entry
 * arrays, and each Entry holds Attributes. Every class keeps the same contract: the constructor
 * and clear() set the defaults, output skips any field still at its default, tags that match no
 * case go to the inherited list b, and equals and hashCode cover every field plus b.
 */
package app.wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.proto.Messages;
import k3.a_2;
import k3.b_2;
import k3.c_2;
import k3.d_2;
import k3.f_2;
import k3.g_2;
import k3.j_2;

/**
 * Acts only as a namespace: it declares no methods, and each nested class is implicitly public and
 * static because it sits inside an interface.
 */
public interface CacheProto {

  /**
   * Case values in c() equal field number times eight plus a wire type: 8 is field 1 with type 0,
   * and 18, 26, 34, 50 and 58 are fields 2, 3, 4, 6 and 7 with type 2. No case reads field 5, so
   * its tags fall to the default branch.
   */
  final class Page extends c_2 {
    /**
     * Shared zero-length array that PageList uses as its default and its clear() value, so an
     * empty list needs no new allocation each time.
     */
    public static final Page[] EMPTY = new Page[0];

    /** One of {@link Kind}. */
    public int mode;
    public String title;
    public String author;
    public String url;
    /**
     * Null means absent: b() and i() skip it, and only tag 50 in c() sets it.
     */
    public Record record;
    public Bundle2 bundle;

    /**
     * Reads into a fresh Page, so any field the input never mentions keeps the constructor default
     * rather than a value from an earlier parse.
     */
    public static Page parseFrom(final a_2 in) throws IOException {
      return new Page().c(in);
    }

    /** Parse from a byte array. */
    public static Page parseFrom(final byte[] data) throws f_2 {
      return g_2.d(new Page(), data);
    }

    /**
     * Sets the same field defaults as clear(), but leaves the inherited a and b alone. b() and i()
     * call equals on the three strings, so they have to stay non-null.
     */
    public Page() {
      mode = Kind.FIRST;
      title = "";
      author = "";
      url = "";
      record = null;
      bundle = null;
    }

    /**
     * Adds an amount for each field that differs from its default, then the amount j_2.a gives for
     * b. It stores the total in the inherited a before returning it.
     */
    @Override
    public int b() {
      int size = 0;
      // FIRST is the value c() falls back to, so it is never written. Only a Page whose mode is
      // SECOND or another non-FIRST number adds field 1 here.
      if (mode != Kind.FIRST) {
        size += b_2.t(1, mode);
      }
      // An empty title adds nothing, which mirrors the check in i() before field 2 is written.
      if (!title.equals("")) {
        size += b_2.J(2, title);
      }
      if (!author.equals("")) {
        size += b_2.J(3, author);
      }
      if (!url.equals("")) {
        size += b_2.J(4, url);
      }
      // Nested objects count only when present. A new Page therefore totals only j_2.a(b), because
      // every check here fails on the defaults.
      if (record != null) {
        size += b_2.x(6, record);
      }
      if (bundle != null) {
        size += b_2.x(7, bundle);
      }
      size += j_2.a(b);
      // This cached total is kept until the next call. clear() resets it to -1.
      a = size;
      return size;
    }

    /**
     * Compares mode, each string, each nested object and b in turn, and stops at the first
     * mismatch.
     */
    @Override
    public final boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Page)) {
        return false;
      }
      final Page other = (Page) o;
      if (mode != other.mode) {
        return false;
      }
      if (title == null ? other.title != null : !title.equals(other.title)) {
        return false;
      }
      if (author == null ? other.author != null : !author.equals(other.author)) {
        return false;
      }
      if (url == null ? other.url != null : !url.equals(other.url)) {
        return false;
      }
      if (record == null ? other.record != null : !record.equals(other.record)) {
        return false;
      }
      if (bundle == null ? other.bundle != null : !bundle.equals(other.bundle)) {
        return false;
      }
      // b is compared last, so two Pages with equal fields still differ if only one of them has
      // collected unmatched tags.
      return b == null ? other.b == null : b.equals(other.b);
    }

    /**
     * Folds the fields in the same order equals checks them, starting at 17 and multiplying by 31
     * each step, with 0 for a null. For mode FIRST the first step gives 17 * 31 + 1 = 528.
     */
    @Override
    public int hashCode() {
      int hash = 17;
      hash = 31 * hash + mode;
      hash = 31 * hash + (title == null ? 0 : title.hashCode());
      hash = 31 * hash + (author == null ? 0 : author.hashCode());
      hash = 31 * hash + (url == null ? 0 : url.hashCode());
      hash = 31 * hash + (record == null ? 0 : record.hashCode());
      hash = 31 * hash + (bundle == null ? 0 : bundle.hashCode());
      hash = 31 * hash + (b == null ? 0 : b.hashCode());
      return hash;
    }

    /**
     * Writes the fields in ascending field number, using skip checks identical to those in b().
     * Changing one method without the other would make the cached total disagree with what is
     * written.
     */
    @Override
    public void i(final b_2 out) throws IOException {
      if (mode != Kind.FIRST) {
        out.n0(1, mode);
      }
      if (!title.equals("")) {
        out.J0(2, title);
      }
      if (!author.equals("")) {
        out.J0(3, author);
      }
      if (!url.equals("")) {
        out.J0(4, url);
      }
      if (record != null) {
        out.r0(6, record);
      }
      if (bundle != null) {
        out.r0(7, bundle);
      }
      // The contents of b are emitted after all known fields, whatever order they arrived in.
      j_2.l(b, out);
    }

    /**
     * Returns this so calls can chain. Besides the constructor defaults it drops b and sets a to
     * -1, so a reused Page carries nothing over from a previous parse.
     */
    public final Page clear() {
      mode = Kind.FIRST;
      title = "";
      author = "";
      url = "";
      record = null;
      bundle = null;
      b = null;
      a = -1;
      return this;
    }

    /**
     * Runs until in.H() returns 0 and dispatches on each value. A default-branch j_2.j that
     * returns false ends the loop early and returns this with whatever has been read so far.
     */
    @Override
    public Page c(final a_2 in) throws IOException {
      int tag;
      while ((tag = in.H()) != 0) {
        switch (tag) {
          // Tags with no case end up here. b is created on first need only, so a Page that met
          // only known tags keeps b null and stays equal to a freshly built one.
          default:
            if (b == null) {
              b = new ArrayList<>();
            }
            if (!j_2.j(b, in, tag)) {
              return this;
            }
            break;
          // Tag 8 is field 1, the only field in this class with wire type 0, so its value comes
          // from in.t() rather than in.G().
          case 8: {
            final int value = in.t();
            // Only 1 and 2 are kept. Any other number, for example 5, resets mode to FIRST instead
            // of storing a value that Kind does not define.
            if ((value == Kind.FIRST || value == Kind.SECOND)) {
              mode = value;
            } else {
              mode = Kind.FIRST;
            }
            break;
          }
          // For tags 18, 26 and 34 a later occurrence overwrites the earlier string, so the last
          // one read wins.
          case 18: {
            title = in.G();
            break;
          }
          case 26: {
            author = in.G();
            break;
          }
          case 34: {
            url = in.G();
            break;
          }
          // A fresh Record replaces any earlier one rather than adding to it. Two tag-50 items
          // leave only the second.
          case 50: {
            record = new Record();
            in.v(record);
            break;
          }
          // Tag 58 follows the same replace-on-repeat rule for bundle.
          case 58: {
            bundle = new Bundle2();
            in.v(bundle);
            break;
          }
        }
      }
      // Reached when in.H() yields 0. The object is returned with every field the input did not
      // mention left at its prior value.
      return this;
    }    /** First or Second. */
    /**
     * These numbers are the ones stored in mode and accepted from tag 8. FIRST doubles as the
     * default that is never written.
     */
    public interface Kind {
      int FIRST = 1;
      int SECOND = 2;
    }  }

  /**
   * Pairs an optional Index under field 1 with an optional Entry under field 3. No case handles
   * field 2.
   */
  final class Record extends c_2 {
    public static final Record[] EMPTY = new Record[0];

    /**
     * Both fields default to null and are written only when set.
     */
    public Index index;
    public Entry entry;

    public static Record parseFrom(final a_2 in) throws IOException {
      return new Record().c(in);
    }

    /** Parse from a byte array. */
    public static Record parseFrom(final byte[] data) throws f_2 {
      return g_2.d(new Record(), data);
    }

    /**
     * Leaves a and b untouched, the same way the Page constructor does.
     */
    public Record() {
      index = null;
      entry = null;
    }

    /**
     * With both fields null the total is just j_2.a(b). Otherwise b_2.x adds an amount for each
     * nested object under its field number.
     */
    @Override
    public int b() {
      int size = 0;
      if (index != null) {
        size += b_2.x(1, index);
      }
      if (entry != null) {
        size += b_2.x(3, entry);
      }
      size += j_2.a(b);
      a = size;
      return size;
    }

    /**
     * Checks index, then entry, then b. A null field equals only another null field.
     */
    @Override
    public final boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Record)) {
        return false;
      }
      final Record other = (Record) o;
      if (index == null ? other.index != null : !index.equals(other.index)) {
        return false;
      }
      if (entry == null ? other.entry != null : !entry.equals(other.entry)) {
        return false;
      }
      // b takes part in equality here as well, so preserved unmatched tags affect comparisons.
      return b == null ? other.b == null : b.equals(other.b);
    }

    /**
     * Starts at 17 and folds index, entry and b with factor 31, so it stays consistent with
     * equals.
     */
    @Override
    public int hashCode() {
      int hash = 17;
      hash = 31 * hash + (index == null ? 0 : index.hashCode());
      hash = 31 * hash + (entry == null ? 0 : entry.hashCode());
      hash = 31 * hash + (b == null ? 0 : b.hashCode());
      return hash;
    }

    /**
     * Field 1 is written before field 3, in the same order and under the same null checks as b().
     */
    @Override
    public void i(final b_2 out) throws IOException {
      if (index != null) {
        out.r0(1, index);
      }
      if (entry != null) {
        out.r0(3, entry);
      }
      j_2.l(b, out);
    }

    public final Record clear() {
      index = null;
      entry = null;
      b = null;
      a = -1;
      return this;
    }

    /**
     * Tag 10 is field 1 and tag 26 is field 3. Each builds a new nested object, so a second tag 10
     * discards the first Index.
     */
    @Override
    public Record c(final a_2 in) throws IOException {
      int tag;
      while ((tag = in.H()) != 0) {
        switch (tag) {
          default:
            if (b == null) {
              b = new ArrayList<>();
            }
            if (!j_2.j(b, in, tag)) {
              return this;
            }
            break;
          // The new Index is passed to in.v right after creation, before the loop reads its next
          // tag.
          case 10: {
            index = new Index();
            in.v(index);
            break;
          }
          // Tag 26 gets its own fresh Entry each time, so only the last Entry read is kept.
          case 26: {
            entry = new Entry();
            in.v(entry);
            break;
          }
        }
      }
      return this;
    }

    /**
     * Static d_2 built from a numeric constant and an empty anonymous d_2.a_2 subclass. Record is
     * the only class here that declares one.
     */
    public static final d_2<Record> PARSER = d_2.a(47497405, new d_2.a_2<Record>() {});  }

  /**
   * Holds an optional Index under field 1 and any number of Entries under field 2. Each entry goes
   * out as its own field-2 item, in array order.
   */
  final class Bundle2 extends c_2 {
    public static final Bundle2[] EMPTY = new Bundle2[0];

    public Index index;
    public Entry[] entries;

    public static Bundle2 parseFrom(final a_2 in) throws IOException {
      return new Bundle2().c(in);
    }

    /** Parse from a byte array. */
    public static Bundle2 parseFrom(final byte[] data) throws f_2 {
      return g_2.d(new Bundle2(), data);
    }

    /**
     * entries starts as the shared Entry.EMPTY rather than null, so b(), i() and hashCode loop
     * zero times instead of taking their null branches.
     */
    public Bundle2() {
      index = null;
      entries = Entry.EMPTY;
    }

    /**
     * Each array element adds its own b_2.x term, so three entries contribute three field-2
     * amounts on top of any index amount.
     */
    @Override
    public int b() {
      int size = 0;
      if (index != null) {
        size += b_2.x(1, index);
      }
      // A null array adds nothing here or in i(). equals, however, treats a null array and an
      // empty one as different.
      if (entries != null) {
        for (final Entry element : entries) {
          size += b_2.x(2, element);
        }
      }
      size += j_2.a(b);
      a = size;
      return size;
    }

    @Override
    public final boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Bundle2)) {
        return false;
      }
      final Bundle2 other = (Bundle2) o;
      if (index == null ? other.index != null : !index.equals(other.index)) {
        return false;
      }
      // Arrays.equals compares length, then each pair of elements in order, so the same entries in
      // another order are unequal.
      if (!Arrays.equals(entries, other.entries)) {
        return false;
      }
      return b == null ? other.b == null : b.equals(other.b);
    }

    /**
     * Each element is folded separately with a 0 for a null element.
     */
    @Override
    public int hashCode() {
      int hash = 17;
      hash = 31 * hash + (index == null ? 0 : index.hashCode());
      if (entries != null) {
        for (final Entry element : entries) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        // A null array multiplies by 31 while an empty one leaves hash unchanged, which keeps the
        // two cases apart.
        hash = 31 * hash;
      }
      hash = 31 * hash + (b == null ? 0 : b.hashCode());
      return hash;
    }

    /**
     * Index first, then the entries in order, matching b().
     */
    @Override
    public void i(final b_2 out) throws IOException {
      if (index != null) {
        out.r0(1, index);
      }
      // Writing the elements in array order is what lets c() rebuild the same order when it
      // appends.
      if (entries != null) {
        for (final Entry element : entries) {
          out.r0(2, element);
        }
      }
      j_2.l(b, out);
    }

    public final Bundle2 clear() {
      index = null;
      entries = Entry.EMPTY;
      b = null;
      a = -1;
      return this;
    }

    /**
     * Tag 10 replaces index, while tag 18 appends to entries rather than replacing them.
     */
    @Override
    public Bundle2 c(final a_2 in) throws IOException {
      int tag;
      while ((tag = in.H()) != 0) {
        switch (tag) {
          default:
            if (b == null) {
              b = new ArrayList<>();
            }
            if (!j_2.j(b, in, tag)) {
              return this;
            }
            break;
          case 10: {
            index = new Index();
            in.v(index);
            break;
          }
          // Tag 18 is field 2, the repeated entries. Elements already held are kept and new ones
          // are added after them.
          case 18: {
            final int repeatedTag = 18;
            // The value from j_2.c sets how many slots are added. For 2 existing entries and a
            // value of 3 the new array has length 5, and slots 2 to 4 are filled below.
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = entries == null ? 0 : entries.length;
            // A larger array is built and the old elements are copied in, because Java arrays
            // cannot grow in place.
            final Entry[] expanded = new Entry[oldLength + repeatedCount];
            if (entries != null) {
              System.arraycopy(entries, 0, expanded, 0, oldLength);
            }
            entries = expanded;
            // Each slot before the last is followed by a call to in.H() whose result is dropped.
            // The last slot gets no such call, so the next in.H() in the outer while loop supplies
            // the tag that is dispatched.
            for (int index = oldLength; index < entries.length - 1; index++) {
              entries[index] = new Entry();
              in.v(entries[index]);
              in.H();
            }
            // The final slot always gets a new Entry. In the 2-plus-3 example this is index 4.
            entries[entries.length - 1] = new Entry();
            in.v(entries[entries.length - 1]);
            break;
          }
        }
      }
      return this;
    }  }

  /**
   * Holds repeated Catalogs under field 1 and repeated Entries under field 2. Both start as shared
   * empty arrays and are only ever extended during parsing.
   */
  final class Index extends c_2 {
    public static final Index[] EMPTY = new Index[0];

    public Catalog[] catalogs;
    public Entry[] entries;

    public static Index parseFrom(final a_2 in) throws IOException {
      return new Index().c(in);
    }

    /** Parse from a byte array. */
    public static Index parseFrom(final byte[] data) throws f_2 {
      return g_2.d(new Index(), data);
    }

    /**
     * Both arrays start empty rather than null, so a new Index writes nothing but whatever b
     * holds.
     */
    public Index() {
      catalogs = Catalog.EMPTY;
      entries = Entry.EMPTY;
    }

    /**
     * Every catalog and every entry adds its own field-tagged amount, so n catalogs contribute n
     * separate b_2.x terms.
     */
    @Override
    public int b() {
      int size = 0;
      if (catalogs != null) {
        for (final Catalog element : catalogs) {
          size += b_2.x(1, element);
        }
      }
      if (entries != null) {
        for (final Entry element : entries) {
          size += b_2.x(2, element);
        }
      }
      size += j_2.a(b);
      a = size;
      return size;
    }

    /**
     * Catalogs are compared element by element first, then entries, then b.
     */
    @Override
    public final boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Index)) {
        return false;
      }
      final Index other = (Index) o;
      if (!Arrays.equals(catalogs, other.catalogs)) {
        return false;
      }
      if (!Arrays.equals(entries, other.entries)) {
        return false;
      }
      return b == null ? other.b == null : b.equals(other.b);
    }

    /**
     * Both arrays are folded into one running hash, catalogs first, each with the same null-array
     * rule used in Bundle2.
     */
    @Override
    public int hashCode() {
      int hash = 17;
      if (catalogs != null) {
        for (final Catalog element : catalogs) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        hash = 31 * hash;
      }
      if (entries != null) {
        for (final Entry element : entries) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        hash = 31 * hash;
      }
      hash = 31 * hash + (b == null ? 0 : b.hashCode());
      return hash;
    }

    /**
     * All catalogs are written before any entry, so on re-reading field 1 fills catalogs and field
     * 2 fills entries in their original order.
     */
    @Override
    public void i(final b_2 out) throws IOException {
      if (catalogs != null) {
        for (final Catalog element : catalogs) {
          out.r0(1, element);
        }
      }
      if (entries != null) {
        for (final Entry element : entries) {
          out.r0(2, element);
        }
      }
      j_2.l(b, out);
    }

    public final Index clear() {
      catalogs = Catalog.EMPTY;
      entries = Entry.EMPTY;
      b = null;
      a = -1;
      return this;
    }

    /**
     * Both repeated fields grow by appending, so calling c() twice on one Index without clear()
     * concatenates the two inputs.
     */
    @Override
    public Index c(final a_2 in) throws IOException {
      int tag;
      while ((tag = in.H()) != 0) {
        switch (tag) {
          default:
            if (b == null) {
              b = new ArrayList<>();
            }
            if (!j_2.j(b, in, tag)) {
              return this;
            }
            break;
          // Tag 10 is field 1. It extends catalogs with the same copy-and-append steps that tag 18
          // uses for entries.
          case 10: {
            final int repeatedTag = 10;
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = catalogs == null ? 0 : catalogs.length;
            final Catalog[] expanded = new Catalog[oldLength + repeatedCount];
            if (catalogs != null) {
              System.arraycopy(catalogs, 0, expanded, 0, oldLength);
            }
            catalogs = expanded;
            // With 0 existing catalogs and a value of 1 from j_2.c, this loop runs zero times and
            // only index 0 is filled below.
            for (int index = oldLength; index < catalogs.length - 1; index++) {
              catalogs[index] = new Catalog();
              in.v(catalogs[index]);
              in.H();
            }
            // The last catalog has no trailing in.H() call, so the outer loop reads the following
            // tag.
            catalogs[catalogs.length - 1] = new Catalog();
            in.v(catalogs[catalogs.length - 1]);
            break;
          }
          // Tag 18 is field 2 and extends entries independently of catalogs, keeping each array's
          // own order.
          case 18: {
            final int repeatedTag = 18;
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = entries == null ? 0 : entries.length;
            final Entry[] expanded = new Entry[oldLength + repeatedCount];
            if (entries != null) {
              System.arraycopy(entries, 0, expanded, 0, oldLength);
            }
            entries = expanded;
            for (int index = oldLength; index < entries.length - 1; index++) {
              entries[index] = new Entry();
              in.v(entries[index]);
              in.H();
            }
            entries[entries.length - 1] = new Entry();
            in.v(entries[entries.length - 1]);
            break;
          }
        }
      }
      return this;
    }  }

  /**
   * Groups six Entry arrays under fields 1 to 6 and an optional Messages.Node under field 7. The
   * six arrays are read by identical copy-and-append steps that differ only in tag and target
   * array.
   */
  final class Catalog extends c_2 {
    public static final Catalog[] EMPTY = new Catalog[0];

    public Entry[] entries;
    public Entry[] archived;
    public Entry[] pinned;
    public Entry[] shared;
    public Entry[] hidden;
    public Entry[] drafts;
    /**
     * Stays null unless tag 58 appears. In that case a new Messages.Node replaces any earlier one.
     */
    public Messages.Node revision;

    public static Catalog parseFrom(final a_2 in) throws IOException {
      return new Catalog().c(in);
    }

    /** Parse from a byte array. */
    public static Catalog parseFrom(final byte[] data) throws f_2 {
      return g_2.d(new Catalog(), data);
    }

    /**
     * All six arrays share the single Entry.EMPTY instance, which is safe to share because it has
     * no slots to write into.
     */
    public Catalog() {
      entries = Entry.EMPTY;
      archived = Entry.EMPTY;
      pinned = Entry.EMPTY;
      shared = Entry.EMPTY;
      hidden = Entry.EMPTY;
      drafts = Entry.EMPTY;
      revision = null;
    }

    /**
     * Counts the arrays in field order 1 to 6, then revision, and finally b.
     */
    @Override
    public int b() {
      int size = 0;
      if (entries != null) {
        for (final Entry element : entries) {
          size += b_2.x(1, element);
        }
      }
      if (archived != null) {
        for (final Entry element : archived) {
          size += b_2.x(2, element);
        }
      }
      if (pinned != null) {
        for (final Entry element : pinned) {
          size += b_2.x(3, element);
        }
      }
      if (shared != null) {
        for (final Entry element : shared) {
          size += b_2.x(4, element);
        }
      }
      if (hidden != null) {
        for (final Entry element : hidden) {
          size += b_2.x(5, element);
        }
      }
      if (drafts != null) {
        for (final Entry element : drafts) {
          size += b_2.x(6, element);
        }
      }
      // revision counts only when set, and i() writes it under the same condition.
      if (revision != null) {
        size += b_2.x(7, revision);
      }
      size += j_2.a(b);
      a = size;
      return size;
    }

    /**
     * The six arrays are compared in field order, then revision, then b. The first difference ends
     * the check.
     */
    @Override
    public final boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Catalog)) {
        return false;
      }
      final Catalog other = (Catalog) o;
      // An entry that sits in archived instead of entries makes the Catalogs unequal even if the
      // overall set of entries matches.
      if (!Arrays.equals(entries, other.entries)) {
        return false;
      }
      if (!Arrays.equals(archived, other.archived)) {
        return false;
      }
      if (!Arrays.equals(pinned, other.pinned)) {
        return false;
      }
      if (!Arrays.equals(shared, other.shared)) {
        return false;
      }
      if (!Arrays.equals(hidden, other.hidden)) {
        return false;
      }
      if (!Arrays.equals(drafts, other.drafts)) {
        return false;
      }
      if (revision == null ? other.revision != null : !revision.equals(other.revision)) {
        return false;
      }
      return b == null ? other.b == null : b.equals(other.b);
    }

    /**
     * Folds the six arrays one after another into one running hash. Each array is walked element
     * by element, and a null array multiplies by 31.
     */
    @Override
    public int hashCode() {
      int hash = 17;
      if (entries != null) {
        for (final Entry element : entries) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        hash = 31 * hash;
      }
      if (archived != null) {
        for (final Entry element : archived) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        hash = 31 * hash;
      }
      if (pinned != null) {
        for (final Entry element : pinned) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        hash = 31 * hash;
      }
      if (shared != null) {
        for (final Entry element : shared) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        hash = 31 * hash;
      }
      if (hidden != null) {
        for (final Entry element : hidden) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        hash = 31 * hash;
      }
      if (drafts != null) {
        for (final Entry element : drafts) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        hash = 31 * hash;
      }
      // revision and b are folded after the arrays, with 0 for null.
      hash = 31 * hash + (revision == null ? 0 : revision.hashCode());
      hash = 31 * hash + (b == null ? 0 : b.hashCode());
      return hash;
    }

    /**
     * Writes all items of each array before moving on to the next, in field order. On reading,
     * each tag then refills the array it came from.
     */
    @Override
    public void i(final b_2 out) throws IOException {
      if (entries != null) {
        for (final Entry element : entries) {
          out.r0(1, element);
        }
      }
      if (archived != null) {
        for (final Entry element : archived) {
          out.r0(2, element);
        }
      }
      if (pinned != null) {
        for (final Entry element : pinned) {
          out.r0(3, element);
        }
      }
      if (shared != null) {
        for (final Entry element : shared) {
          out.r0(4, element);
        }
      }
      if (hidden != null) {
        for (final Entry element : hidden) {
          out.r0(5, element);
        }
      }
      if (drafts != null) {
        for (final Entry element : drafts) {
          out.r0(6, element);
        }
      }
      // revision is written last among the known fields, as field 7.
      if (revision != null) {
        out.r0(7, revision);
      }
      j_2.l(b, out);
    }

    /**
     * Resets every array to Entry.EMPTY so a later c() appends to nothing instead of to old items.
     */
    public final Catalog clear() {
      entries = Entry.EMPTY;
      archived = Entry.EMPTY;
      pinned = Entry.EMPTY;
      shared = Entry.EMPTY;
      hidden = Entry.EMPTY;
      drafts = Entry.EMPTY;
      revision = null;
      b = null;
      a = -1;
      return this;
    }

    /**
     * Every repeated case appends, so one array's items may arrive in several separate runs of its
     * tag and still end up together in input order.
     */
    @Override
    public Catalog c(final a_2 in) throws IOException {
      int tag;
      while ((tag = in.H()) != 0) {
        switch (tag) {
          default:
            if (b == null) {
              b = new ArrayList<>();
            }
            if (!j_2.j(b, in, tag)) {
              return this;
            }
            break;
          // Tags 10, 18, 26, 34, 42 and 50 are fields 1 to 6 with wire type 2. They map to
          // entries, archived, pinned, shared, hidden and drafts in that order.
          case 10: {
            final int repeatedTag = 10;
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = entries == null ? 0 : entries.length;
            final Entry[] expanded = new Entry[oldLength + repeatedCount];
            if (entries != null) {
              System.arraycopy(entries, 0, expanded, 0, oldLength);
            }
            entries = expanded;
            for (int index = oldLength; index < entries.length - 1; index++) {
              entries[index] = new Entry();
              in.v(entries[index]);
              in.H();
            }
            entries[entries.length - 1] = new Entry();
            in.v(entries[entries.length - 1]);
            break;
          }
          case 18: {
            final int repeatedTag = 18;
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = archived == null ? 0 : archived.length;
            final Entry[] expanded = new Entry[oldLength + repeatedCount];
            if (archived != null) {
              System.arraycopy(archived, 0, expanded, 0, oldLength);
            }
            archived = expanded;
            for (int index = oldLength; index < archived.length - 1; index++) {
              archived[index] = new Entry();
              in.v(archived[index]);
              in.H();
            }
            archived[archived.length - 1] = new Entry();
            in.v(archived[archived.length - 1]);
            break;
          }
          case 26: {
            final int repeatedTag = 26;
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = pinned == null ? 0 : pinned.length;
            final Entry[] expanded = new Entry[oldLength + repeatedCount];
            if (pinned != null) {
              System.arraycopy(pinned, 0, expanded, 0, oldLength);
            }
            pinned = expanded;
            for (int index = oldLength; index < pinned.length - 1; index++) {
              pinned[index] = new Entry();
              in.v(pinned[index]);
              in.H();
            }
            pinned[pinned.length - 1] = new Entry();
            in.v(pinned[pinned.length - 1]);
            break;
          }
          case 34: {
            final int repeatedTag = 34;
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = shared == null ? 0 : shared.length;
            final Entry[] expanded = new Entry[oldLength + repeatedCount];
            if (shared != null) {
              System.arraycopy(shared, 0, expanded, 0, oldLength);
            }
            shared = expanded;
            for (int index = oldLength; index < shared.length - 1; index++) {
              shared[index] = new Entry();
              in.v(shared[index]);
              in.H();
            }
            shared[shared.length - 1] = new Entry();
            in.v(shared[shared.length - 1]);
            break;
          }
          case 42: {
            final int repeatedTag = 42;
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = hidden == null ? 0 : hidden.length;
            final Entry[] expanded = new Entry[oldLength + repeatedCount];
            if (hidden != null) {
              System.arraycopy(hidden, 0, expanded, 0, oldLength);
            }
            hidden = expanded;
            for (int index = oldLength; index < hidden.length - 1; index++) {
              hidden[index] = new Entry();
              in.v(hidden[index]);
              in.H();
            }
            hidden[hidden.length - 1] = new Entry();
            in.v(hidden[hidden.length - 1]);
            break;
          }
          case 50: {
            final int repeatedTag = 50;
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = drafts == null ? 0 : drafts.length;
            final Entry[] expanded = new Entry[oldLength + repeatedCount];
            if (drafts != null) {
              System.arraycopy(drafts, 0, expanded, 0, oldLength);
            }
            drafts = expanded;
            for (int index = oldLength; index < drafts.length - 1; index++) {
              drafts[index] = new Entry();
              in.v(drafts[index]);
              in.H();
            }
            drafts[drafts.length - 1] = new Entry();
            in.v(drafts[drafts.length - 1]);
            break;
          }
          // Tag 58 is field 7, the single revision node, rebuilt fresh on each occurrence.
          case 58: {
            revision = new Messages.Node();
            in.v(revision);
            break;
          }
        }
      }
      return this;
    }  }

  /**
   * Carries repeated Attributes under field 1, an optional Messages.Node under field 2 and a label
   * string under field 3. The label is written only when it is non-empty.
   */
  final class Entry extends c_2 {
    public static final Entry[] EMPTY = new Entry[0];

    public Attribute[] attributes;
    public Messages.Node revision;
    public String label;

    public static Entry parseFrom(final a_2 in) throws IOException {
      return new Entry().c(in);
    }

    /** Parse from a byte array. */
    public static Entry parseFrom(final byte[] data) throws f_2 {
      return g_2.d(new Entry(), data);
    }

    /**
     * label starts as "" because b() and i() call label.equals and need a non-null value.
     */
    public Entry() {
      attributes = Attribute.EMPTY;
      revision = null;
      label = "";
    }

    /**
     * Each attribute adds its own field-1 amount, then revision when set, then label when
     * non-empty.
     */
    @Override
    public int b() {
      int size = 0;
      if (attributes != null) {
        for (final Attribute element : attributes) {
          size += b_2.x(1, element);
        }
      }
      if (revision != null) {
        size += b_2.x(2, revision);
      }
      // An empty label is omitted, and a reader's default of "" restores it, so "" survives a
      // write and read unchanged.
      if (!label.equals("")) {
        size += b_2.J(3, label);
      }
      size += j_2.a(b);
      a = size;
      return size;
    }

    @Override
    public final boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Entry)) {
        return false;
      }
      final Entry other = (Entry) o;
      if (!Arrays.equals(attributes, other.attributes)) {
        return false;
      }
      if (revision == null ? other.revision != null : !revision.equals(other.revision)) {
        return false;
      }
      if (label == null ? other.label != null : !label.equals(other.label)) {
        return false;
      }
      return b == null ? other.b == null : b.equals(other.b);
    }

    /**
     * Folds the attributes element by element, then revision, label and b.
     */
    @Override
    public int hashCode() {
      int hash = 17;
      if (attributes != null) {
        for (final Attribute element : attributes) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        hash = 31 * hash;
      }
      hash = 31 * hash + (revision == null ? 0 : revision.hashCode());
      hash = 31 * hash + (label == null ? 0 : label.hashCode());
      hash = 31 * hash + (b == null ? 0 : b.hashCode());
      return hash;
    }

    /**
     * Attributes are written first, then revision, then label, in the same order and under the
     * same checks as b().
     */
    @Override
    public void i(final b_2 out) throws IOException {
      if (attributes != null) {
        for (final Attribute element : attributes) {
          out.r0(1, element);
        }
      }
      if (revision != null) {
        out.r0(2, revision);
      }
      if (!label.equals("")) {
        out.J0(3, label);
      }
      j_2.l(b, out);
    }

    public final Entry clear() {
      attributes = Attribute.EMPTY;
      revision = null;
      label = "";
      b = null;
      a = -1;
      return this;
    }

    /**
     * Tag 10 appends attributes, while tags 18 and 26 overwrite revision and label.
     */
    @Override
    public Entry c(final a_2 in) throws IOException {
      int tag;
      while ((tag = in.H()) != 0) {
        switch (tag) {
          default:
            if (b == null) {
              b = new ArrayList<>();
            }
            if (!j_2.j(b, in, tag)) {
              return this;
            }
            break;
          // Attributes pile up across separate runs of tag 10. One existing attribute plus a value
          // of 2 from j_2.c gives length 3, with slot 1 filled in the loop and slot 2 after it.
          case 10: {
            final int repeatedTag = 10;
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = attributes == null ? 0 : attributes.length;
            final Attribute[] expanded = new Attribute[oldLength + repeatedCount];
            if (attributes != null) {
              System.arraycopy(attributes, 0, expanded, 0, oldLength);
            }
            attributes = expanded;
            // The dropped in.H() result between attributes keeps the outer loop in step with the
            // input.
            for (int index = oldLength; index < attributes.length - 1; index++) {
              attributes[index] = new Attribute();
              in.v(attributes[index]);
              in.H();
            }
            attributes[attributes.length - 1] = new Attribute();
            in.v(attributes[attributes.length - 1]);
            break;
          }
          // Tag 18 is field 2. A fresh node replaces any earlier revision.
          case 18: {
            revision = new Messages.Node();
            in.v(revision);
            break;
          }
          // Tag 26 is field 3, and the last label read wins.
          case 26: {
            label = in.G();
            break;
          }
        }
      }
      return this;
    }  }

  /**
   * Pairs a name under field 1, skipped on output when empty, with an optional revision node under
   * field 2.
   */
  final class Attribute extends c_2 {
    public static final Attribute[] EMPTY = new Attribute[0];

    public String name;
    public Messages.Node revision;

    public static Attribute parseFrom(final a_2 in) throws IOException {
      return new Attribute().c(in);
    }

    /** Parse from a byte array. */
    public static Attribute parseFrom(final byte[] data) throws f_2 {
      return g_2.d(new Attribute(), data);
    }

    /**
     * name must stay non-null because b() and i() call name.equals.
     */
    public Attribute() {
      name = "";
      revision = null;
    }

    /**
     * A default Attribute totals only j_2.a(b), since both checks fail.
     */
    @Override
    public int b() {
      int size = 0;
      if (!name.equals("")) {
        size += b_2.J(1, name);
      }
      if (revision != null) {
        size += b_2.x(2, revision);
      }
      size += j_2.a(b);
      a = size;
      return size;
    }

    /**
     * Compares name, then revision, then b.
     */
    @Override
    public final boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Attribute)) {
        return false;
      }
      final Attribute other = (Attribute) o;
      if (name == null ? other.name != null : !name.equals(other.name)) {
        return false;
      }
      if (revision == null ? other.revision != null : !revision.equals(other.revision)) {
        return false;
      }
      return b == null ? other.b == null : b.equals(other.b);
    }

    /**
     * Same 17 and 31 folding as the other classes, over name, revision and b.
     */
    @Override
    public int hashCode() {
      int hash = 17;
      hash = 31 * hash + (name == null ? 0 : name.hashCode());
      hash = 31 * hash + (revision == null ? 0 : revision.hashCode());
      hash = 31 * hash + (b == null ? 0 : b.hashCode());
      return hash;
    }

    /**
     * name is written before revision, matching the order in b().
     */
    @Override
    public void i(final b_2 out) throws IOException {
      if (!name.equals("")) {
        out.J0(1, name);
      }
      if (revision != null) {
        out.r0(2, revision);
      }
      j_2.l(b, out);
    }

    public final Attribute clear() {
      name = "";
      revision = null;
      b = null;
      a = -1;
      return this;
    }

    /**
     * Neither case appends: a second tag 10 replaces name, and a second tag 18 replaces revision
     * with a fresh node.
     */
    @Override
    public Attribute c(final a_2 in) throws IOException {
      int tag;
      while ((tag = in.H()) != 0) {
        switch (tag) {
          default:
            if (b == null) {
              b = new ArrayList<>();
            }
            if (!j_2.j(b, in, tag)) {
              return this;
            }
            break;
          // Tag 10 is field 1 and stores the string returned by in.G().
          case 10: {
            name = in.G();
            break;
          }
          case 18: {
            revision = new Messages.Node();
            in.v(revision);
            break;
          }
        }
      }
      return this;
    }  }

  /**
   * Root of the tree: a sequence of Pages, each written as its own field-1 item, so the order of
   * the pages is kept on output and on reading.
   */
  final class PageList extends c_2 {
    public static final PageList[] EMPTY = new PageList[0];

    public Page[] pages;

    public static PageList parseFrom(final a_2 in) throws IOException {
      return new PageList().c(in);
    }

    /** Parse from a byte array. */
    public static PageList parseFrom(final byte[] data) throws f_2 {
      return g_2.d(new PageList(), data);
    }

    /**
     * pages starts as Page.EMPTY, so a new PageList writes only what b holds.
     */
    public PageList() {
      pages = Page.EMPTY;
    }

    /**
     * Each Page adds its own b_2.x term, then j_2.a(b) is added and the sum is cached in a.
     */
    @Override
    public int b() {
      int size = 0;
      if (pages != null) {
        for (final Page element : pages) {
          size += b_2.x(1, element);
        }
      }
      size += j_2.a(b);
      a = size;
      return size;
    }

    @Override
    public final boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof PageList)) {
        return false;
      }
      final PageList other = (PageList) o;
      if (!Arrays.equals(pages, other.pages)) {
        return false;
      }
      return b == null ? other.b == null : b.equals(other.b);
    }

    /**
     * Pages are folded in order, so swapping two pages usually changes the hash, just as it breaks
     * equals.
     */
    @Override
    public int hashCode() {
      int hash = 17;
      if (pages != null) {
        for (final Page element : pages) {
          hash = 31 * hash + (element == null ? 0 : element.hashCode());
        }
      } else {
        hash = 31 * hash;
      }
      hash = 31 * hash + (b == null ? 0 : b.hashCode());
      return hash;
    }

    /**
     * Pages are written in array order, which c() preserves when it appends on reading.
     */
    @Override
    public void i(final b_2 out) throws IOException {
      if (pages != null) {
        for (final Page element : pages) {
          out.r0(1, element);
        }
      }
      j_2.l(b, out);
    }

    /**
     * Resets pages to Page.EMPTY so a reused PageList starts empty instead of appending to old
     * pages in c().
     */
    public final PageList clear() {
      pages = Page.EMPTY;
      b = null;
      a = -1;
      return this;
    }

    /**
     * Only tag 10 has a case. Any other tag goes to the default branch and may end the loop early
     * through j_2.j.
     */
    @Override
    public PageList c(final a_2 in) throws IOException {
      int tag;
      while ((tag = in.H()) != 0) {
        switch (tag) {
          default:
            if (b == null) {
              b = new ArrayList<>();
            }
            if (!j_2.j(b, in, tag)) {
              return this;
            }
            break;
          // Tag 10 is field 1. New Pages go after any already held, so reading two inputs into one
          // PageList without clear() joins their pages.
          case 10: {
            final int repeatedTag = 10;
            final int repeatedCount = j_2.c(in, repeatedTag);
            final int oldLength = pages == null ? 0 : pages.length;
            final Page[] expanded = new Page[oldLength + repeatedCount];
            if (pages != null) {
              System.arraycopy(pages, 0, expanded, 0, oldLength);
            }
            pages = expanded;
            // Each Page but the last is followed by a dropped in.H() call. The last Page is filled
            // after the loop, so the outer loop reads the next tag.
            for (int index = oldLength; index < pages.length - 1; index++) {
              pages[index] = new Page();
              in.v(pages[index]);
              in.H();
            }
            pages[pages.length - 1] = new Page();
            in.v(pages[pages.length - 1]);
            break;
          }
        }
      }
      return this;
    }  }
}
