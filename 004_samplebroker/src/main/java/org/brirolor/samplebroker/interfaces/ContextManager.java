package org.brirolor.samplebroker.interfaces;

/**
 * Provides the game's parameters: the fees and prices the server publishes
 * and the number of customers in the game.
 *
 */
public interface ContextManager
{
  double getRevocationFee();

  double getSellerSurplusRatio();

  double getPPlusPrime();

  double getDefaultClearingPrice();

  double getDefaultSpotPrice();

  String getSettlementProcess();

  double getDefaultMargin();

  double getBankInterest();

  double getBalancingCost();

  double getPublicationFee();

  double getDistributionFee();

  double getPMinusPrime();

  /**
   * Population of all customers in the game.
   */
  int getTotalNumberOfCustomers();
}
