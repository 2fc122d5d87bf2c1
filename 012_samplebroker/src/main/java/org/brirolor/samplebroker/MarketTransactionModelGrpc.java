/*
 * Defines the client and server plumbing for a service with two unary calls: one takes a market
 * state and returns a limit price, the other records a state transition. Two method descriptors
 * name each call and say how its protobuf messages are marshalled, and every stub and the server
 * binding go through them. Clients pick an async, blocking or future stub over a shared channel.
 * Servers subclass MarketTransactionModelImplBase, whose bindService routes each incoming call
 * through MethodHandlers by an integer id. getServiceDescriptor lazily builds one shared
 * description of both calls.
 */
package org.brirolor.samplebroker;

public final class MarketTransactionModelGrpc {

  /**
   * The private constructor keeps the holder from being instantiated, so everything here is
   * reached through static members.
   */
  private MarketTransactionModelGrpc() {}

  /**
   * The method descriptors spell this string out again, so a rename has to change all three places
   * together.
   */
  public static final String SERVICE_NAME = "org.brirolor.samplebroker.MarketTransactionModel";

  // Static method descriptors that strictly reflect the proto.
  public static final io.grpc.MethodDescriptor<PredictLimitPriceRequest,
      PredictLimitPriceResponse> METHOD_PREDICT_LIMIT_PRICE =
      io.grpc.MethodDescriptor.<PredictLimitPriceRequest, PredictLimitPriceResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
              "org.brirolor.samplebroker.MarketTransactionModel", "PredictLimitPrice"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(PredictLimitPriceRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(PredictLimitPriceResponse.getDefaultInstance()))
          .build();
  /**
   * The full name is service and method joined by a slash, for example
   * org.brirolor.samplebroker.MarketTransactionModel/PutStateHistory, and must match the server's
   * route.
   */
  public static final io.grpc.MethodDescriptor<PutStateHistoryRequest,
      PutStateHistoryResponse> METHOD_PUT_STATE_HISTORY =
      io.grpc.MethodDescriptor.<PutStateHistoryRequest, PutStateHistoryResponse>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
          .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
              "org.brirolor.samplebroker.MarketTransactionModel", "PutStateHistory"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(PutStateHistoryRequest.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(PutStateHistoryResponse.getDefaultInstance()))
          .build();

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static MarketTransactionModelStub newStub(io.grpc.Channel channel) {
    // Each call returns a new stub bound to the given channel with default call options; the stub
    // does not close the channel.
    return new MarketTransactionModelStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static MarketTransactionModelBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // MarketTransactionModelClient builds one of these in its constructor and reuses it for both
    // of its calls.
    return new MarketTransactionModelBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static MarketTransactionModelFutureStub newFutureStub(
      io.grpc.Channel channel) {
    return new MarketTransactionModelFutureStub(channel);
  }

  /**
   * Server side: a subclass overrides one or both methods, and any method left alone answers with
   * an UNIMPLEMENTED status instead of a response.
   */
  public static abstract class MarketTransactionModelImplBase implements io.grpc.BindableService {

    public void predictLimitPrice(PredictLimitPriceRequest request,
        io.grpc.stub.StreamObserver<PredictLimitPriceResponse> responseObserver) {
      // The observer receives an UNIMPLEMENTED error status, so a client of a server that skipped
      // this override gets a StatusRuntimeException from the blocking stub.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_PREDICT_LIMIT_PRICE, responseObserver);
    }

    public void putStateHistory(PutStateHistoryRequest request,
        io.grpc.stub.StreamObserver<PutStateHistoryResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(METHOD_PUT_STATE_HISTORY, responseObserver);
    }

    /**
     * Final so that routing stays fixed. Each descriptor is paired with a handler holding this
     * instance and an id, so calls reach whichever overrides the subclass supplies.
     */
    @Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_PREDICT_LIMIT_PRICE,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                PredictLimitPriceRequest,
                PredictLimitPriceResponse>(
                  this, METHODID_PREDICT_LIMIT_PRICE)))
          .addMethod(
            METHOD_PUT_STATE_HISTORY,
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                PutStateHistoryRequest,
                PutStateHistoryResponse>(
                  this, METHODID_PUT_STATE_HISTORY)))
          .build();
    }
  }

  /**
   * Async stub: the call returns at once, and the response or error arrives later through the
   * StreamObserver callbacks.
   */
  public static final class MarketTransactionModelStub extends io.grpc.stub.AbstractStub<MarketTransactionModelStub> {
    private MarketTransactionModelStub(io.grpc.Channel channel) {
      super(channel);
    }

    private MarketTransactionModelStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when methods such as withDeadline derive a copy with new call
     * options, so the copy keeps this concrete type.
     */
    @Override
    protected MarketTransactionModelStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new MarketTransactionModelStub(channel, callOptions);
    }

    public void predictLimitPrice(PredictLimitPriceRequest request,
        io.grpc.stub.StreamObserver<PredictLimitPriceResponse> responseObserver) {
      // A new ClientCall is opened for each invocation, using the options this stub copy carries.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_PREDICT_LIMIT_PRICE, getCallOptions()), request, responseObserver);
    }

    public void putStateHistory(PutStateHistoryRequest request,
        io.grpc.stub.StreamObserver<PutStateHistoryResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_PUT_STATE_HISTORY, getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking stub: each call holds the calling thread until the server answers or the call fails.
   */
  public static final class MarketTransactionModelBlockingStub extends io.grpc.stub.AbstractStub<MarketTransactionModelBlockingStub> {
    private MarketTransactionModelBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private MarketTransactionModelBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected MarketTransactionModelBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new MarketTransactionModelBlockingStub(channel, callOptions);
    }

    /**
     * Returns the decoded response, or throws StatusRuntimeException on any failure;
     * MarketTransactionModelClient catches that exception and turns it into a price of 0.0.
     */
    public PredictLimitPriceResponse predictLimitPrice(PredictLimitPriceRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_PREDICT_LIMIT_PRICE, getCallOptions(), request);
    }

    public PutStateHistoryResponse putStateHistory(PutStateHistoryRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_PUT_STATE_HISTORY, getCallOptions(), request);
    }
  }

  /**
   * Future stub: each call returns a ListenableFuture that completes with the response or fails
   * with the call's error.
   */
  public static final class MarketTransactionModelFutureStub extends io.grpc.stub.AbstractStub<MarketTransactionModelFutureStub> {
    private MarketTransactionModelFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private MarketTransactionModelFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected MarketTransactionModelFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new MarketTransactionModelFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<PredictLimitPriceResponse> predictLimitPrice(
        PredictLimitPriceRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_PREDICT_LIMIT_PRICE, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<PutStateHistoryResponse> putStateHistory(
        PutStateHistoryRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_PUT_STATE_HISTORY, getCallOptions()), request);
    }
  }

  /**
   * These ids select the branch in MethodHandlers.invoke. They must stay distinct and match the
   * ids that bindService passes in.
   */
  private static final int METHODID_PREDICT_LIMIT_PRICE = 0;
  private static final int METHODID_PUT_STATE_HISTORY = 1;

  /**
   * A single handler class implements all four call shapes, but only the unary invoke has cases,
   * because both calls are unary.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final MarketTransactionModelImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(MarketTransactionModelImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * The unchecked casts hold because bindService pairs each id with the descriptor that has that
     * id's request and response types.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_PREDICT_LIMIT_PRICE:
          serviceImpl.predictLimitPrice((PredictLimitPriceRequest) request,
              (io.grpc.stub.StreamObserver<PredictLimitPriceResponse>) responseObserver);
          break;
        case METHODID_PUT_STATE_HISTORY:
          serviceImpl.putStateHistory((PutStateHistoryRequest) request,
              (io.grpc.stub.StreamObserver<PutStateHistoryResponse>) responseObserver);
          break;
        // Only reached if a handler is built with an id that has no case, for example a new method
        // added without a branch here.
        default:
          throw new AssertionError();
      }
    }

    /**
     * No streaming calls exist, so every id falls to the default and throws.
     */
    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Exposes the .proto file descriptor from MarketTransaction as the service's schema, so the
   * service's message types can be looked up at runtime.
   */
  private static final class MarketTransactionModelDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier {
    @Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return MarketTransaction.getDescriptor();
    }
  }

  /**
   * Volatile so that a descriptor assigned under the lock is fully visible to threads that read it
   * without taking the lock.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Double-checked lazy initialisation: the first caller builds the descriptor, and later callers
   * return the cached one without locking.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (MarketTransactionModelGrpc.class) {
        // The field is read again inside the lock, so a thread that waited while another thread
        // built the descriptor reuses it rather than building a second one.
        result = serviceDescriptor;
        if (result == null) {
          // Assigning the field and the local at the same time lets the method return the local
          // without another volatile read.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new MarketTransactionModelDescriptorSupplier())
              .addMethod(METHOD_PREDICT_LIMIT_PRICE)
              .addMethod(METHOD_PUT_STATE_HISTORY)
              .build();
        }
      }
    }
    return result;
  }
}
