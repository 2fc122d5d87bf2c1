/*
 * Stand-in for the price-model server that 012's WholesaleMarketWithPredictionService asks for
 * limit prices (gRPC, MarketTransactionModel). It learns from the state histories the broker
 * uploads: a history's cleared price was seen in its new state, and a prediction for a state
 * is the mean of the cleared prices seen in that state, or 0 (no prediction) before any.
 */
package org.brirolor.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brirolor.samplebroker.MarketTransactionModelGrpc;
import org.brirolor.samplebroker.PredictLimitPriceRequest;
import org.brirolor.samplebroker.PredictLimitPriceResponse;
import org.brirolor.samplebroker.PutStateHistoryRequest;
import org.brirolor.samplebroker.PutStateHistoryResponse;
import org.brirolor.samplebroker.WholesaleMarketEnvironmentState;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

public class PriceModelServer extends MarketTransactionModelGrpc.MarketTransactionModelImplBase
{
  static Logger log = LogManager.getLogger(PriceModelServer.class);

  private Map<WholesaleMarketEnvironmentState, List<Double>> clearedPrices = new HashMap<>();
  private Server server;

  /** Serves on localhost at the port. */
  public static PriceModelServer start (int port) throws IOException
  {
    PriceModelServer model = new PriceModelServer();
    model.server = NettyServerBuilder.forAddress(new InetSocketAddress("localhost", port))
        .addService(model).build().start();
    log.info("price model serving on localhost:" + port);
    return model;
  }

  public void stop ()
  {
    server.shutdownNow();
  }

  @Override
  public synchronized void predictLimitPrice (PredictLimitPriceRequest request,
                                              StreamObserver<PredictLimitPriceResponse> response)
  {
    List<Double> prices = clearedPrices.getOrDefault(request.getState(), List.of());
    double price = prices.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
    response.onNext(PredictLimitPriceResponse.newBuilder().setLimitPrice(price).build());
    response.onCompleted();
  }

  @Override
  public synchronized void putStateHistory (PutStateHistoryRequest request,
                                            StreamObserver<PutStateHistoryResponse> response)
  {
    clearedPrices.computeIfAbsent(request.getNewState(), state -> new ArrayList<>())
        .add(request.getClearedLimitPrice());
    log.info("state history: predicted " + request.getPredictedLimitPrice() + ", cleared "
             + request.getClearedLimitPrice());
    response.onNext(PutStateHistoryResponse.getDefaultInstance());
    response.onCompleted();
  }
}
