/*
 * Checks that MarketParameterStore keeps the fees, prices and customer counts the server sent
 * during the fixture's game. It also checks that handleMessage reads the properties one after
 * another until an absent one throws. Values read before that point stay set, and later ones keep
 * their defaults.
 */
package org.brirolor.samplebroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class MarketParameterStoreTest
{
  @Test
  void theStoreKeepsTheServersFeesAndTheCustomerCounts ()
  {
    MarketParameterStore store = GameFixture.bean(MarketParameterStore.class);
    assertEquals(-500.0, store.getPublicationFee());
    assertEquals(-100.0, store.getRevocationFee());
    assertEquals(-0.01, store.getDistributionFee());
    assertEquals(-0.06, store.getBalancingCost());
    assertEquals(50.0, store.getDefaultSpotPrice());
    assertEquals(0.0001, store.getPPlusPrime());
    assertEquals(-0.0001, store.getPMinusPrime());
    assertEquals("static", store.getSettlementProcess());
    assertEquals(0.1, store.getBankInterest());
    // the village, the offices and the factory consume; the wind park and the solar farm produce
    assertEquals(500 + 50 + 2 + 1 + 40, store.getTotalNumberOfCustomers());
    assertEquals(500 + 50 + 2, store.getTotalNumberOfConsumers());
    assertEquals(1 + 40, store.getTotalNumberOfProducers());
  }

  @Test
  void aMissingPropertyStopsTheUpdateAfterTheValuesBeforeIt ()
  {
    MarketParameterStore store = new MarketParameterStore();
    Properties props = new Properties();
    props.setProperty("tariffmarket.tariffMarketService.revocationFee", "-7");
    props.setProperty("auctioneer.auctionService.sellerSurplusRatio", "0.3");
    props.setProperty("tariffmarket.tariffMarketService.publicationFee", "-9");
    // Only three keys are given: revocation fee and seller surplus ratio are read before the
    // absent key throws, and the publication fee after it, so that fee keeps its default 0.0.
    assertThrows(NullPointerException.class, () -> store.handleMessage(props));
    assertEquals(-7.0, store.getRevocationFee());
    assertEquals(0.3, store.getSellerSurplusRatio());
    assertEquals(0.0, store.getPublicationFee());
  }
}
