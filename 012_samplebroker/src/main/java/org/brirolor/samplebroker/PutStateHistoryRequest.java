/*
 * Holds one immutable protocol buffer message and converts it to and from the wire format. The
 * message has two optional nested WholesaleMarketEnvironmentState values, two doubles and a
 * boolean. Bytes come in through the static parseFrom methods, which pass them to PARSER and from
 * there to the private stream constructor that reads tag by tag. Output goes out through writeTo,
 * and getSerializedSize computes its length in advance. Edits go through the nested Builder:
 * toBuilder or newBuilder copies a message in, setters and merges change it, and build or
 * buildPartial produce a new message. Fields holding zero, false or null are left off the wire,
 * and unknown fields are dropped when parsing and ignored by the builder.
 */
package org.brirolor.samplebroker;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Field values are assigned only while parsing in the private constructor or inside
 * Builder.buildPartial. After that, the hash code and serialized size are cached on first use,
 * which relies on the fields no longer changing.
 */
public final class PutStateHistoryRequest extends
    GeneratedMessageV3 implements
    PutStateHistoryRequestOrBuilder {
  /**
   * Used only by Builder.buildPartial, which assigns every field straight after this call; the
   * superclass takes the builder for its own bookkeeping.
   */
  private PutStateHistoryRequest(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Produces the all-default message: both nested states null, both prices 0.0 and cleared false.
   * DEFAULT_INSTANCE is made with it, and the parsing constructor calls it first so any field
   * missing from the input keeps these values.
   */
  private PutStateHistoryRequest() {
    predictedLimitPrice_ = 0D;
    clearedLimitPrice_ = 0D;
    cleared_ = false;
  }

  /**
   * Always reports an empty set, so fields with unrecognised numbers that the parser skipped are
   * not kept and are not written back out.
   */
  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return UnknownFieldSet.getDefaultInstance();
  }
  /**
   * Reads fields until the stream reports tag 0 (end of input) or skipField returns false. A tag
   * is the field number shifted left three bits plus the wire type. That is why field 1 is 10
   * (1<<3|2, length-delimited), field 3 is 25 (3<<3|1, fixed 64-bit) and field 5 is 40 (5<<3|0,
   * varint).
   */
  private PutStateHistoryRequest(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    int mutable_bitField0_ = 0;
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Unrecognised tags are skipped rather than stored; skipField returns false on an
            // end-group tag, which also ends the loop.
            if (!input.skipField(tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            WholesaleMarketEnvironmentState.Builder subBuilder = null;
            // If field 1 appears more than once, the later copy is merged into the earlier one
            // instead of replacing it, so nested values set only in the first occurrence survive.
            if (state_ != null) {
              subBuilder = state_.toBuilder();
            }
            state_ = input.readMessage(WholesaleMarketEnvironmentState.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(state_);
              state_ = subBuilder.buildPartial();
            }

            break;
          }
          case 18: {
            WholesaleMarketEnvironmentState.Builder subBuilder = null;
            // Same repeated-occurrence merge as for field 1, applied to field 2 (tag 18 = 2<<3|2).
            if (newState_ != null) {
              subBuilder = newState_.toBuilder();
            }
            newState_ = input.readMessage(WholesaleMarketEnvironmentState.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(newState_);
              newState_ = subBuilder.buildPartial();
            }

            break;
          }
          case 25: {

            // Tag 25 carries eight little-endian bytes that are read as one double.
            predictedLimitPrice_ = input.readDouble();
            break;
          }
          case 33: {

            clearedLimitPrice_ = input.readDouble();
            break;
          }
          case 40: {

            // Tag 40 is a varint, and any nonzero varint reads as true.
            cleared_ = input.readBool();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message so a caller such as Builder.mergeFrom can still recover
      // the fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Other I/O failures are wrapped the same way, so callers handle one exception type that
      // always carries the partial message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Sits in finally so it runs whether parsing finished or threw, before the object or the
      // exception leaves the constructor.
      makeExtensionsImmutable();
    }
  }
  /**
   * The schema descriptor is held by MarketTransaction; the message, its Builder and
   * reflection-based code all read that same object.
   */
  public static final Descriptors.Descriptor
  getDescriptor() {
    return org.brirolor.samplebroker.MarketTransaction.internal_static_org_brirolor_samplebroker_PutStateHistoryRequest_descriptor;
  }

  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective accessors to this class and its Builder
    // on first use, and later calls reuse the same table.
    return org.brirolor.samplebroker.MarketTransaction.internal_static_org_brirolor_samplebroker_PutStateHistoryRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            org.brirolor.samplebroker.PutStateHistoryRequest.class, org.brirolor.samplebroker.PutStateHistoryRequest.Builder.class);
  }

  /**
   * The field-number constants must stay in step with the parse tags, the literal numbers in
   * writeTo and getSerializedSize, and hashCode, or the wire format and hashing will disagree.
   */
  public static final int STATE_FIELD_NUMBER = 1;
  /**
   * Null means field 1 is absent. hasState tests this directly, while getState substitutes the
   * default instance so callers never receive null.
   */
  private org.brirolor.samplebroker.WholesaleMarketEnvironmentState state_;
  /**
   * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
   */
  public boolean hasState() {
    return state_ != null;
  }
  /**
   * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
   */
  public org.brirolor.samplebroker.WholesaleMarketEnvironmentState getState() {
    return state_ == null ? org.brirolor.samplebroker.WholesaleMarketEnvironmentState.getDefaultInstance() : state_;
  }
  /**
   * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
   */
  public org.brirolor.samplebroker.WholesaleMarketEnvironmentStateOrBuilder getStateOrBuilder() {
    // The immutable message itself serves as the read-only view, so the same object getState
    // returns comes back here.
    return getState();
  }

  public static final int NEW_STATE_FIELD_NUMBER = 2;
  /**
   * Same null-means-absent rule as state_, applied to field 2.
   */
  private org.brirolor.samplebroker.WholesaleMarketEnvironmentState newState_;
  /**
   * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
   */
  public boolean hasNewState() {
    return newState_ != null;
  }
  /**
   * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
   */
  public org.brirolor.samplebroker.WholesaleMarketEnvironmentState getNewState() {
    return newState_ == null ? org.brirolor.samplebroker.WholesaleMarketEnvironmentState.getDefaultInstance() : newState_;
  }
  /**
   * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
   */
  public org.brirolor.samplebroker.WholesaleMarketEnvironmentStateOrBuilder getNewStateOrBuilder() {
    return getNewState();
  }

  public static final int PREDICTED_LIMIT_PRICE_FIELD_NUMBER = 3;
  /**
   * Scalar fields have no presence flag: 0.0 means both unset and explicitly zero, and writeTo
   * omits it either way.
   */
  private double predictedLimitPrice_;
  /**
   * <code>optional double predicted_limit_price = 3;</code>
   */
  public double getPredictedLimitPrice() {
    return predictedLimitPrice_;
  }

  public static final int CLEARED_LIMIT_PRICE_FIELD_NUMBER = 4;
  private double clearedLimitPrice_;
  /**
   * <code>optional double cleared_limit_price = 4;</code>
   */
  public double getClearedLimitPrice() {
    return clearedLimitPrice_;
  }

  public static final int CLEARED_FIELD_NUMBER = 5;
  private boolean cleared_;
  /**
   * <code>optional bool cleared = 5;</code>
   */
  public boolean getCleared() {
    return cleared_;
  }

  /**
   * Cache for isInitialized: -1 means not yet computed and 1 means true. No field here is
   * required, so the first call stores 1 and every call returns true.
   */
  private byte memoizedIsInitialized = -1;
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes fields in ascending number order and skips each one still at its default, so an
   * all-default message writes zero bytes. A price of -0.0 compares equal to 0D, so it is omitted
   * and reads back as 0.0. NaN is not equal to 0D, so it is written.
   */
  public void writeTo(CodedOutputStream output)
      throws java.io.IOException {
    if (state_ != null) {
      output.writeMessage(1, getState());
    }
    if (newState_ != null) {
      output.writeMessage(2, getNewState());
    }
    if (predictedLimitPrice_ != 0D) {
      output.writeDouble(3, predictedLimitPrice_);
    }
    if (clearedLimitPrice_ != 0D) {
      output.writeDouble(4, clearedLimitPrice_);
    }
    if (cleared_ != false) {
      output.writeBool(5, cleared_);
    }
  }

  /**
   * The result is cached in memoizedSize, where -1 means not yet computed, and the conditions
   * mirror writeTo so the size matches the bytes written. For example, a message with only
   * predicted_limit_price 1.5 and cleared true is 9 bytes (one tag byte plus eight) plus 2 bytes
   * (tag plus one varint byte), giving 11.
   */
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (state_ != null) {
      // A nested message costs its tag, a varint length prefix and the nested message's own
      // serialized size.
      size += CodedOutputStream
        .computeMessageSize(1, getState());
    }
    if (newState_ != null) {
      size += CodedOutputStream
        .computeMessageSize(2, getNewState());
    }
    if (predictedLimitPrice_ != 0D) {
      size += CodedOutputStream
        .computeDoubleSize(3, predictedLimitPrice_);
    }
    if (clearedLimitPrice_ != 0D) {
      size += CodedOutputStream
        .computeDoubleSize(4, clearedLimitPrice_);
    }
    if (cleared_ != false) {
      size += CodedOutputStream
        .computeBoolSize(5, cleared_);
    }
    memoizedSize = size;
    return size;
  }

  private static final long serialVersionUID = 0L;
  /**
   * Compares by field values. Nested messages are compared by presence and then by equals. Doubles
   * are compared by bit pattern, so NaN equals NaN but 0.0 and -0.0 differ. Objects of any other
   * type fall back to the superclass comparison.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof org.brirolor.samplebroker.PutStateHistoryRequest)) {
      return super.equals(obj);
    }
    org.brirolor.samplebroker.PutStateHistoryRequest other = (org.brirolor.samplebroker.PutStateHistoryRequest) obj;

    boolean result = true;
    result = result && (hasState() == other.hasState());
    if (hasState()) {
      result = result && getState()
          .equals(other.getState());
    }
    result = result && (hasNewState() == other.hasNewState());
    if (hasNewState()) {
      result = result && getNewState()
          .equals(other.getNewState());
    }
    result = result && (
        Double.doubleToLongBits(getPredictedLimitPrice())
        == Double.doubleToLongBits(
            other.getPredictedLimitPrice()));
    result = result && (
        Double.doubleToLongBits(getClearedLimitPrice())
        == Double.doubleToLongBits(
            other.getClearedLimitPrice()));
    result = result && (getCleared()
        == other.getCleared());
    return result;
  }

  @Override
  public int hashCode() {
    // The hash is cached in memoizedHashCode with 0 meaning not yet computed, so a hash that
    // happens to be 0 is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Starts from the descriptor's hash. Each field then mixes in its field number times 37 and
    // its value times 53. Nested messages count only when present, while the three scalars are
    // always mixed in.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasState()) {
      hash = (37 * hash) + STATE_FIELD_NUMBER;
      hash = (53 * hash) + getState().hashCode();
    }
    if (hasNewState()) {
      hash = (37 * hash) + NEW_STATE_FIELD_NUMBER;
      hash = (53 * hash) + getNewState().hashCode();
    }
    hash = (37 * hash) + PREDICTED_LIMIT_PRICE_FIELD_NUMBER;
    // Internal.hashLong folds the 64-bit pattern into an int, so doubles with identical bits hash
    // the same.
    hash = (53 * hash) + Internal.hashLong(
        Double.doubleToLongBits(getPredictedLimitPrice()));
    hash = (37 * hash) + CLEARED_LIMIT_PRICE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        Double.doubleToLongBits(getClearedLimitPrice()));
    hash = (37 * hash) + CLEARED_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getCleared());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER. The ByteBuffer, ByteString and byte[] forms
   * throw InvalidProtocolBufferException; the stream forms below go through parseWithIOException,
   * which surfaces the underlying IOException instead.
   */
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseFrom(InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseDelimitedFrom(InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix and then exactly that many bytes as one message, so several
    // messages can be read one after another from one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static org.brirolor.samplebroker.PutStateHistoryRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from DEFAULT_INSTANCE.toBuilder, which takes the short path and returns a new empty
    // Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(org.brirolor.samplebroker.PutStateHistoryRequest prototype) {
    // Copies the prototype's non-default fields into a fresh builder through mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  public Builder toBuilder() {
    // The default instance gets an empty builder directly. Any other message is copied in with
    // mergeFrom, whose skipping of zero scalars loses nothing because the new builder already
    // holds zeros.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder made with a parent reports its edits to that parent, which is how a builder for an
    // enclosing message learns this nested value changed.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart of the message. Each nested-message field is kept either as a plain value
   * in state_ or newState_, or, once the matching get*Builder has been called, inside a
   * SingleFieldBuilderV3 that owns it while the plain field is null. Every accessor checks which
   * of the two forms is active.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      org.brirolor.samplebroker.PutStateHistoryRequestOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return org.brirolor.samplebroker.MarketTransaction.internal_static_org_brirolor_samplebroker_PutStateHistoryRequest_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return org.brirolor.samplebroker.MarketTransaction.internal_static_org_brirolor_samplebroker_PutStateHistoryRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              org.brirolor.samplebroker.PutStateHistoryRequest.class, org.brirolor.samplebroker.PutStateHistoryRequest.Builder.class);
    }

    // Construct using org.brirolor.samplebroker.PutStateHistoryRequest.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      // Used by newBuilderForType(BuilderParent) so changes flow up to the enclosing builder.
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    /**
     * Resets every field to its default and discards any nested field builders, so later edits
     * start again in plain-value form.
     */
    public Builder clear() {
      super.clear();
      if (stateBuilder_ == null) {
        state_ = null;
      } else {
        state_ = null;
        stateBuilder_ = null;
      }
      if (newStateBuilder_ == null) {
        newState_ = null;
      } else {
        newState_ = null;
        newStateBuilder_ = null;
      }
      predictedLimitPrice_ = 0D;

      clearedLimitPrice_ = 0D;

      cleared_ = false;

      return this;
    }

    public Descriptors.Descriptor
        getDescriptorForType() {
      return org.brirolor.samplebroker.MarketTransaction.internal_static_org_brirolor_samplebroker_PutStateHistoryRequest_descriptor;
    }

    public org.brirolor.samplebroker.PutStateHistoryRequest getDefaultInstanceForType() {
      return org.brirolor.samplebroker.PutStateHistoryRequest.getDefaultInstance();
    }

    public org.brirolor.samplebroker.PutStateHistoryRequest build() {
      // With no required fields the isInitialized check below always passes, so build returns the
      // same result buildPartial would.
      org.brirolor.samplebroker.PutStateHistoryRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    public org.brirolor.samplebroker.PutStateHistoryRequest buildPartial() {
      // Copies the current values into a new message. A nested field held in a field builder takes
      // that builder's build() result; otherwise the stored message is shared by reference, which
      // works because messages are immutable. The builder stays usable afterwards.
      org.brirolor.samplebroker.PutStateHistoryRequest result = new org.brirolor.samplebroker.PutStateHistoryRequest(this);
      if (stateBuilder_ == null) {
        result.state_ = state_;
      } else {
        result.state_ = stateBuilder_.build();
      }
      if (newStateBuilder_ == null) {
        result.newState_ = newState_;
      } else {
        result.newState_ = newStateBuilder_.build();
      }
      result.predictedLimitPrice_ = predictedLimitPrice_;
      result.clearedLimitPrice_ = clearedLimitPrice_;
      result.cleared_ = cleared_;
      onBuilt();
      return result;
    }

    public Builder clone() {
      // This and the overrides down to addRepeatedField only narrow the return type to Builder for
      // chaining; the superclass does the reflection-based work.
      return (Builder) super.clone();
    }
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    public Builder mergeFrom(Message other) {
      // A PutStateHistoryRequest gets the typed merge below; any other Message goes through the
      // superclass's descriptor-driven merge.
      if (other instanceof org.brirolor.samplebroker.PutStateHistoryRequest) {
        return mergeFrom((org.brirolor.samplebroker.PutStateHistoryRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(org.brirolor.samplebroker.PutStateHistoryRequest other) {
      // Checking identity against the default instance lets the empty case return at once without
      // calling onChanged.
      if (other == org.brirolor.samplebroker.PutStateHistoryRequest.getDefaultInstance()) return this;
      if (other.hasState()) {
        mergeState(other.getState());
      }
      if (other.hasNewState()) {
        mergeNewState(other.getNewState());
      }
      // Scalars are copied only when nonzero or true, so a merge can never reset a value to 0.0 or
      // false. For example, a builder holding predicted_limit_price 5.0 keeps 5.0 when merged with
      // a message holding 0.0, but takes 2.5 from one holding 2.5.
      if (other.getPredictedLimitPrice() != 0D) {
        setPredictedLimitPrice(other.getPredictedLimitPrice());
      }
      if (other.getClearedLimitPrice() != 0D) {
        setClearedLimitPrice(other.getClearedLimitPrice());
      }
      if (other.getCleared() != false) {
        setCleared(other.getCleared());
      }
      onChanged();
      return this;
    }

    /**
     * No field is required, so a builder is always ready to build.
     */
    public final boolean isInitialized() {
      return true;
    }

    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      org.brirolor.samplebroker.PutStateHistoryRequest parsedMessage = null;
      try {
        // Parses a whole message and merges it in. On a parse error, the partial message attached
        // by the parsing constructor is still merged in the finally block before the error is
        // rethrown, so fields read before the failure do land in this builder.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (org.brirolor.samplebroker.PutStateHistoryRequest) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when one caused the failure,
        // otherwise the parse exception itself.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Holds field 1 only while stateBuilder_ is null; once the field builder exists this stays
     * null and the field builder owns the value.
     */
    private org.brirolor.samplebroker.WholesaleMarketEnvironmentState state_ = null;
    private SingleFieldBuilderV3<
        org.brirolor.samplebroker.WholesaleMarketEnvironmentState, org.brirolor.samplebroker.WholesaleMarketEnvironmentState.Builder, org.brirolor.samplebroker.WholesaleMarketEnvironmentStateOrBuilder> stateBuilder_;
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
     */
    public boolean hasState() {
      // An existing field builder counts as present even if its message is still empty, so merely
      // calling getStateBuilder marks the field as set.
      return stateBuilder_ != null || state_ != null;
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
     */
    public org.brirolor.samplebroker.WholesaleMarketEnvironmentState getState() {
      if (stateBuilder_ == null) {
        return state_ == null ? org.brirolor.samplebroker.WholesaleMarketEnvironmentState.getDefaultInstance() : state_;
      } else {
        return stateBuilder_.getMessage();
      }
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
     */
    public Builder setState(org.brirolor.samplebroker.WholesaleMarketEnvironmentState value) {
      if (stateBuilder_ == null) {
        // The null check happens only in plain-value mode; in field-builder mode the value goes to
        // setMessage instead.
        if (value == null) {
          throw new NullPointerException();
        }
        state_ = value;
        onChanged();
      } else {
        stateBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
     */
    public Builder setState(
        org.brirolor.samplebroker.WholesaleMarketEnvironmentState.Builder builderForValue) {
      if (stateBuilder_ == null) {
        // The passed builder is built immediately, so later changes to it do not reach this field.
        state_ = builderForValue.build();
        onChanged();
      } else {
        stateBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
     */
    public Builder mergeState(org.brirolor.samplebroker.WholesaleMarketEnvironmentState value) {
      if (stateBuilder_ == null) {
        // With an existing value, the two are combined through a temporary builder, so fields set
        // in value override ours and the rest keep our values; with none, value is adopted as it
        // is.
        if (state_ != null) {
          state_ =
            org.brirolor.samplebroker.WholesaleMarketEnvironmentState.newBuilder(state_).mergeFrom(value).buildPartial();
        } else {
          state_ = value;
        }
        onChanged();
      } else {
        stateBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
     */
    public Builder clearState() {
      // In field-builder mode the field builder is discarded, which returns the field to
      // plain-value mode.
      if (stateBuilder_ == null) {
        state_ = null;
        onChanged();
      } else {
        state_ = null;
        stateBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
     */
    public org.brirolor.samplebroker.WholesaleMarketEnvironmentState.Builder getStateBuilder() {
      
      // Asking for a mutable builder counts as a change. The call then keeps the field in
      // field-builder mode until it is cleared.
      onChanged();
      return getStateFieldBuilder().getBuilder();
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
     */
    public org.brirolor.samplebroker.WholesaleMarketEnvironmentStateOrBuilder getStateOrBuilder() {
      // Gives a live view through the field builder when one exists, otherwise the stored message
      // or the default instance.
      if (stateBuilder_ != null) {
        return stateBuilder_.getMessageOrBuilder();
      } else {
        return state_ == null ?
            org.brirolor.samplebroker.WholesaleMarketEnvironmentState.getDefaultInstance() : state_;
      }
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState state = 1;</code>
     */
    private SingleFieldBuilderV3<
        org.brirolor.samplebroker.WholesaleMarketEnvironmentState, org.brirolor.samplebroker.WholesaleMarketEnvironmentState.Builder, org.brirolor.samplebroker.WholesaleMarketEnvironmentStateOrBuilder>
        getStateFieldBuilder() {
      // Created lazily, seeded with the current value (or the default instance when unset) and
      // with this builder as parent. state_ is then nulled so only one place holds the value.
      if (stateBuilder_ == null) {
        stateBuilder_ = new SingleFieldBuilderV3<
            org.brirolor.samplebroker.WholesaleMarketEnvironmentState, org.brirolor.samplebroker.WholesaleMarketEnvironmentState.Builder, org.brirolor.samplebroker.WholesaleMarketEnvironmentStateOrBuilder>(
                getState(),
                getParentForChildren(),
                isClean());
        state_ = null;
      }
      return stateBuilder_;
    }

    /**
     * Same two-mode storage as state_ and stateBuilder_, but for field 2; the methods below follow
     * their field 1 counterparts step for step.
     */
    private org.brirolor.samplebroker.WholesaleMarketEnvironmentState newState_ = null;
    private SingleFieldBuilderV3<
        org.brirolor.samplebroker.WholesaleMarketEnvironmentState, org.brirolor.samplebroker.WholesaleMarketEnvironmentState.Builder, org.brirolor.samplebroker.WholesaleMarketEnvironmentStateOrBuilder> newStateBuilder_;
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
     */
    public boolean hasNewState() {
      // As with hasState, an existing field builder marks field 2 as present even when empty.
      return newStateBuilder_ != null || newState_ != null;
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
     */
    public org.brirolor.samplebroker.WholesaleMarketEnvironmentState getNewState() {
      if (newStateBuilder_ == null) {
        return newState_ == null ? org.brirolor.samplebroker.WholesaleMarketEnvironmentState.getDefaultInstance() : newState_;
      } else {
        return newStateBuilder_.getMessage();
      }
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
     */
    public Builder setNewState(org.brirolor.samplebroker.WholesaleMarketEnvironmentState value) {
      if (newStateBuilder_ == null) {
        // As in setState, null is rejected only while no field builder exists.
        if (value == null) {
          throw new NullPointerException();
        }
        newState_ = value;
        onChanged();
      } else {
        newStateBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
     */
    public Builder setNewState(
        org.brirolor.samplebroker.WholesaleMarketEnvironmentState.Builder builderForValue) {
      if (newStateBuilder_ == null) {
        newState_ = builderForValue.build();
        onChanged();
      } else {
        newStateBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
     */
    public Builder mergeNewState(org.brirolor.samplebroker.WholesaleMarketEnvironmentState value) {
      if (newStateBuilder_ == null) {
        // Same combine-or-adopt rule as mergeState, applied to field 2.
        if (newState_ != null) {
          newState_ =
            org.brirolor.samplebroker.WholesaleMarketEnvironmentState.newBuilder(newState_).mergeFrom(value).buildPartial();
        } else {
          newState_ = value;
        }
        onChanged();
      } else {
        newStateBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
     */
    public Builder clearNewState() {
      if (newStateBuilder_ == null) {
        newState_ = null;
        onChanged();
      } else {
        newState_ = null;
        newStateBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
     */
    public org.brirolor.samplebroker.WholesaleMarketEnvironmentState.Builder getNewStateBuilder() {
      
      onChanged();
      return getNewStateFieldBuilder().getBuilder();
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
     */
    public org.brirolor.samplebroker.WholesaleMarketEnvironmentStateOrBuilder getNewStateOrBuilder() {
      if (newStateBuilder_ != null) {
        return newStateBuilder_.getMessageOrBuilder();
      } else {
        return newState_ == null ?
            org.brirolor.samplebroker.WholesaleMarketEnvironmentState.getDefaultInstance() : newState_;
      }
    }
    /**
     * <code>optional .org.brirolor.samplebroker.WholesaleMarketEnvironmentState new_state = 2;</code>
     */
    private SingleFieldBuilderV3<
        org.brirolor.samplebroker.WholesaleMarketEnvironmentState, org.brirolor.samplebroker.WholesaleMarketEnvironmentState.Builder, org.brirolor.samplebroker.WholesaleMarketEnvironmentStateOrBuilder>
        getNewStateFieldBuilder() {
      // Created lazily like the field 1 builder; newState_ is nulled so the field builder becomes
      // the only holder of the value.
      if (newStateBuilder_ == null) {
        newStateBuilder_ = new SingleFieldBuilderV3<
            org.brirolor.samplebroker.WholesaleMarketEnvironmentState, org.brirolor.samplebroker.WholesaleMarketEnvironmentState.Builder, org.brirolor.samplebroker.WholesaleMarketEnvironmentStateOrBuilder>(
                getNewState(),
                getParentForChildren(),
                isClean());
        newState_ = null;
      }
      return newStateBuilder_;
    }

    /**
     * No presence flag: setting 0.0 is indistinguishable from clearing, because writeTo and
     * mergeFrom skip 0.0 either way.
     */
    private double predictedLimitPrice_ ;
    /**
     * <code>optional double predicted_limit_price = 3;</code>
     */
    public double getPredictedLimitPrice() {
      return predictedLimitPrice_;
    }
    /**
     * <code>optional double predicted_limit_price = 3;</code>
     */
    public Builder setPredictedLimitPrice(double value) {
      
      predictedLimitPrice_ = value;
      // onChanged lets a parent builder, if there is one, know that this nested value changed.
      onChanged();
      return this;
    }
    /**
     * <code>optional double predicted_limit_price = 3;</code>
     */
    public Builder clearPredictedLimitPrice() {
      
      predictedLimitPrice_ = 0D;
      onChanged();
      return this;
    }

    /**
     * Same zero-means-unset rule as predicted_limit_price, for field 4.
     */
    private double clearedLimitPrice_ ;
    /**
     * <code>optional double cleared_limit_price = 4;</code>
     */
    public double getClearedLimitPrice() {
      return clearedLimitPrice_;
    }
    /**
     * <code>optional double cleared_limit_price = 4;</code>
     */
    public Builder setClearedLimitPrice(double value) {
      
      clearedLimitPrice_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>optional double cleared_limit_price = 4;</code>
     */
    public Builder clearClearedLimitPrice() {
      
      clearedLimitPrice_ = 0D;
      onChanged();
      return this;
    }

    /**
     * setCleared(false) leaves the same output as clearCleared, since false is never written or
     * merged.
     */
    private boolean cleared_ ;
    /**
     * <code>optional bool cleared = 5;</code>
     */
    public boolean getCleared() {
      return cleared_;
    }
    /**
     * <code>optional bool cleared = 5;</code>
     */
    public Builder setCleared(boolean value) {
      
      cleared_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>optional bool cleared = 5;</code>
     */
    public Builder clearCleared() {
      
      cleared_ = false;
      onChanged();
      return this;
    }
    /**
     * Both unknown-field methods ignore their argument and return this, in line with the message
     * always reporting an empty unknown-field set.
     */
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return this;
    }

    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return this;
    }


    // @@protoc_insertion_point(builder_scope:org.brirolor.samplebroker.PutStateHistoryRequest)
  }

  // @@protoc_insertion_point(class_scope:org.brirolor.samplebroker.PutStateHistoryRequest)
  private static final org.brirolor.samplebroker.PutStateHistoryRequest DEFAULT_INSTANCE;
  static {
    // Created once at class load with all defaults. newBuilder, getDefaultInstance and the
    // identity check in Builder.mergeFrom all rely on this one shared object.
    DEFAULT_INSTANCE = new org.brirolor.samplebroker.PutStateHistoryRequest();
  }

  public static org.brirolor.samplebroker.PutStateHistoryRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<PutStateHistoryRequest>
      PARSER = new com.google.protobuf.AbstractParser<PutStateHistoryRequest>() {
    // Each parse builds a new message through the private stream constructor; AbstractParser
    // supplies the byte-array, ByteString and stream entry points on top of this one method.
    public PutStateHistoryRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return new PutStateHistoryRequest(input, extensionRegistry);
    }
  };

  /**
   * Returns the same PARSER object that getParserForType returns per instance and that the static
   * parseFrom methods use.
   */
  public static Parser<PutStateHistoryRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<PutStateHistoryRequest> getParserForType() {
    return PARSER;
  }

  public org.brirolor.samplebroker.PutStateHistoryRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
