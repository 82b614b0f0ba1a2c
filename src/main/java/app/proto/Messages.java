/*
 * Defines Node, a recursive message type that encodes itself in the protobuf wire format and
 * rebuilds itself from it. Sizing and writing walk the thirteen fields in the same ascending order
 * and skip fields left at their default, except kind, which is always emitted. getSerializedSize
 * also stores its result in cachedSize. mergeFrom reads tags until tag 0, appends repeated entries
 * to the arrays already present, and keeps unrecognized fields in unknownFields so writeTo emits
 * them again. Both parseFrom helpers start from a new Node, so the constructor defaults hold
 * before any input is merged.
 */
package app.proto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import protobuf.CodedInput;
import protobuf.CodedOutput;
import protobuf.InvalidMessageException;
import protobuf.MessageBase;
import protobuf.MessageMerger;
import protobuf.RenderConfig;
import protobuf.UnknownField;

public interface Messages {

public static final class Node extends MessageBase {
  /**
   * Numeric codes for the protobuf field types; Node's own methods do not refer to them.
   */
  public static interface FieldTypes {
    public final int TYPE_DOUBLE = 1;
    public final int TYPE_FLOAT = 2;
    public final int TYPE_INT64 = 3;
    public final int TYPE_UINT64 = 4;
    public final int TYPE_INT32 = 5;
    public final int TYPE_FIXED64 = 6;
    public final int TYPE_FIXED32 = 7;
    public final int TYPE_BOOL = 8;
    public final int TYPE_STRING = 9;
    public final int TYPE_GROUP = 10;
    public final int TYPE_MESSAGE = 11;
    public final int TYPE_BYTES = 12;
    public final int TYPE_UINT32 = 13;
    public final int TYPE_ENUM = 14;
    public final int TYPE_SFIXED32 = 15;
    public final int TYPE_SFIXED64 = 17;
    public final int TYPE_SINT32 = 16;
  }

  /**
   * The nine kind values that mergeFrom keeps as decoded; any other decoded value falls back to 1,
   * which is also the default kind.
   */
  public static interface Kinds {
    public final int KIND_ONE = 1;
    public final int KIND_TWO = 2;
    public final int KIND_THREE = 3;
    public final int KIND_FOUR = 4;
    public final int KIND_FIVE = 5;
    public final int KIND_SIX = 6;
    public final int KIND_SEVEN = 7;
    public final int KIND_EIGHT = 8;
    public final int KIND_NINE = 9;
  }

