package org.brirolor.samplebroker;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.StatusRuntimeException;

public class MarketTransactionModelClient {

	private ManagedChannel channel;
	private MarketTransactionModelGrpc.MarketTransactionModelBlockingStub blockingStub;
	
	/** Construct client connecting to MarketTransactionModel gRPC server at {@code host:port}. */
	public MarketTransactionModelClient(String host, int port) {
		this(ManagedChannelBuilder.forAddress(host, port)
				// Channels are secure by default (via SSL/TLS); this one uses plaintext.
				.usePlaintext(true)
				.build());
	}

	/** Construct client for accessing the MarketTransactionModel server using the existing channel. */
	public MarketTransactionModelClient(ManagedChannel channel) {
		this.channel = channel;
		// No deadline is set on the stub, so each call blocks until the server answers or the
		// channel reports a failure.
		blockingStub = MarketTransactionModelGrpc.newBlockingStub(channel);
	}

	
	/**
	 * Blocking call asking the model server for a limit price; returns 0.0 if the call fails.
	 */
	public double predict(int hourOfDay, int dayOfWeek, int hourOfDayForPrediction, int dayOfWeekForPrediction) {
		WholesaleMarketEnvironmentState state = WholesaleMarketEnvironmentState.newBuilder()
				.setHourOfDay(hourOfDay)
				.setDayOfWeek(dayOfWeek)
				.setHourOfDayForPrediction(hourOfDayForPrediction)
				.setDayOfWeekForPrediction(dayOfWeekForPrediction)
				.build();
		
		PredictLimitPriceRequest request =
				PredictLimitPriceRequest.newBuilder().setState(state).build();
		// Stays null when the RPC throws, which selects the 0.0 fallback below; a real price of
		// 0.0 from the server looks the same to the caller.
		PredictLimitPriceResponse response = null;
		try {
			response = blockingStub.predictLimitPrice(request);
		} catch (StatusRuntimeException e) {
		}
		if (response != null) {
			return response.getLimitPrice();
		}
		else {
			return 0.0;
		}
	}
	
	/**
	 * Sends a state transition with its predicted and cleared limit prices to the model server.
	 * RPC failures are ignored.
	 */
	public void putStateHistory(
			int hourOfDay, 
			int dayOfWeek, 
			int newHourOfDay, 
			int newDayOfWeek, 
			int hourOfDayForPrediction, 
			int dayOfWeekForPrediction, 
			double predictedLimitPrice, 
			double clearedLimitPrice, 
			boolean cleared) 
	{
	    WholesaleMarketEnvironmentState state = WholesaleMarketEnvironmentState.newBuilder()
	    		.setHourOfDay(hourOfDay)
	    		.setDayOfWeek(dayOfWeek)
	    		.setHourOfDayForPrediction(hourOfDayForPrediction)
	    		.setDayOfWeekForPrediction(dayOfWeekForPrediction)
	    		.build();
	    
	    // Only the current hour and day take the new values; the prediction target hour and day
	    // are the same in both states.
	    WholesaleMarketEnvironmentState newState = WholesaleMarketEnvironmentState.newBuilder()
	    		.setHourOfDay(newHourOfDay)
	    		.setDayOfWeek(newDayOfWeek)
	            .setHourOfDayForPrediction(hourOfDayForPrediction)
	            .setDayOfWeekForPrediction(dayOfWeekForPrediction)
	    		.build();
	    
	    PutStateHistoryRequest request = PutStateHistoryRequest.newBuilder()
	    		.setState(state)
	    		.setNewState(newState)
	    		.setPredictedLimitPrice(predictedLimitPrice)
	    		.setClearedLimitPrice(clearedLimitPrice)
	    		.setCleared(cleared)
	    		.build();
	   
	    // A failed send drops this transition with no retry, and the caller is not told.
	    try {
	      blockingStub.putStateHistory(request);
	    } catch (StatusRuntimeException e) {
	    }
		
	}

}