  /**
   * Adds up the encoded length of each field that writeTo would emit, using the same skip rules,
   * so the two methods must change together. Kind is counted unconditionally, while strings,
   * timestamp and booleans count only when not at their default. Name, value, description and
   * comment must be non-null here because equals is called on them.
   */
  @Override public int getSerializedSize() {
    int size = 0;
    // 1: kind (int32)
    size += CodedOutput.computeInt32Size(1, this.kind);
    // 2: name (string)
    if (!this.name.equals("")) {
      size += CodedOutput.computeStringSize(2, this.name);
    }
    // 3: children (message)
    if (this.children != null) {
      for (Node item : this.children) {
        // Each nested node counts its tag, its length prefix and its own serialized body.
        size += CodedOutput.computeMessageSize(3, item);
      }
    }
    // 4: attributes (message)
    if (this.attributes != null) {
      for (Node item : this.attributes) {
        size += CodedOutput.computeMessageSize(4, item);
      }
    }
    // 5: links (message)
    if (this.links != null) {
      for (Node item : this.links) {
        size += CodedOutput.computeMessageSize(5, item);
      }
    }
    // 6: value (string)
    if (!this.value.equals("")) {
      size += CodedOutput.computeStringSize(6, this.value);
    }
    // 7: description (string)
    if (!this.description.equals("")) {
      size += CodedOutput.computeStringSize(7, this.description);
    }
    // 8: timestamp (int64)
    if (this.timestamp != 0L) {
      size += CodedOutput.computeInt64Size(8, this.timestamp);
    }
    // 9: active (bool)
    if (this.active) {
      size += CodedOutput.computeBoolSize(9, this.active);
    }
    // 10: codes (int32)
    if (this.codes != null && this.codes.length > 0) {
      // Codes are written unpacked, one tag per element, so the size is the sum of the varint
      // bodies plus one byte per tag. Field 10 with wire type 0 gives tag 80, which fits in one
      // varint byte; for example codes {1, 300} cost 1 + 2 body bytes plus 2 tag bytes, 5 in
      // total.
      int dataSize = 0;
      for (int item : this.codes) {
        dataSize += CodedOutput.computeInt32SizeNoTag(item);
      }
      size += dataSize;
      size += 1 * this.codes.length;
    }
    // 11: items (message)
    if (this.items != null) {
      for (Node item : this.items) {
        size += CodedOutput.computeMessageSize(11, item);
      }
    }
    // 12: enabled (bool)
    if (this.enabled) {
      size += CodedOutput.computeBoolSize(12, this.enabled);
    }
    // 13: comment (string)
    if (!this.comment.equals("")) {
      size += CodedOutput.computeStringSize(13, this.comment);
    }
    // Unknown fields stored by mergeFrom are counted so their bytes survive a round trip.
    size += RenderConfig.computeUnknownFieldsSize(unknownFields);
    // The total is cached in cachedSize; clear resets it to -1.
    this.cachedSize = size;
    return size;
  }

  /**
   * Compares every field, including unknownFields, and the arrays element by element; under
   * Arrays.equals a null array and an empty one are not equal.
   */
  @Override public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof Node)) {
      return false;
    }
    Node other = (Node) o;
    if (this.kind != other.kind) {
      return false;
    }
    if (this.name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!this.name.equals(other.name)) {
      return false;
    }
    if (!Arrays.equals(this.children, other.children)) {
      return false;
    }
    if (!Arrays.equals(this.attributes, other.attributes)) {
      return false;
    }
    if (!Arrays.equals(this.links, other.links)) {
      return false;
    }
    if (this.value == null) {
      if (other.value != null) {
        return false;
      }
    } else if (!this.value.equals(other.value)) {
      return false;
    }
    if (this.description == null) {
      if (other.description != null) {
        return false;
      }
    } else if (!this.description.equals(other.description)) {
      return false;
    }
    if (this.timestamp != other.timestamp) {
      return false;
    }
    if (this.enabled != other.enabled) {
      return false;
    }
    if (!Arrays.equals(this.items, other.items)) {
      return false;
    }
    if (this.comment == null) {
      if (other.comment != null) {
        return false;
      }
    } else if (!this.comment.equals(other.comment)) {
      return false;
    }
    if (!Arrays.equals(this.codes, other.codes)) {
      return false;
    }
    if (this.active != other.active) {
      return false;
    }
    if (this.unknownFields == null) {
      if (other.unknownFields != null) {
        return false;
      }
    } else if (!this.unknownFields.equals(other.unknownFields)) {
      return false;
    }
    return true;
  }

  /**
   * Folds in every field that equals compares, using the 31-multiplier scheme, so equal nodes get
   * the same hash.
   */
  @Override public int hashCode() {
    int result = 17;
    result = 31 * result + this.kind;
    result = 31 * result + (this.name == null ? 0 : this.name.hashCode());
    if (this.children != null) {
      for (int i = 0, _limit = this.children.length; i < _limit; i++) {
        Node item = this.children[i];
        result = 31 * result + (item == null ? 0 : item.hashCode());
      }
    } else {
      // A null array still multiplies the hash once, whereas an empty array leaves it unchanged.
      result = 31 * result;
    }
    if (this.attributes != null) {
      for (int i = 0, _limit = this.attributes.length; i < _limit; i++) {
        Node item = this.attributes[i];
        result = 31 * result + (item == null ? 0 : item.hashCode());
      }
    } else {
      result = 31 * result;
    }
    if (this.links != null) {
      for (int i = 0, _limit = this.links.length; i < _limit; i++) {
        Node item = this.links[i];
        result = 31 * result + (item == null ? 0 : item.hashCode());
      }
    } else {
      result = 31 * result;
    }
    result = 31 * result + (this.value == null ? 0 : this.value.hashCode());
    result = 31 * result + (this.description == null ? 0 : this.description.hashCode());
    // Mixes the high 32 bits into the low ones before the cast; for example 1L << 32 contributes
    // 1.
    result = 31 * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
    // Booleans contribute 1 or 2 rather than 1 or 0, so false still changes the hash.
    result = 31 * result + (this.enabled ? 1 : 2);
    if (this.items != null) {
      for (int i = 0, _limit = this.items.length; i < _limit; i++) {
        Node item = this.items[i];
        result = 31 * result + (item == null ? 0 : item.hashCode());
      }
    } else {
      result = 31 * result;
    }
    result = 31 * result + (this.comment == null ? 0 : this.comment.hashCode());
    if (this.codes != null) {
      for (int i = 0, _limit = this.codes.length; i < _limit; i++) {
        result = 31 * result + this.codes[i];
      }
    } else {
      result = 31 * result;
    }
    result = 31 * result + (this.active ? 1 : 2);
    result = 31 * result + (this.unknownFields == null ? 0 : this.unknownFields.hashCode());
    return result;
  }

  /**
   * Emits fields in ascending field-number order with the same default-skipping rules as
   * getSerializedSize, then appends the stored unknown fields.
   */
  @Override public void writeTo(CodedOutput output) throws IOException {
    // 1: kind (int32)
    output.writeInt32(1, this.kind);
    // 2: name (string)
    if (!this.name.equals("")) {
      output.writeString(2, this.name);
    }
    // 3: children (message)
    if (this.children != null) {
      for (Node item : this.children) {
        output.writeMessage(3, item);
      }
    }
    // 4: attributes (message)
    if (this.attributes != null) {
      for (Node item : this.attributes) {
        output.writeMessage(4, item);
      }
    }
    // 5: links (message)
    if (this.links != null) {
      for (Node item : this.links) {
        output.writeMessage(5, item);
      }
    }
    // 6: value (string)
    if (!this.value.equals("")) {
      output.writeString(6, this.value);
    }
    // 7: description (string)
    if (!this.description.equals("")) {
      output.writeString(7, this.description);
    }
    // 8: timestamp (int64)
    if (this.timestamp != 0L) {
      output.writeInt64(8, this.timestamp);
    }
    // 9: active (bool)
    if (this.active) {
      output.writeBool(9, this.active);
    }
    // 10: codes (int32)
    if (this.codes != null && this.codes.length > 0) {
      // Each code gets its own tag 80 entry; mergeFrom's case 80 reads back this unpacked layout.
      for (int item : this.codes) {
        output.writeInt32(10, item);
      }
    }
    // 11: items (message)
    if (this.items != null) {
      for (Node item : this.items) {
        output.writeMessage(11, item);
      }
    }
    // 12: enabled (bool)
    if (this.enabled) {
      output.writeBool(12, this.enabled);
    }
    // 13: comment (string)
    if (!this.comment.equals("")) {
      output.writeString(13, this.comment);
    }
    RenderConfig.writeUnknownFields(unknownFields, output);
  }

  /**
   * Gives the arrays the shared EMPTY instance and the strings empty values, so writeTo and
   * getSerializedSize can run at once; kind and name come from their field initializers.
   */
  public Node() {
    Node[] empty = Node.EMPTY;
    this.children = empty;
    this.attributes = empty;
    this.links = empty;
    this.value = "";
    this.description = "";
    this.timestamp = 0L;
    this.enabled = false;
    this.items = empty;
    this.comment = "";
    this.codes = RenderConfig.EMPTY_INTS;
    this.active = false;
  }

  /**
   * Restores the same defaults as a new Node, also dropping unknown fields and resetting
   * cachedSize to -1, and returns this for chaining.
   */
  public final Node clear() {
    this.kind = 1;
    this.name = "";
    this.children = Node.EMPTY;
    this.attributes = Node.EMPTY;
    this.links = Node.EMPTY;
    this.value = "";
    this.description = "";
    this.timestamp = 0L;
    this.enabled = false;
    this.items = Node.EMPTY;
    this.comment = "";
    this.codes = RenderConfig.EMPTY_INTS;
    this.active = false;
    this.unknownFields = null;
    this.cachedSize = -1;
    return this;
  }

  /**
   * Reads tag after tag, overwriting scalar fields and appending to arrays, so merging into a
   * populated node keeps its existing entries. Tag 0 ends the message. Each case label is the
   * field number shifted left by three plus the wire type, for example name is 2 << 3 | 2 = 18 and
   * timestamp 8 << 3 | 0 = 64.
   */
  @Override public Node mergeFrom(CodedInput input) throws IOException {
    for (;;) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
        return this;
        // Reached only for tags with no case below, whatever its position in the switch. The list
        // is created lazily, and a false result from storeUnknownField ends the merge early.
        default: {
        if (this.unknownFields == null) {
          this.unknownFields = new ArrayList<UnknownField>();
        }
        if (!RenderConfig.storeUnknownField(this.unknownFields, input, tag)) {
          return this;
        }
        break;
        }
        // 1: kind
        case 8: {
        int value = input.readInt32();
        // Values outside 1..9 reset kind to 1 and continue jumps straight to the next tag; valid
        // values break out to the outer break, which reaches the same point.
        switch (value) {
          default: {
          this.kind = 1;
          continue;
          }
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          this.kind = value;
          break;
        }
        break;
        }
        // 2: name
        case 18: {
        this.name = input.readString();
        break;
        }
        // 3: children
        case 26: {
        // The case treats the returned length as the number of consecutive field-3 entries and
        // consumes the repeated tag between them but not after the last one. For example, with two
        // existing children and length 3, the array grows to 5, the loop fills indexes 2 and 3,
        // and index 4 is read after the loop.
        int length = RenderConfig.readRepeatedFieldArray(input, tag);
        Node[] old = this.children;
        int oldSize = old == null ? 0 : old.length;
        this.children = new Node[length + oldSize];
        if (old != null) {
          // Existing children are copied to the front first, so repeated merges append rather than
          // replace.
          System.arraycopy(old, 0, this.children, 0, oldSize);
        }
        for (int i = oldSize, _limit = this.children.length - 1; i < _limit; i++) {
          this.children[i] = new Node();
          input.readMessage(this.children[i]);
          input.readTag();
        }
        this.children[oldSize + length - 1] = new Node();
        input.readMessage(this.children[oldSize + length - 1]);
        break;
        }
        // 4: attributes
        case 34: {
        // Same append scheme as children, for field 4.
        int length = RenderConfig.readRepeatedFieldArray(input, tag);
        Node[] old = this.attributes;
        int oldSize = old == null ? 0 : old.length;
        this.attributes = new Node[length + oldSize];
        if (old != null) {
          System.arraycopy(old, 0, this.attributes, 0, oldSize);
        }
        for (int i = oldSize, _limit = this.attributes.length - 1; i < _limit; i++) {
          this.attributes[i] = new Node();
          input.readMessage(this.attributes[i]);
          input.readTag();
        }
        this.attributes[oldSize + length - 1] = new Node();
        input.readMessage(this.attributes[oldSize + length - 1]);
        break;
        }
        // 5: links
        case 42: {
        // Same append scheme as children, for field 5.
        int length = RenderConfig.readRepeatedFieldArray(input, tag);
        Node[] old = this.links;
        int oldSize = old == null ? 0 : old.length;
        this.links = new Node[length + oldSize];
        if (old != null) {
          System.arraycopy(old, 0, this.links, 0, oldSize);
        }
        for (int i = oldSize, _limit = this.links.length - 1; i < _limit; i++) {
          this.links[i] = new Node();
          input.readMessage(this.links[i]);
          input.readTag();
        }
        this.links[oldSize + length - 1] = new Node();
        input.readMessage(this.links[oldSize + length - 1]);
        break;
        }
        // 6: value
        case 50: {
        this.value = input.readString();
        break;
        }
        // 7: description
        case 58: {
        this.description = input.readString();
        break;
        }
        // 8: timestamp
        case 64: {
        this.timestamp = input.readInt64();
        break;
        }
        // 9: active
        case 72: {
        this.active = input.readBool();
        break;
        }
        // 10: codes
        case 80: {
        int length = RenderConfig.readRepeatedFieldArray(input, tag);
        int[] old = this.codes;
        // Unlike the message arrays, codes is read without a null check, so it must be non-null
        // before merging; the constructor and clear set it to the shared empty array.
        int oldSize = old.length;
        this.codes = new int[length + oldSize];
        System.arraycopy(old, 0, this.codes, 0, oldSize);
        for (int i = oldSize, _limit = this.codes.length - 1; i < _limit; i++) {
          // readTag consumes the tag of the following code; the last code is read after the loop
          // with no tag read after it, leaving the next field's tag for the outer loop.
          this.codes[i] = input.readInt32();
          input.readTag();
        }
        this.codes[oldSize + length - 1] = input.readInt32();
        break;
        }
        // 11: items
        case 90: {
        // Same append scheme as children, for field 11.
        int length = RenderConfig.readRepeatedFieldArray(input, tag);
        Node[] old = this.items;
        int oldSize = old == null ? 0 : old.length;
        this.items = new Node[length + oldSize];
        if (old != null) {
          System.arraycopy(old, 0, this.items, 0, oldSize);
        }
        for (int i = oldSize, _limit = this.items.length - 1; i < _limit; i++) {
          this.items[i] = new Node();
          input.readMessage(this.items[i]);
          input.readTag();
        }
        this.items[oldSize + length - 1] = new Node();
        input.readMessage(this.items[oldSize + length - 1]);
        break;
        }
        // 12: enabled
        case 96: {
        this.enabled = input.readBool();
        break;
        }
        // 13: comment
        case 106: {
        this.comment = input.readString();
        break;
        }
      }
    }
  }

  /**
   * Parses a complete byte array into a new Node through MessageMerger; failures surface as
   * InvalidMessageException.
   */
  public static Node parseFrom(byte[] data) throws InvalidMessageException {
    return MessageMerger.<Node> mergeFrom(new Node(), data);
  }

  /**
   * Reads from the stream until tag 0 or until an unknown field cannot be stored.
   */
  public static Node parseFrom(CodedInput input) throws IOException {
    return new Node().mergeFrom(input);
  }

  // 1: kind
  public int kind = 1;
  // 2: name
  public String name = "";
  // 3: children
  public Node[] children;
  // 4: attributes
  public Node[] attributes;
  // 5: links
  public Node[] links;
  // 6: value
  public String value;
  // 7: description
  public String description;
  // 8: timestamp
  public long timestamp;
  // 12: enabled
  public boolean enabled;
  // 11: items
  public Node[] items;
  // 13: comment
  public String comment;
  // 10: codes
  public int[] codes;
  // 9: active
  public boolean active;
  /**
   * Shared zero-length default for all four message arrays; mergeFrom replaces an array rather
   * than writing into it, so the instance is never modified.
   */
  public static final Node[] EMPTY = {};
}
}
